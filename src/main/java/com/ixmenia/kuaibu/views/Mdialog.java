/*
 * Builds the loading dialog's layout in code, with no layout file. A centred vertical panel with a
 * rounded, translucent black background holds a default spinner above a white text line. Sizes are
 * given in dp and converted with the screen density.
 */
package com.ixmenia.kuaibu.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner over a message line. Callers set the message through getMtv().
 */
public class Mdialog extends Dialog {
    private TextView mtv;

    public Mdialog(Context context, int themeResId) {
        super(context, themeResId);
        float density = context.getResources().getDisplayMetrics().density;
        // 20 dp in whole pixels: at density 2 this is 40.5, truncated to 40.
        int padding = (int) (20 * density + 0.5f);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // An alpha of 0xCC (204 of 255) makes the black about 80% opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        content.setBackgroundDrawable(background);

        content.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The text starts empty. getMtv returns this same view, so callers set the message after
        // construction.
        mtv = new TextView(context);
        mtv.setTextColor(Color.WHITE);
        mtv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 10 dp gap between the spinner and the text.
        textParams.topMargin = (int) (10 * density + 0.5f);
        content.addView(mtv, textParams);

        setContentView(content);
    }

    /**
     * The message line under the spinner.
     */
    public TextView getMtv() {
        return mtv;
    }
}
