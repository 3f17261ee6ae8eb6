/*
 * Title bar that inflates a back area, a title and a right-side function area, and configures them
 * from XML attributes in init. By default the back area finishes the host Activity. The function
 * area is shown only when an icon or text is set, and it uses reflection to call a public method
 * on the context, named by the functionOnClick attribute. Setters can replace either click
 * handler, change the title, or show the function area with new text or a new icon.
 */
package com.library.framework.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.framework.R;

import java.lang.reflect.Method;

/**
 * 标题栏 封装
 * 
 * 
 */
public class TitleView extends RelativeLayout {
	private LinearLayout mLayoutBack, mLayoutFunction;
	private ImageView mBackIcon,mFunctionImageView;
	private TextView mTitleTextView,mFunctionTextView;

	/**
	 * Inflates nothing and leaves every child field null, so the methods below work only on
	 * instances built from XML.
	 */
	public TitleView(Context context) {
		super(context);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.title_view, this);
		mBackIcon = (ImageView) findViewById(R.id.ivBack);
		mLayoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		mLayoutFunction = (LinearLayout) findViewById(R.id.layoutFunction);
		mTitleTextView = (TextView) findViewById(R.id.tvTitle);
		mFunctionImageView=(ImageView) findViewById(R.id.ivFunction);
		mFunctionTextView=(TextView) findViewById(R.id.tvFuntion);
		init(attrs);
	}

	private void init(AttributeSet attrs) {

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleView);
		int backIconResId = typedArray.getResourceId(R.styleable.TitleView_backIcon, -1);
		// -1 marks an unset resource attribute, in which case the icon from the layout is kept.
		if (backIconResId != -1) {
			mBackIcon.setImageResource(backIconResId);
		}
		boolean showBack = typedArray.getBoolean(R.styleable.TitleView_showBack, false);
		if (showBack) {
			mLayoutBack.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the back area but keeps its space in the layout.
			mLayoutBack.setVisibility(View.INVISIBLE);
		}
		mTitleTextView.setText(typedArray.getString(R.styleable.TitleView_title_text));
		// 默认
		int color = typedArray.getColor(R.styleable.TitleView_title_text_color, -1);
		// With no color attribute, -1 is applied as the color, which as ARGB is opaque white.
		mTitleTextView.setTextColor(color);
		int titleSize=typedArray.getDimensionPixelSize(R.styleable.TitleView_title_text_size, -1);
		if(titleSize!=-1){
			mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
		}
		// Gravity codes: 1 is left and 2 is right; any other value, including the default 3,
		// centers the title.
		int titleGravity=typedArray.getInteger(R.styleable.TitleView_title_text_gravity, 3);
		if(titleGravity==1){
			mTitleTextView.setGravity(Gravity.LEFT);
		}else if(titleGravity==2){
			mTitleTextView.setGravity(Gravity.RIGHT);
		}else{
			mTitleTextView.setGravity(Gravity.CENTER);
		}
		// Read here and captured by the click listener; if it is null or names no public
		// View-taking method on the context's class, a click only prints the exception.
		final String functionMethod = typedArray.getString(R.styleable.TitleView_functionOnClick);
		int functionResouceId=typedArray.getResourceId(R.styleable.TitleView_functionIcon, -1);
		String funtionText=typedArray.getString(R.styleable.TitleView_function_text);
		int functionTextColor=typedArray.getColor(R.styleable.TitleView_function_text_color, -1);
		int funciontTextSize=typedArray.getDimensionPixelSize(R.styleable.TitleView_function_text_size, -1);
		mFunctionTextView.setTextColor(functionTextColor);
		if(funciontTextSize!=-1){
			mFunctionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,funciontTextSize);
		}
		
		// The area appears when either an icon or text is given; each part is then shown or set
		// GONE on its own, so text alone shows only the text.
		if (functionResouceId != -1||!TextUtils.isEmpty(funtionText)) {
			mLayoutFunction.setVisibility(View.VISIBLE);
			mLayoutFunction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Context context = getContext();
					Class<? extends Context> clazz = context.getClass();
					try {
						// getMethod finds only public methods, inherited ones included, that take
						// exactly one View; the method is invoked on the context itself.
						Method method = clazz.getMethod(functionMethod,  View.class);
						method.invoke(context, v);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			if (functionResouceId != -1) {
				mFunctionImageView.setImageResource(functionResouceId);
				mFunctionImageView.setVisibility(View.VISIBLE);
			}else{
				mFunctionImageView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(funtionText)) {
				mFunctionTextView.setText(funtionText);
				mFunctionTextView.setVisibility(View.VISIBLE);
			}else{
				mFunctionTextView.setVisibility(View.GONE);
			}
		}else{
			mLayoutFunction.setVisibility(View.INVISIBLE);
		}
		// The default back action casts the context to Activity and finishes it; setBackOnClick
		// replaces this listener.
		mLayoutBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
		typedArray.recycle();
	}

	public void setTitle(String title) {
		mTitleTextView.setText(title);
	}
	
	public void setTitle(int titleId) {
		mTitleTextView.setText(titleId);
	}

	/**
	 * Replaces the reflective listener set in init; it does not make the function area visible.
	 */
	public void setFunctionOnClick(OnClickListener functionOnClickListenr) {
		mLayoutFunction.setOnClickListener(functionOnClickListenr);
	}
	public void setBackOnClick(OnClickListener onBackClickListener){
		mLayoutBack.setOnClickListener(onBackClickListener);
	}
	public void setFuncionEnable(boolean enable){
		// A disabled view does not fire its click listener, but it stays visible.
		mLayoutFunction.setEnabled(enable);
	}

	/**
	 * 设置标题的点击事件
	 * 
	 */
	public void setTitleOnClick(OnClickListener listener) {
		mTitleTextView.setOnClickListener(listener);
	}

	/**
	 * 显示右侧图标部分
	 */
	public void showFunciontView() {
		mLayoutFunction.setVisibility(VISIBLE);
	}
	
	public TextView getFunctionTextView(){
		return mFunctionTextView;
	}
	
	public ImageView getFunctionImageView(){
		return mFunctionImageView;
	}
	
	public void setFunctionText(String text){
		mFunctionTextView.setText(text);
		mFunctionTextView.setVisibility(View.VISIBLE);
		// Text set here also reveals the whole function area even if XML left it INVISIBLE; the
		// icon keeps whatever visibility it had.
		showFunciontView();
	}
	
	public void setFunctionIcon(int resid){
		mFunctionImageView.setImageResource(resid);
		mFunctionImageView.setVisibility(View.VISIBLE);
		showFunciontView();
	}

}
