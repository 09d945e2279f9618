package com.ixmenia.kuaibu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixmenia.kuaibu.activities.AboutActivity;
import com.ixmenia.kuaibu.activities.WebViewer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Account jobs J7-J16. */
public class AccountJobsTest extends AppTestBase {

  /** J15: the about page's help row opens the help page in WebViewer, titled. */
  @Test
  public void aboutOpensHelpPage() {
    AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    about.findViewById(R.id.help_lay).findViewById(R.id.item_image).performClick();
    Intent intent = nextStarted();
    WebViewer viewer = launch(intent);
    assertEquals(about.getString(R.string.html_help), shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl());
    assertEquals("使用帮助", ((TextView) viewer.findViewById(R.id.main_head_title)).getText().toString());
  }
}
