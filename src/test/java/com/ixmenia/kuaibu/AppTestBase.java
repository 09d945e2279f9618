package com.ixmenia.kuaibu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Shared base of the job tests: the server stand-in runs once per test JVM; helpers wait on callbacks and follow screens. */
@RunWith(AppRunner.class)
public abstract class AppTestBase {

  @BeforeClass
  public static void startServer() {
    StubServer.start();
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
}
