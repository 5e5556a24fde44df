/*
 * Draws its image through a clip path whose corner radius is half the view's shorter side.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped to a circle (the float menu's avatar).
 */
public class RoundCornerImageView extends ImageView {
    private final Path clip = new Path();

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 120 x 80 view gets radius 40, which turns the short sides into semicircles; only a
        // square view is clipped to a full circle.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The path is rebuilt on every draw so it follows size changes.
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // The clip is set before super.onDraw so the image is painted inside it.
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
