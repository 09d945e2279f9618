package com.ixmenia.kuaibu.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * ScrollView whose header image (set with setImageView) stretches when the content is pulled down
 * at the top, and springs back to its height on release.
 */
public class PersonalScrollView extends ScrollView {
    /** The header grows by this share of the finger's travel. */
    private static final float PULL_RATIO = 0.5f;
    private static final long RESTORE_DURATION = 200;

    private ImageView mHeader;
    private int mHeaderHeight;
    private boolean mPulling;
    private float mStartY;

    public PersonalScrollView(Context context) {
        super(context);
    }

    public PersonalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView(ImageView header) {
        mHeader = header;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeader == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!mPulling) {
                    if (getScrollY() != 0) {
                        break;
                    }
                    if (mHeaderHeight == 0) {
                        mHeaderHeight = mHeader.getHeight();
                    }
                    mPulling = true;
                    mStartY = ev.getY();
                }
                int distance = (int) ((ev.getY() - mStartY) * PULL_RATIO);
                if (distance < 0) {
                    // pushed back up: the header is at its height again and the content scrolls
                    setHeaderHeight(mHeaderHeight);
                    mPulling = false;
                    break;
                }
                // stretch to at most twice the height
                setHeaderHeight(mHeaderHeight + Math.min(distance, mHeaderHeight));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    restoreHeader();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
    }

    private void restoreHeader() {
        ValueAnimator animator = ValueAnimator.ofInt(mHeader.getHeight(), mHeaderHeight);
        animator.setDuration(RESTORE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
