/*
 * Image view whose height follows its width at a fixed ratio, read from the widthRatio and
 * heightRatio XML attributes and defaulting to 16:9.
 */
package com.lorrilio.background.wallpaper.board.utils.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lorrilio.background.R;

public class HeaderView extends AppCompatImageView {


    private int aspectWidth;
    private int aspectHeight;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // load the styled attributes and set their properties
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HeaderView);
        try {
            aspectWidth = attributes.getInteger(R.styleable.HeaderView_widthRatio, 16);
            aspectHeight = attributes.getInteger(R.styleable.HeaderView_heightRatio, 9);
        } finally {
            attributes.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is width divided by aspectWidth times aspectHeight, then truncated. For example,
        // 1080 at 16:9 gives 1080 / 16 * 9 = 607.5, stored as 607. The parent's height spec is
        // ignored.
        int calculatedHeight = Double.valueOf((double) MeasureSpec.getSize(widthMeasureSpec) / aspectWidth * aspectHeight).intValue();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), calculatedHeight);
    }

}
