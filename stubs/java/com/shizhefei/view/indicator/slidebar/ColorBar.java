/*
 * Stand-in for the Indicator library's ColorBar: a coloured strip of a fixed height that
 * FixedIndicatorView draws under the selected tab. This is not the real library.
 */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ColorBar {

    private Paint mPaint;
    private int mHeight;

    /**
     * @param color  the strip's colour
     * @param height the strip's height in pixels
     */
    public ColorBar(Context context, int color, int height) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mHeight = height;
    }

    /**
     * Draws the strip from left to right, its lower edge on bottom.
     */
    public void draw(Canvas canvas, int left, int right, int bottom) {
        canvas.drawRect(left, bottom - mHeight, right, bottom, mPaint);
    }
}
