/*
 * Measures an ImageView so that one side takes the size the parent offers and the other is that
 * side times a ratio read from XML attributes. The constructor reads the ratio and mode once, and
 * onMeasure applies them on every pass before handing both sides to ImageView as exact sizes.
 */
package com.library.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.library.framework.R;

/**
 * 固定宽或者高的ImageView，另一边按比例计算；属性与FittedLayout相同（layout_ratio, layout_mode）
 */
public class FittedImageView extends ImageView {
	private float mRatio = 1.0f;
	/**
	 * A mode of 1 fixes the width and 2 fixes the height; any other value keeps both offered
	 * sizes. With both defaults the view is a square.
	 */
	private int mMode = 1;

	public FittedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FittedLayout);
		try {
			mRatio = attributes.getFloat(R.styleable.FittedLayout_layout_ratio, 1.0f);
			mMode = attributes.getInteger(R.styleable.FittedLayout_layout_mode, 1);
		} finally {
			// Recycled in finally so that the TypedArray is returned even if reading an attribute
			// throws.
			attributes.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the sizes the parent offers first, as FittedLayout does.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int measureWidth;
		int measureHeight;
		if (mMode == 1) {
			measureWidth = getMeasuredWidth();
			// For example, a width of 300 with a ratio of 0.75 gives a height of 225; the cast
			// drops any fraction.
			measureHeight = (int) (measureWidth * mRatio);
		} else if (mMode == 2) {
			measureHeight = getMeasuredHeight();
			measureWidth = (int) (measureHeight * mRatio);
		} else {
			measureWidth = getMeasuredWidth();
			measureHeight = getMeasuredHeight();
		}
		// Both sides are passed as EXACTLY, so the measured size is these two values whatever the
		// drawable's size.
		super.onMeasure(MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY));
	}
}
