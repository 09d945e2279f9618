/*
 * onSizeChanged rebuilds a rounded-rectangle path matching the view's current size, and draw clips
 * the canvas to that path around the whole of super.draw, so both the background and the image are
 * cut at the corners.
 */
package com.ixmenia.kuaibu.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Volley NetworkImageView whose image (and background) is drawn clipped to a rounded rectangle.
 */
public class RoundNetworkImageView extends NetworkImageView {
    private static final float CORNER_RADIUS_DP = 6;

    private final float cornerRadius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundNetworkImageView(Context context) {
        this(context, null);
    }

    public RoundNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp converted to pixels, for example 12 px at density 2.
        cornerRadius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        clipPath.reset();
        // The path is rebuilt from scratch on each size change, so it always matches the latest
        // width and height.
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // The save and restoreToCount pair removes the clip afterwards, so drawing that follows
        // this view is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
