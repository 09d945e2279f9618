package com.ixmenia.kuaibu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.network.helper.HttpHelper;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;
import com.ixmenia.kuaibu.network.model.user.GetUserInfoRequest;
import com.ixmenia.kuaibu.network.model.user.User;
import com.ixmenia.kuaibu.network.model.user.UserLoginRequest;
import com.ixmenia.kuaibu.network.model.user.UserLoginResponed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import stubs.server.State;
import stubs.server.StubServer;

/** Shared base of the job tests: the server stand-in runs once per test JVM; helpers wait on callbacks and follow screens. */
@RunWith(AppRunner.class)
public abstract class AppTestBase {

  @BeforeClass
  public static void startServer() {
    StubServer.start();
  }

  /** Each test has a new Application, as after a restart: the session cache is read anew from its preferences. */
  @Before
  public void newSession() {
    ReflectionHelpers.setStaticField(GlobleCache.class, "mCache", null);
  }

  /**
   * Ends the test's work, so that none of it reaches the next test's start: the main looper runs a task at a time (a
   * screen that keeps posting would keep a full idle from ending) until no thread of the app has been working (waiting
   * on the server, reading or handing on an answer) for 20 ms; then the screens are destroyed and every window removed,
   * as when the app closes: what is still queued is dropped with the test, and nothing can lay the windows out again.
   */
  @After
  public void settle() {
    long[] quietSince = {Long.MAX_VALUE};
    stepUntil(() -> {
      boolean working = Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread != Thread.currentThread()
          && !thread.isDaemon() && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED));
      quietSince[0] = working ? Long.MAX_VALUE : Math.min(quietSince[0], System.currentTimeMillis());
      return System.currentTimeMillis() - quietSince[0] >= 20;
    });
    for (Stage stage : EnumSet.range(Stage.CREATED, Stage.RESTARTED)) {
      for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
      }
    }
    WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
    windows.getWindowViews().forEach(window -> windows.removeView(window, true));
  }

  /** Idles the main looper until the condition holds (HTTP callbacks arrive there), failing after 20 s. */
  public static void waitFor(BooleanSupplier condition) {
    long deadline = System.currentTimeMillis() + 20000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > deadline) {
        fail("condition not reached in 20 s");
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** As waitFor, but runs the main looper's due tasks one at a time, checking the condition after each. */
  public static void stepUntil(BooleanSupplier condition) {
    long deadline = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        fail("condition not reached in 20 s");
      }
      if (!shadowOf(Looper.getMainLooper()).isIdle()) {
        shadowOf(Looper.getMainLooper()).runOneTask();
        continue;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /**
   * Runs the main looper a task at a time until the list has had this many adapters: a screen that loads its list more
   * than once gives it a new adapter with each answer, and a late answer would undo what the test did after the first.
   */
  public static void stepUntilLoaded(Supplier<ListView> list, int loads) {
    Set<Object> adapters = new HashSet<>();
    stepUntil(() -> {
      ListView shown = list.get();
      if (shown != null && shown.getAdapter() != null) {
        adapters.add(shown.getAdapter());
      }
      return adapters.size() == loads;
    });
  }

  /** The showing dialog that holds this view, or null: another dialog, such as the update offer, may be the latest. */
  public static Dialog shownDialog(int viewId) {
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
        return dialog;
      }
    }
    return null;
  }

  /** The next activity that the app started, or null. */
  public static Intent nextStarted() {
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /** Creates, starts and shows the activity that the intent names, as the system would. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T launch(Intent intent) {
    try {
      Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
      return Robolectric.buildActivity(type, intent).setup().get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError("not in the build: " + intent.getComponent().getClassName(), e);
    }
  }

  /** Sends one of the app's requests through HttpHelper, as the screens do, and gives the answer's data ("" for none). */
  @SuppressWarnings("unchecked")
  public static <T> T call(XHttpRequest request, Class<T> type) {
    Object[] out = new Object[1];
    HttpHelper.request(request, type, new HttpHelper.Callback<T>() {
      @Override
      public void onSuccess(T result) {
        out[0] = result == null ? "" : result;
      }

      @Override
      public void onFailure(int errorCode, String msg) {
        out[0] = new AssertionError(request.getUrl() + ": " + msg);
      }
    });
    waitFor(() -> out[0] != null);
    if (out[0] instanceof AssertionError) {
      throw (AssertionError) out[0];
    }
    return (T) out[0];
  }

  /**
   * Logs an account in the way LoginFragment does: login.php gives the token, getUser.php the user, and GlobleCache
   * keeps both. For the jobs whose subject is not the login itself.
   */
  public static User login(String mobile, String password) {
    Map<String, String> data = new HashMap<>();
    data.put("mobile", mobile);
    data.put("password", password);
    UserLoginRequest loginRequest = new UserLoginRequest();
    loginRequest.setParams(data);
    String token = call(loginRequest, UserLoginResponed.class).token;
    Map<String, String> query = new HashMap<>();
    query.put("token", token);
    query.put("action", "all");
    GetUserInfoRequest request = new GetUserInfoRequest();
    request.setParams(query);
    User user = call(request, User.class);
    GlobleCache.getInst().storeToken(token);
    GlobleCache.getInst().setUserMobile(mobile);
    GlobleCache.getInst().login(user);
    return user;
  }

  /**
   * The photo dialog's 拍照, then the crop: the camera writes a picture of one colour to the file it is given, and the
   * crop hands back a picture of another, as the screen asks (320x320 under "data").
   */
  public static void takePhoto(Activity form, Color shot, Color cropped) throws IOException {
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    Intent camera = nextStarted();
    File file = new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
    file.getParentFile().mkdirs();
    Files.copy(Paths.get(picture("shot", shot)), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    Intent crop = nextStarted();
    Bitmap part = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(picture("crop", cropped)), 320, 320, true);
    shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", part));
  }

  /** A small real picture (PNG), a solid colour, where the picker looks (Pictures); returns its path. */
  public static String picture(String name, Color color) throws IOException {
    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    dir.mkdirs();
    File file = new File(dir, name + System.nanoTime() + ".png");
    BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(color);
    g.fillRect(0, 0, 240, 240);
    g.dispose();
    ImageIO.write(image, "png", file);
    return file.getAbsolutePath();
  }


  /** The colour in the middle of a stored picture, to a JPEG's precision. */
  public static Color colour(byte[] picture) throws IOException {
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
    Color c = new Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
    return new Color(Math.round(c.getRed() / 51f) * 51, Math.round(c.getGreen() / 51f) * 51, Math.round(c.getBlue() / 51f) * 51);
  }

  public static byte[] image(int pid) {
    synchronized (StubServer.state()) {
      State.Img img = StubServer.state().images.get(pid);
      return img == null ? new byte[0] : img.data;
    }
  }
}
