/*
 * Provides a title bar whose title opens a drop-down list of choices, with an optional back button
 * and an optional function button configured from XML attributes. Construction builds the arrow
 * animations, then the popup menu and its adapter, and then applies the attributes, which may load
 * an initial menu. Tapping the switcher rotates the arrow and shows the popup. Picking a different
 * item updates the adapter's selection and dismisses the popup, which turns the arrow back, and
 * then reports the choice to OnTitleSwitchListener. The adapter's selected position is the state
 * shared by the menu click handler, the row binding and getSelectedPosition.
 */
package com.dorvetro.ushow.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.library.framework.adapter.BaseListAdapter;
import com.library.framework.ui.AIView;
import com.library.framework.ui.AIViewHolder;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

@Layout(R.layout.switcher_title_layout)
public class SwitcherTitleView extends AIView {
	@ViewById(R.id.tvFuntion) private TextView mFunctionTextView;
	@ViewById(R.id.ivBack)private ImageView mBackIcon;
	@ViewById(R.id.ivArrow) private ImageView mArrowIcon;
	@ViewById(R.id.ivFunction) private ImageView mFunctionImageView;
	@ViewById(R.id.tvTitle) private TextView mTvTitle;
	@ViewById(R.id.layoutBack) private View mLayoutBack;
	@ViewById(R.id.switcher) private View mSwitcherView;
	@ViewById(R.id.layoutFunction) private View mLayoutFunction;
	private PopupWindow mSwitcherMenu;
	private OnTitleSwitchListener mSwitchListener;
	private MenuAdapter mAdapter;
	private RotateAnimation mReverseAnimation;
	private RotateAnimation mRotateAnimation;
	/**
	 * Duration in milliseconds of each arrow half-turn; it is read only when the animations are
	 * built, so changing it afterwards has no effect.
	 */
	private int mRotateAniTime  = 150;
	/**
	 * Natural width of the popup content, measured once in initSwitcherMenu and used for the
	 * popup's horizontal offset.
	 */
	private int menuWidth;
	public SwitcherTitleView(Context context) {
		super(context);
		init(null);		
	}
	public SwitcherTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	public SwitcherTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);		
	}
	/**
	 * The menu and adapter must exist before initAttrs, because a switcherMenu attribute calls
	 * setMenu, which writes to mAdapter. No listener can have been set during construction, so the
	 * initial onItemSelected from that setMenu reaches no one.
	 */
	private void init(AttributeSet attrs){
		buildAnimation();
		initSwitcherMenu();
		mSwitcherView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showSwitcherMenu();
			}
		});
		if(attrs!=null){
			initAttrs(attrs);
		}
	}
	private void initAttrs(AttributeSet attrs){
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SwitcherTitleView);
		// Here and in the lookups below, -1 stands for an attribute that was not given.
		int backIconRes = typedArray.getResourceId(R.styleable.SwitcherTitleView_backIcon, -1);
		if(backIconRes!=-1)mBackIcon.setImageResource(backIconRes);
		boolean showBack = typedArray.getBoolean(R.styleable.SwitcherTitleView_showBack, false);
		if(showBack)mLayoutBack.setVisibility(View.VISIBLE);
		else mLayoutBack.setVisibility(View.GONE);
		int arrowIconRes = typedArray.getResourceId(R.styleable.SwitcherTitleView_arrowIcon, -1);
		if(arrowIconRes!=-1)mArrowIcon.setImageResource(arrowIconRes);
		final String functionMethod = typedArray.getString(R.styleable.SwitcherTitleView_functionOnClick);
		int functionIconRes=typedArray.getResourceId(R.styleable.SwitcherTitleView_functionIcon, -1);
		String functionText = typedArray.getString(R.styleable.SwitcherTitleView_function_text);
		int functionTextColor = typedArray.getColor(R.styleable.SwitcherTitleView_function_text_color, Color.WHITE);
		int funciontTextSize = typedArray.getDimensionPixelSize(R.styleable.SwitcherTitleView_function_text_size, -1);
		// With neither icon nor text, the function area is made INVISIBLE rather than GONE, so it
		// still takes up its space, and no click handler is attached.
		if(functionIconRes==-1&&TextUtils.isEmpty(functionText)){
			mLayoutFunction.setVisibility(View.INVISIBLE);
		}else{
			mLayoutFunction.setVisibility(View.VISIBLE);
			// invokes the host context's public method named by the attribute, passing the clicked view
			mLayoutFunction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				Context ctx = getContext();
				Class clazz = ctx.getClass();
				try {
				// getMethod finds only public methods, so the handler named by functionOnClick
				// must be public and take a single View; any lookup or invocation failure is
				// printed and the click has no other effect.
				Method method = clazz.getMethod(functionMethod, View.class);
				method.invoke(ctx, v);
				} catch (Exception e) {
				e.printStackTrace();
				}
				}
			});
			if(functionIconRes!=-1){
				mFunctionImageView.setImageResource(functionIconRes);
				mFunctionImageView.setVisibility(View.VISIBLE);
			}else{
				mFunctionImageView.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(functionText)){
				mFunctionTextView.setText(functionText);
				mFunctionTextView.setVisibility(View.VISIBLE);
				mFunctionTextView.setTextColor(functionTextColor);
				if(funciontTextSize!=-1){
					mFunctionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funciontTextSize);
				}
			}else{
				mFunctionTextView.setVisibility(View.GONE);
			}
		}
		
		// The default back action assumes the view's context is an Activity; setBackOnClick
		// replaces this listener.
		mLayoutBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				((Activity)getContext()).finish();
			}
		});
		// Loads the initial choices from a string-array resource; setMenu then selects entry 0 and
		// shows it as the title.
		int menuRes = typedArray.getResourceId(R.styleable.SwitcherTitleView_switcherMenu, -1);
		if(menuRes!=-1){
			String[] menu = getResources().getStringArray(menuRes);
			if(menu!=null&&menu.length>0){
				setMenu(menu);
			}
		}
		typedArray.recycle();
	}
	
	private void initSwitcherMenu(){
		View menuView= LayoutInflater.from(getContext()).inflate(R.layout.menu_switcher_title, null);
		ListView menu = (ListView) menuView.findViewById(R.id.list_view);
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the row that is already selected does nothing and leaves the popup open;
				// only a change stores the new position, dismisses the popup and notifies the
				// listener.
				if(mAdapter.mSelectedPosition!=position){
					mAdapter.setSelectedPosition(position);
					dismissSwitcherMenu();					
					if(mSwitchListener!=null){
						mSwitchListener.onItemSelected(position, mAdapter.getItem(position));		
					}
				}
			}
		});
		mAdapter = new MenuAdapter();
		menu.setAdapter(mAdapter);
		mSwitcherMenu = new PopupWindow(menuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable, with a background drawable set, lets the popup be
		// dismissed by a touch outside it or by the back key.
		mSwitcherMenu.setFocusable(true);
		mSwitcherMenu.setOutsideTouchable(true);
		mSwitcherMenu.setBackgroundDrawable(new BitmapDrawable());
		mSwitcherMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {			
			@Override
			public void onDismiss() {
				// Every dismissal, whether by a selection or by a touch outside, turns the arrow
				// back; clearAnimation first stops any half-turn that is still running.
				mArrowIcon.clearAnimation();
				mArrowIcon.startAnimation(mReverseAnimation);
			}
		});
		// Measures the content at its natural size before it is ever shown, because the
		// WRAP_CONTENT width is otherwise unknown until the popup is displayed.
		menuView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		menuWidth = menuView.getMeasuredWidth();
	}
	
	private void buildAnimation(){
		// A half-turn about the icon's center; setFillAfter keeps the arrow at 180 degrees after
		// the animation ends, until mReverseAnimation takes it back to 0.
		mRotateAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(mRotateAniTime);
		mRotateAnimation.setFillAfter(true);
		mReverseAnimation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(mRotateAniTime);
		mReverseAnimation.setFillAfter(true);
	}
	
	public void showSwitcherMenu(){
		// An empty menu makes the switcher tap do nothing, so the arrow never turns without a
		// popup.
		if(getMenuSize()==0)return;
		mArrowIcon.clearAnimation();
		mArrowIcon.startAnimation(mRotateAnimation);
		// Half the difference between the switcher width and the menu width. For example, a 300 px
		// switcher and a 200 px menu give 50, so the popup appears 50 px to the right of the
		// title's left edge; a menu wider than the switcher gives a negative offset.
		int xOff = (mSwitcherView.getWidth()-menuWidth)/2;
		mSwitcherMenu.showAsDropDown(mTvTitle, xOff, 0);		
	}
	
	public void setOnTitleSwitchListener(OnTitleSwitchListener listener){
		mSwitchListener = listener;
	}
	
	public void dismissSwitcherMenu(){
		mSwitcherMenu.dismiss();
	}
	public void setTitleText(String titleText){
		mTvTitle.setText(titleText);
	}
	public void setTitleText(int textId){
		mTvTitle.setText(textId);
	}
	/**
	 * Needs at least one entry, since strs[0] becomes the title; the selection resets to 0, and
	 * the listener, if one is set, is told about entry 0.
	 */
	public void setMenu(String[] strs){
		mAdapter.setData(Arrays.asList(strs));
		mTvTitle.setText(strs[0]);
		mAdapter.setSelectedPosition(0);
		if(mSwitchListener!=null){
			mSwitchListener.onItemSelected(0, strs[0]);
		}
	}
	/**
	 * A null or empty list is ignored, leaving the previous menu, title and selection unchanged.
	 */
	public void setMenu(List<String> list){
		if(list!=null&&list.size()>0) {
			mAdapter.setData(list);
			mTvTitle.setText(list.get(0));
			mAdapter.setSelectedPosition(0);
			if(mSwitchListener!=null){
				mSwitchListener.onItemSelected(0, list.get(0));
			}
		}
	}
	/**
	 * 设置功能区的单击事件
	 * @param listener
     */
	public void setFunctionOnClick(OnClickListener listener){
		// Replaces the reflective handler that initAttrs attaches from the functionOnClick
		// attribute.
		mLayoutFunction.setOnClickListener(listener);
	}
	/**
	 * 设置back键的单击事件
	 * @param listener
     */
	public void setBackOnClick(OnClickListener listener){
		mLayoutBack.setOnClickListener(listener);
	}
	public int getSelectedPosition(){
		return mAdapter.mSelectedPosition;
	}
	public int getMenuSize(){
		return mAdapter.getCount();
	}
	public class MenuAdapter extends BaseListAdapter<String>{
		/**
		 * Index of the highlighted row; the outer class reads it directly, and it starts at 0 even
		 * before any data is set.
		 */
		private int mSelectedPosition = 0;
		public void setSelectedPosition(int position){
			mSelectedPosition = position;
			notifyDataSetChanged();
		}
		@Override
		public AIViewHolder onCreateViewHolder(ViewGroup parent) {
			return new ItemViewHolder(parent.getContext());
		}

		@Override
		public void onBindViewHolder(AIViewHolder holder, int position) {
			ItemViewHolder viewHolder = (ItemViewHolder)holder;
			viewHolder.tv.setText(getItem(position));
			// The selected state lets the row layout style the current choice differently; because
			// setSelectedPosition rebinds every row, the old highlight is cleared.
			viewHolder.tv.setSelected(mSelectedPosition==position);
		}
		
		@Layout(R.layout.item_swicther_menu)
		private class ItemViewHolder extends AIViewHolder{
			@ViewById(R.id.tv_name) public TextView tv;
			public ItemViewHolder(Context context) {
				super(context);
			}
		}
		
	}
	/**
	 * Receives the chosen index and its text, both when a different item is picked and when
	 * setMenu loads a new menu.
	 */
	public static interface OnTitleSwitchListener{
		public void onItemSelected(int position,String title);
	}

}
