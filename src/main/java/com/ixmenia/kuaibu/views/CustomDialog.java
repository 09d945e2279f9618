package com.ixmenia.kuaibu.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog whose whole content is a view the caller inflates and wires (buttons, texts); the look
 * comes from the theme passed in.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Makes content the dialog's content view.
     */
    public void setView(View content) {
        setContentView(content);
    }
}
