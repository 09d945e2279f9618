/*
 * Runs the app from its splash screen as a stand-alone program. main starts the StubServer, runs
 * the nested App class through JUnitCore, and exits with 0 only if it passed. App follows each
 * hand-off to a started activity until a screen starts nothing more. It then prints that last
 * screen's visible texts and saves it as a PNG.
 */
package com.ixmenia.kuaibu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.StubServer;

/**
 * The start: runs the server stand-in and launches the app in Robolectric from LoadAppActivity, lets each screen
 * run its course into the next, then prints what the last screen shows and writes target/start.png.
 */
public class Start {

  public static void main(String[] args) {
    StubServer.start();
    // App runs as a JUnit class so AppRunner can set up the Robolectric environment; each
    // failure's trace is printed.
    Result result = JUnitCore.runClasses(App.class);
    for (Failure failure : result.getFailures()) {
      System.out.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /**
   * NATIVE graphics mode makes drawing the decor view paint real pixels into the bitmap below.
   */
  @RunWith(AppRunner.class)
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public static class App {

    @Test
    public void run() throws Exception {
      Intent intent = new Intent().setClassName("com.ixmenia.kuaibu", "com.ixmenia.kuaibu.activities.LoadAppActivity");
      Activity screen = null;
      while (intent != null) {
        System.out.println("[start] " + intent.getComponent().getClassName());
        screen = AppTestBase.launch(intent);
        // Virtual time moves three seconds for delayed work. The real sleep then gives background
        // threads time to post, and the final idle runs what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // Of the intents this screen started, only the last one is kept, so the walk follows the
        // final hand-off; the loop ends on a screen that starts nothing.
        intent = null;
        for (Intent next = AppTestBase.nextStarted(); next != null; next = AppTestBase.nextStarted()) {
          intent = next;
        }
      }
      View root = screen.getWindow().getDecorView();
      System.out.println("[start] " + screen.getClass().getName() + " shows:");
      print(root);
      // The bitmap takes the size of the laid-out decor view.
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      File png = new File("target/start.png");
      try (FileOutputStream out = new FileOutputStream(png)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("[start] picture: " + png.getAbsolutePath());
    }

    private static void print(View view) {
      // A hidden view is skipped together with its children, so only on-screen text is printed.
      if (!view.isShown()) {
        return;
      }
      if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
        System.out.println("  " + ((TextView) view).getText());
      }
      if (view instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
          print(((ViewGroup) view).getChildAt(i));
        }
      }
    }
  }
}
