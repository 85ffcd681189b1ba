package com.lorrilio.background.wallpaper.board.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A video view that takes the whole size offered by its parent.
 */
public class FullScreenVideoView extends android.widget.VideoView {

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs the base measuring first, then overrides the result with the size given by the
        // parent.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Fill the whole space given by the parent
        setMeasuredDimension(getDefaultSize(getMeasuredWidth(), widthMeasureSpec), getDefaultSize(getMeasuredHeight(), heightMeasureSpec));
    }
}
