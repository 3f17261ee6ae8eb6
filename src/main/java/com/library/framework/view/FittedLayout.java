/*
 * FrameLayout whose size comes from one side times a ratio read from XML attributes. onMeasure
 * first takes the sizes the parent offers, works out the target size from the mode, and then
 * measures the children again with exact specs.
 */
package com.library.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.library.framework.R;

/**
 * 固定宽或者高的布局 改变另一个属性键 可通过 mode 来设置模式
 */
public class FittedLayout extends FrameLayout {
	private float mRatio = 1.0f;
	private int mMode =1;

	public FittedLayout(Context context) {
		super(context);
	}

	public FittedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FittedLayout);
		try {
			mRatio = attributes.getFloat(R.styleable.FittedLayout_layout_ratio, 1.0f);
			mMode=attributes.getInteger(R.styleable.FittedLayout_layout_mode, 1);

		} finally {
			attributes.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Records the sizes the parent offers, with 0 as the minimum, so the fixed side is known
		// before the other side is worked out.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int measureWidth = 0;
		int measureHeight = 0;
		if (mMode == 1) {
			measureWidth = getMeasuredWidth();
			// Mode 1 keeps the width: a width of 300 with a ratio of 0.5 gives a height of 150.
			// Mode 2 works out the width from the height the same way, and any other mode keeps
			// both sides.
			measureHeight = (int) (measureWidth *mRatio);
		} else if (mMode == 2) {
			measureHeight = getMeasuredHeight();
			measureWidth = (int) (measureHeight * mRatio);
		} else {
			measureWidth = getMeasuredWidth();
			measureHeight = getMeasuredHeight();
		}
		// Passing EXACTLY specs to FrameLayout fixes the final size and makes the children measure
		// against it.
		super.onMeasure(MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY));
	}
}
