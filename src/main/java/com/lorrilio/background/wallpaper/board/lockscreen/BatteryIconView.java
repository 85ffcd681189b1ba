/*
 * Draws a small battery outline with a cap, a fill whose height follows the charge percent, and an
 * optional lightning bolt. setProgress stores the fraction, picks a fill color and rebuilds every
 * rectangle from the current view size; setCharging toggles the bolt. Both run their changes
 * through post and then invalidate. onDraw draws nothing until a positive percent has been set,
 * because progress starts at -1 and the rectangles start null.
 */
package com.lorrilio.background.wallpaper.board.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorrilio.background.R;

import charging.DensityUtils;

public class BatteryIconView extends View {

  private RectF bodyRect;
  private RectF capRect;
  private RectF fillRect;
  private Rect topRect;
  private Rect bottomRect;
  private Bitmap boltBitmap;
  private Paint borderPaint;
  private Paint capPaint;
  private Paint darkBoltPaint;
  private Paint fillPaint;
  private Paint lightBoltPaint;

  private boolean charging;
  /**
   * Fraction from setProgress; -1 means not yet set, and onDraw skips drawing while it is not
   * above 0.
   */
  private float progress = -1;

  public BatteryIconView(Context context, AttributeSet attrs) {
    super(context, attrs);

    borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(DensityUtils.dpToPx(1));
    borderPaint.setColor(Color.WHITE);

    capPaint = new Paint();
    capPaint.setAntiAlias(true);
    capPaint.setColor(Color.WHITE);

    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setColor(Color.LTGRAY);
    fillPaint.setStyle(Paint.Style.FILL);

    // Drawn through darkBoltPaint or lightBoltPaint, whose SRC_IN filters replace its colors, so
    // only its shape shows.
    boltBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.thunder);

    darkBoltPaint = new Paint();
    darkBoltPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
    lightBoltPaint = new Paint();
    lightBoltPaint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (progress > 0) {
      canvas.drawRect(fillRect, fillPaint);
      canvas.drawRect(bodyRect, borderPaint);
      canvas.drawRect(capRect, capPaint);
      if(charging) {
        // The bolt is drawn white above the fill level and black over the fill
        canvas.drawBitmap(boltBitmap, topRect, topRect, lightBoltPaint);
        canvas.drawBitmap(boltBitmap, bottomRect, bottomRect, darkBoltPaint);
      }
    }
  }

  public void setCharging(final boolean charging) {
    post(new Runnable() {
      @Override public void run() {
        BatteryIconView.this.charging = charging;
        invalidate();
      }
    });
  }
  public void setProgress(final int percent) {
    post(new Runnable() {
      @Override
      public void run() {
        progress = (float)percent / 100;
        // Three bands choose the fill color: under 15, 15 to 29, and 30 or more.
        if(percent < 15) {
          fillPaint.setColor(0xFFFF5353);
        }
        else if(percent < 30) {
          fillPaint.setColor(0xFFFFA853);
        }
        else {
          fillPaint.setColor(0xFFFCFCFC);
        }
        // Sizes come from the width and height at this moment and are not recomputed on resize;
        // only the next setProgress updates them.
        float stroke = DensityUtils.dpToPx(1);
        int w = BatteryIconView.this.getWidth();
        int h = BatteryIconView.this.getHeight();
        bodyRect = new RectF(stroke/2, stroke, w-stroke/2, h-stroke/2);
        capRect = new RectF(w*.25f, 0, w*.75f, stroke);
        // The fill spans the inner height h-2*stroke scaled by progress, up from the bottom
        // border; h=100, stroke=2, progress 0.5 gives a top of 100-2-96*0.5 = 50.
        fillRect = new RectF(0, h-stroke-(h-stroke*2)*progress, w, h-stroke);

        // Splits the bolt area at the fill line so the two halves get different tints; h=100,
        // stroke=2, progress 0.5 gives filledY 49 and a top band from 0 to 51.
        int filledY = (int)((h-stroke)*progress);
        topRect = new Rect(0, 0, w, h-filledY);
        bottomRect = new Rect(0, h-filledY, w, h);

        invalidate();
      }
    });
  }
}
