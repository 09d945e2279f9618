/*
 * The clear icon lives in the right compound-drawable slot: the constructor takes it from the
 * layout or falls back to a platform icon, and setClearIconVisible swaps it in or out while
 * keeping the other three drawables. onTextChanged and onFocusChanged recompute visibility from
 * focus and text length, and onTouchEvent empties the text when a release lands on the icon's
 * area.
 */
package com.ixmenia.kuaibu.views.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end, shown while it has focus and text; touching the
 * icon empties the field. The icon is the drawableRight given in the layout, or the platform's
 * clear icon.
 */
public class EditWithDeleteText extends EditText {
    /**
     * Kept even while hidden so it can be put back; its bounds are set once, in the constructor.
     */
    private Drawable mClearDrawable;

    public EditWithDeleteText(Context context) {
        this(context, null);
    }

    public EditWithDeleteText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditWithDeleteText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 is the right drawable, in left, top, right, bottom order.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, uses the drawable's own
        // bounds, so they are set here before first use.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(hasFocus() && length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // also called from the super constructor, before the icon exists
        if (mClearDrawable != null) {
            setClearIconVisible(hasFocus() && text.length() > 0);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Uses the focused argument rather than hasFocus(), so visibility follows the focus change
        // being reported.
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on finger release, and only while the icon is showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon area is the band between the text area's end (width minus total right
            // padding, which includes the drawable) and the plain right padding; for example,
            // width 300, total right padding 60 and padding 10 give x in (240, 290).
            boolean onIcon = event.getX() > getWidth() - getTotalPaddingRight()
                    && event.getX() < getWidth() - getPaddingRight();
            if (onIcon) {
                setText("");
            }
        }
        // The event still reaches EditText, so its focus and cursor handling run after the clear.
        return super.onTouchEvent(event);
    }
}
