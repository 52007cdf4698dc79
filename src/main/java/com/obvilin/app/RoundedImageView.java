/*
 * Draws the image through a circular clip rebuilt from the current size on each draw, so the
 * circle follows resizes.
 */
package com.obvilin.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content is clipped to the largest circle centred in the view, for avatars.
 */
public class RoundedImageView extends ImageView {

    private final Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // A zero-sized view draws nothing at all.
        if (w == 0 || h == 0) {
            return;
        }
        clipPath.reset();
        // Radius is half the shorter side: a 200 by 120 view gets radius 60 at (100, 60).
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // Saving and restoring keeps the clip off later drawing on this canvas.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
