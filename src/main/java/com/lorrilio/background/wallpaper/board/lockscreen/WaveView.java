/*
 * Draws a filled wave whose mean height follows level and whose sideways offset follows phase, and
 * each setter triggers a redraw. The path starts at the bottom-left corner, traces the sine
 * surface across the width in 8-pixel steps, then closes along the bottom, so the area under the
 * wave is filled with the translucent paint.
 */
package com.lorrilio.background.wallpaper.board.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import charging.DensityUtils;

/**
 * A sine wave filled below its surface, which stands at the battery level (0 bottom, 1 top) and
 * shifts sideways with the phase (one wavelength per unit).
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float amplitude = DensityUtils.dpToPx(8);
    private float level;
    private float phase;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x9933CC66);
    }

    public void setLevel(float level) {
        this.level = level;
        invalidate();
    }

    public void setPhase(float phase) {
        this.phase = phase;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // level 0.25 in a 400-pixel-high view puts the surface at y 300, a quarter of the height
        // up from the bottom.
        float surface = h * (1 - level);
        path.reset();
        path.moveTo(0, h);
        // Looping to w + 8 makes the last sample reach or pass the right edge. One full wavelength
        // spans the width.
        for (int x = 0; x < w + 8; x += 8) {
            path.lineTo(x, surface + amplitude * (float) Math.sin(2 * Math.PI * (x / (float) w + phase)));
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
