// Stand-in for the SpinKit fading-circle spinner: a ring of twelve dots whose alpha fades around
// the ring; the progress bar's level turns which dot is brightest.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FadingCircle extends Drawable {

    private static final int DOTS = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    public FadingCircle() {
        paint.setColor(Color.DKGRAY);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        float dot = radius / 6f;
        int first = getLevel() * DOTS / 10000;
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            paint.setAlpha(alpha * ((i - first + DOTS) % DOTS + 1) / DOTS);
            canvas.drawCircle(bounds.exactCenterX() + (float) Math.sin(angle) * (radius - dot),
                    bounds.exactCenterY() - (float) Math.cos(angle) * (radius - dot), dot, paint);
        }
    }

    /**
     * Unlike SpinKit's FadingCircle, which animates itself once started, this drawable changes
     * only when its level is set.
     */
    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
