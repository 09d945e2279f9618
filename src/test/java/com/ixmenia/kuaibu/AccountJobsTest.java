package com.ixmenia.kuaibu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmenia.kuaibu.activities.AboutActivity;
import com.ixmenia.kuaibu.activities.AddPicture;
import com.ixmenia.kuaibu.activities.BuyerInfoManagerActivity;
import com.ixmenia.kuaibu.activities.FeedbackActivity;
import com.ixmenia.kuaibu.activities.ForgetPasswordActivity;
import com.ixmenia.kuaibu.activities.MainActivity;
import com.ixmenia.kuaibu.activities.PassWordManagerActivity;
import com.ixmenia.kuaibu.activities.UserLoginActivity;
import com.ixmenia.kuaibu.activities.UserSettingActivity;
import com.ixmenia.kuaibu.activities.WebInfoActivity;
import com.ixmenia.kuaibu.activities.WebViewer;
import com.ixmenia.kuaibu.app.glApplication;
import com.ixmenia.kuaibu.managers.GlobleCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import stubs.server.StubServer;

/** Account jobs J7-J16, from the Mine tab of MainActivity on the server stand-in. */
public class AccountJobsTest extends AppTestBase {

  private static int serial;

  /** J7: a guest logs in from Mine's header with phone and password; the session is kept and Mine shows the user. */
  @Test
  public void logInWithPhoneAndPassword() {
    String mobile = newAccount("pass7", "登录者" + letters());
    ActivityController<MainActivity> main = mineTab();
    TextView header = main.get().findViewById(R.id.tv_buyer_username);
    assertEquals(main.get().getString(R.string.click_login_text), header.getText().toString());
    main.get().findViewById(R.id.rl_buyer_login).performClick();
    UserLoginActivity login = launch(next(UserLoginActivity.class));
    View form = tab(login, R.id.login);
    ((EditText) form.findViewById(R.id.input_username)).setText(mobile);
    ((EditText) form.findViewById(R.id.input_password)).setText("pass7");
    form.findViewById(R.id.submit_login_btn).performClick();
    waitFor(login::isFinishing);
    JsonObject user = serverUser(mobile);
    assertEquals(user.get("userid").getAsInt(), GlobleCache.getInst().getUser().userid);
    assertEquals(user.get("userid").getAsInt(), (int) StubServer.state().tokens.get(GlobleCache.getInst().getToken()));
    main.pause().resume();
    assertEquals(user.get("truename").getAsString(), header.getText().toString());
  }

  /** J7: an empty phone or password is refused with the code's own message; a wrong password gets the server's. */
  @Test
  public void loginRefusesEmptyFieldsAndWrongPassword() {
    String mobile = newAccount("pass7", "");
    UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
    View form = tab(login, R.id.login);
    EditText phone = form.findViewById(R.id.input_username);
    EditText password = form.findViewById(R.id.input_password);
    password.setText("pass7");
    form.findViewById(R.id.submit_login_btn).performClick();
    assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
    phone.setText(mobile);
    password.setText("");
    form.findViewById(R.id.submit_login_btn).performClick();
    assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    password.setText("wrong7");
    form.findViewById(R.id.submit_login_btn).performClick();
    waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(login.isFinishing());
    assertNull(GlobleCache.getInst().getToken());
  }

  /** J8: register on the login screen's register tab with the SMS code the server sent; the new account is logged in. */
  @Test
  public void registerWithSmsCode() {
    String mobile = newMobile();
    UserLoginActivity login = loginScreen();
    login.findViewById(R.id.register).performClick();
    View form = tab(login, R.id.register);
    ((EditText) form.findViewById(R.id.input_username)).setText(mobile);
    form.findViewById(R.id.code_btn).performClick();
    waitFor(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
    ((EditText) form.findViewById(R.id.input_code)).setText(StubServer.state().smsCode(mobile));
    ((EditText) form.findViewById(R.id.input_password)).setText("pass8");
    ((EditText) form.findViewById(R.id.input_password_confirm)).setText("pass8");
    form.findViewById(R.id.submit_register_btn).performClick();
    waitFor(login::isFinishing);
    JsonObject user = serverUser(mobile);
    assertEquals("pass8", user.get("password").getAsString());
    assertEquals(mobile, GlobleCache.getInst().getUser().mobile);
    assertEquals(user.get("userid").getAsInt(), (int) StubServer.state().tokens.get(GlobleCache.getInst().getToken()));
  }

  /** J8: unequal passwords and a missing code are refused with the code's messages, a wrong code with the server's. */
  @Test
  public void registerRefusesUnequalPasswordsAndMissingOrWrongCode() {
    String mobile = newMobile();
    UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
    login.findViewById(R.id.register).performClick();
    View form = tab(login, R.id.register);
    ((EditText) form.findViewById(R.id.input_username)).setText(mobile);
    ((EditText) form.findViewById(R.id.input_password)).setText("pass8");
    EditText confirm = form.findViewById(R.id.input_password_confirm);
    confirm.setText("pass9");
    form.findViewById(R.id.submit_register_btn).performClick();
    assertEquals(login.getString(R.string.login_not_sample), ShadowToast.getTextOfLatestToast());
    confirm.setText("pass8");
    form.findViewById(R.id.submit_register_btn).performClick();
    assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
    form.findViewById(R.id.code_btn).performClick();
    waitFor(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
    String wrong = StubServer.state().smsCode(mobile).equals("000000") ? "111111" : "000000";
    ((EditText) form.findViewById(R.id.input_code)).setText(wrong);
    form.findViewById(R.id.submit_register_btn).performClick();
    waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    assertNull(serverUser(mobile));
    assertFalse(login.isFinishing());
  }

  /** J9: "forgot password" on the login screen resets the password with an SMS code; the new one logs in. */
  @Test
  public void recoverForgottenPasswordAndLogInWithNewOne() {
    String mobile = newAccount("old9", "");
    UserLoginActivity login = loginScreen();
    View form = tab(login, R.id.login);
    form.findViewById(R.id.find_password_text).performClick();
    ForgetPasswordActivity forget = launch(next(ForgetPasswordActivity.class));
    ((EditText) forget.findViewById(R.id.forget_input_username)).setText(mobile);
    forget.findViewById(R.id.forget_code_btn).performClick();
    waitFor(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
    ((EditText) forget.findViewById(R.id.forget_input_code)).setText(StubServer.state().smsCode(mobile));
    ((EditText) forget.findViewById(R.id.forget_input_password)).setText("new9");
    ((EditText) forget.findViewById(R.id.forget_input_password_confirm)).setText("new9");
    forget.findViewById(R.id.forget_submit_btn).performClick();
    waitFor(forget::isFinishing);
    assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
    assertEquals("new9", serverUser(mobile).get("password").getAsString());
    ((EditText) form.findViewById(R.id.input_username)).setText(mobile);
    ((EditText) form.findViewById(R.id.input_password)).setText("new9");
    form.findViewById(R.id.submit_login_btn).performClick();
    waitFor(login::isFinishing);
    assertEquals(mobile, GlobleCache.getInst().getUser().mobile);
  }

  /** J10: Mine's settings → exit → confirm logs out and opens the login screen; Mine shows the guest header. */
  @Test
  public void logOutFromMineSettings() {
    String mobile = newAccount("pass10", "");
    login(mobile, "pass10");
    ActivityController<MainActivity> main = mineTab();
    PopupWindow settings = settingsMenu(main.get());
    settings.getContentView().findViewById(R.id.tv_myseller_exit).performClick();
    Dialog confirm = ShadowDialog.getLatestDialog();
    assertTrue(confirm.isShowing());
    confirm.findViewById(R.id.exit_sure).performClick();
    assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    assertFalse(glApplication.isLogin());
    assertNull(GlobleCache.getInst().getToken());
    main.pause().resume();
    assertEquals(main.get().getString(R.string.click_login_text),
        ((TextView) main.get().findViewById(R.id.tv_buyer_username)).getText().toString());
  }

  /** J10: a guest gets no exit in Mine's settings, and the account screens send him to the login screen. */
  @Test
  public void guestIsSentToLogin() {
    ActivityController<MainActivity> main = mineTab();
    PopupWindow settings = settingsMenu(main.get());
    assertEquals(View.GONE, settings.getContentView().findViewById(R.id.rl_myseller_exit).getVisibility());
    main.get().findViewById(R.id.ll_userinfo).performClick();
    assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    FeedbackActivity.startActivity(main.get());
    assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
  }

  /** J11: Mine → account menu → personal info → nickname: postUser.php stores it; the screen and session show it. */
  @Test
  public void changeNicknameFromAccountMenu() {
    String mobile = newAccount("pass11", "旧名" + letters());
    login(mobile, "pass11");
    UserSettingActivity setting = launch(next(UserSettingActivity.class, accountMenu().findViewById(R.id.personal_setting_lay)));
    TextView nickname = setting.findViewById(R.id.username);
    assertEquals(serverUser(mobile).get("truename").getAsString(), nickname.getText().toString());
    String name = "新名" + letters();
    nickname.performClick();
    Dialog edit = ShadowDialog.getLatestDialog();
    ((EditText) edit.findViewById(R.id.info_edit)).setText(name);
    edit.findViewById(R.id.btn_submit).performClick();
    waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(name, nickname.getText().toString());
    assertEquals(name, serverUser(mobile).get("truename").getAsString());
    assertEquals(name, GlobleCache.getInst().getUser().truename);
  }

  /** J11: a nickname with a digit is refused with the code's message and the field is cleared. */
  @Test
  public void nicknameRefusesDigits() {
    login(newAccount("pass11", ""), "pass11");
    UserSettingActivity setting = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
    setting.findViewById(R.id.username).performClick();
    EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.info_edit);
    field.setText("布" + 7);
    assertEquals("昵称不允许包括数字", ShadowToast.getTextOfLatestToast());
    assertEquals("", field.getText().toString());
  }

  /**
   * J12: a picture made here, picked in AddPicture and cropped, becomes the avatar: upload.php stores it, getUser.php
   * brings the new avatar into the session, and the screen shows the picture.
   */
  @Test
  public void changeAvatarWithOwnPicture() throws IOException {
    String mobile = newAccount("pass12", "");
    login(mobile, "pass12");
    int colour = Color.rgb(20 + serial % 200, 120, 200);
    File picture = new File(Environment.getExternalStorageDirectory(), "avatar-" + mobile + ".png");
    Bitmap made = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
    made.eraseColor(colour);
    try (FileOutputStream out = new FileOutputStream(picture)) {
      made.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    UserSettingActivity setting = launch(next(UserSettingActivity.class, accountMenu().findViewById(R.id.personal_setting_lay)));
    setting.findViewById(R.id.layout_change_head_icon).performClick();
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    Intent pick = next(AddPicture.class);
    AddPicture picker = launch(pick);
    GridView grid = picker.findViewById(R.id.add_picture_grid);
    int row = 0;
    while (!picture.getAbsolutePath().equals(grid.getAdapter().getItem(row))) {
      row++;
    }
    grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
    picker.findViewById(R.id.add_picture_confirm).performClick();
    assertTrue(picker.isFinishing());
    shadowOf(setting).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    // The system crop screen answers the picked picture, scaled to the size asked, as "data".
    Intent crop = nextStarted();
    assertEquals("com.android.camera.action.CROP", crop.getAction());
    byte[] chosen = Files.readAllBytes(Paths.get(crop.getData().getPath()));
    Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(chosen, 0, chosen.length),
        crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
    shadowOf(setting).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
    String avatar = serverUser(mobile).get("avatar").getAsString();
    waitFor(() -> avatar.equals(GlobleCache.getInst().getUser().avatar));
    byte[] stored = StubServer.state().images.get(Integer.parseInt(avatar.replaceAll(".*/(\\d+)\\.\\w+$", "$1"))).data;
    assertEquals(colour, BitmapFactory.decodeByteArray(stored, 0, stored.length).getPixel(160, 160));
    ImageView icon = setting.findViewById(R.id.mine_icon);
    assertEquals(colour, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(160, 160));
  }

  /** J13: account menu → password: changePassword.php stores the new password, then the app logs out to the login screen. */
  @Test
  public void changePasswordThenLoggedOut() {
    String mobile = newAccount("old13", "");
    login(mobile, "old13");
    String oldToken = GlobleCache.getInst().getToken();
    PassWordManagerActivity screen = launch(next(PassWordManagerActivity.class, accountMenu().findViewById(R.id.password_setting_lay)));
    ((EditText) screen.findViewById(R.id.current_password_edit)).setText("old13");
    ((EditText) screen.findViewById(R.id.modify_password_edit)).setText("new13");
    ((EditText) screen.findViewById(R.id.confirm_password_edit)).setText("new13");
    screen.findViewById(R.id.submit_btn).performClick();
    waitFor(screen::isFinishing);
    assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
    assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    assertFalse(glApplication.isLogin());
    assertEquals("new13", serverUser(mobile).get("password").getAsString());
    assertFalse(StubServer.state().tokens.containsKey(oldToken));
  }

  /** J13: unequal new passwords are refused with the code's message, a wrong current one with the server's; nothing changes. */
  @Test
  public void changePasswordRefusesUnequalNewAndWrongCurrent() {
    String mobile = newAccount("old13", "");
    login(mobile, "old13");
    PassWordManagerActivity screen = Robolectric.buildActivity(PassWordManagerActivity.class).setup().get();
    ((EditText) screen.findViewById(R.id.current_password_edit)).setText("bad13");
    ((EditText) screen.findViewById(R.id.modify_password_edit)).setText("new13");
    EditText confirm = screen.findViewById(R.id.confirm_password_edit);
    confirm.setText("new14");
    screen.findViewById(R.id.submit_btn).performClick();
    assertEquals(screen.getString(R.string.confirm_semple), ShadowToast.getTextOfLatestToast());
    confirm.setText("new13");
    screen.findViewById(R.id.submit_btn).performClick();
    waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(screen.isFinishing());
    assertTrue(glApplication.isLogin());
    assertEquals("old13", serverUser(mobile).get("password").getAsString());
  }

  /** J14: Mine's settings → share opens the share board; the Umeng stand-in shares nothing, so the app says it failed. */
  @Test
  public void shareAppFromMineSettings() {
    ActivityController<MainActivity> main = mineTab();
    PopupWindow settings = settingsMenu(main.get());
    settings.getContentView().findViewById(R.id.tv_myseller_share).performClick();
    assertFalse(settings.isShowing());
    assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
  }

  /** J15: Mine → about: the service, about and help rows open their served pages in WebViewer; WebInfoActivity shows given HTML. */
  @Test
  public void aboutHelpAndServicePages() {
    mineTab().get().findViewById(R.id.ll_about_us).performClick();
    AboutActivity about = launch(next(AboutActivity.class));
    int[][] rows = {
        {R.id.service_lay, R.string.html_service, R.string.html_service_title},
        {R.id.about_us_lay, R.string.html_about, R.string.html_about_title},
        {R.id.help_lay, R.string.html_help, R.string.html_help_title}};
    for (int[] row : rows) {
      WebViewer viewer = launch(next(WebViewer.class, about.findViewById(row[0])));
      String url = shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl();
      assertEquals(about.getString(row[1]), url);
      assertEquals(about.getString(row[2]), ((TextView) viewer.findViewById(R.id.main_head_title)).getText().toString());
      assertTrue(fetch(url).contains("<h1>" + about.getString(row[2]) + "</h1>"));
    }
    String html = "<p>面料说明 " + newMobile() + "</p>";
    WebInfoActivity info = launch(new Intent(RuntimeEnvironment.getApplication(), WebInfoActivity.class).putExtra("info", html));
    assertEquals(html, shadowOf((WebView) info.findViewById(R.id.dd_web)).getLastLoadDataWithBaseURL().data);
    assertEquals("详细信息", ((TextView) info.findViewById(R.id.title_txt)).getText().toString());
  }

  /** J16: the feedback screen sends the text with postFeedback.php, shows the server's thanks and closes. */
  @Test
  public void sendFeedback() {
    String mobile = newAccount("pass16", "");
    login(mobile, "pass16");
    FeedbackActivity.startActivity(mineTab().get());
    FeedbackActivity screen = launch(next(FeedbackActivity.class));
    String text = "希望增加按颜色筛选 " + mobile;
    ((EditText) screen.findViewById(R.id.feedback_edit)).setText(text);
    screen.findViewById(R.id.feedback_submit).performClick();
    waitFor(screen::isFinishing);
    assertEquals("\"感谢您的反馈\"", ShadowToast.getTextOfLatestToast());
    JsonObject stored = lastFeedback();
    assertEquals(text, stored.get("content").getAsString());
    assertEquals(serverUser(mobile).get("userid").getAsInt(), stored.get("userid").getAsInt());
  }

  /** J16: blank feedback is not sent and the screen stays open. */
  @Test
  public void blankFeedbackIsNotSent() {
    login(newAccount("pass16", ""), "pass16");
    int before = StubServer.state().feedback.size();
    FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    ((EditText) screen.findViewById(R.id.feedback_edit)).setText("   ");
    screen.findViewById(R.id.feedback_submit).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(screen.isFinishing());
    assertNull(ShadowToast.getTextOfLatestToast());
    assertEquals(before, StubServer.state().feedback.size());
  }

  // ---- helpers ----

  /** MainActivity, as the app starts it, with the Mine tab tapped. */
  private static ActivityController<MainActivity> mineTab() {
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    main.get().findViewById(R.id.tab5).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return main;
  }

  /** The login screen, as Mine's header opens it for a guest. */
  private static UserLoginActivity loginScreen() {
    mineTab().get().findViewById(R.id.rl_buyer_login).performClick();
    return launch(next(UserLoginActivity.class));
  }

  /** The account menu, as Mine's user-info row opens it. */
  private static BuyerInfoManagerActivity accountMenu() {
    mineTab().get().findViewById(R.id.ll_userinfo).performClick();
    return launch(next(BuyerInfoManagerActivity.class));
  }

  /** The settings popup that Mine's settings button opens. */
  private static PopupWindow settingsMenu(MainActivity main) {
    main.findViewById(R.id.rl_buyer_more_feature).performClick();
    PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(menu.isShowing());
    return menu;
  }

  /** The view of the login screen's tab (login or register). */
  private static View tab(FragmentActivity login, int tabId) {
    shadowOf(Looper.getMainLooper()).idle();
    return login.getSupportFragmentManager().findFragmentByTag(String.valueOf(tabId)).getView();
  }

  /** The next screen the app started, which must be of this class. */
  private static Intent next(Class<? extends Activity> screen) {
    Intent intent = nextStarted();
    assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return intent;
  }

  /** Taps a menu row's image (the part of an item_* row that takes the tap) and gives the screen it starts. */
  private static Intent next(Class<? extends Activity> screen, View row) {
    row.findViewById(R.id.item_image).performClick();
    return next(screen);
  }

  /** A phone number no account has. */
  private static String newMobile() {
    String mobile;
    do {
      mobile = String.format("139%08d", (System.nanoTime() / 1000 + serial++) % 100000000L);
    } while (serverUser(mobile) != null);
    return mobile;
  }

  /** Letters only (nicknames may not hold digits), different on each call. */
  private static String letters() {
    StringBuilder s = new StringBuilder();
    for (char c : String.format("%06d", (System.nanoTime() / 1000 + serial++) % 1000000L).toCharArray()) {
      s.append((char) ('a' + c - '0'));
    }
    return s.toString();
  }

  /**
   * Makes an account of a new number on the server stand-in through its own calls (sendSms.php, register.php with the
   * issued code, postUser.php for the nickname), for jobs that need a user that is theirs alone.
   */
  private static String newAccount(String password, String nickname) {
    String mobile = newMobile();
    serverCall("sendSms.php", "mobile", mobile, "smstpl", "register");
    String token = serverCall("register.php", "mobile", mobile, "password", password,
        "verifycode", StubServer.state().smsCode(mobile)).get("token").getAsString();
    if (!nickname.isEmpty()) {
      serverCall("postUser.php", "token", token, "truename", nickname);
    }
    return mobile;
  }

  /** Posts a form to the server stand-in and gives the answer's data; fails on an error answer. */
  static JsonObject serverCall(String name, String... pairs) {
    StringBuilder form = new StringBuilder();
    try {
      for (int i = 0; i < pairs.length; i += 2) {
        form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
      }
      HttpURLConnection c = (HttpURLConnection) new URL("http://www.shop-app.example/app/" + name).openConnection();
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      try (OutputStream out = c.getOutputStream()) {
        out.write(form.toString().getBytes(StandardCharsets.UTF_8));
      }
      JsonObject answer = new JsonParser().parse(read(c.getInputStream())).getAsJsonObject();
      assertEquals(name + ": " + answer, 1, answer.get("result").getAsInt());
      return answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : new JsonObject();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The body of a page the server stand-in serves. */
  private static String fetch(String url) {
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
      assertEquals(url, 200, c.getResponseCode());
      return read(c.getInputStream());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static String read(InputStream in) throws IOException {
    try (InputStream stream = in) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = stream.read(buffer)) != -1; ) {
        bytes.write(buffer, 0, n);
      }
      return bytes.toString("UTF-8");
    }
  }

  /**
   * The server stand-in's record of the account with this number, or null. Read as JSON text: the server's own JSON
   * classes live outside Robolectric's sandbox.
   */
  private static JsonObject serverUser(String mobile) {
    synchronized (StubServer.state()) {
      for (Object user : (List<?>) StubServer.state().users) {
        JsonObject record = new JsonParser().parse(user.toString()).getAsJsonObject();
        if (mobile.equals(record.get("mobile").getAsString())) {
          return record;
        }
      }
    }
    return null;
  }

  /** The feedback the server stand-in stored last. */
  private static JsonObject lastFeedback() {
    synchronized (StubServer.state()) {
      List<?> all = StubServer.state().feedback;
      Object last = all.get(all.size() - 1);
      return new JsonParser().parse(last.toString()).getAsJsonObject();
    }
  }
}
