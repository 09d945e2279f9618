package com.ixmenia.kuaibu.activities;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base of the screens with the common title bar: short ways to reach its views.
 */
public class BaseActivity extends Activity {

    /**
     * Log tag: the screen's class name.
     */
    protected final String TAG = getClass().getSimpleName();

    protected TextView textView(int viewId) {
        return (TextView) findViewById(viewId);
    }

    protected ImageView imageView(int viewId) {
        return (ImageView) findViewById(viewId);
    }

    /**
     * Hides the view, keeping its space.
     */
    protected void invisible(int viewId) {
        findViewById(viewId).setVisibility(View.INVISIBLE);
    }

    /**
     * Makes a tap on the view (the title bar's back arrow) close the screen.
     */
    protected void finish(int backViewId) {
        findViewById(backViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
