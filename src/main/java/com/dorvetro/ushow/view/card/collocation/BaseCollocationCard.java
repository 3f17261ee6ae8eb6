/*
 * Common card for a collocation post: it binds the author's name, avatar, date and text from a
 * Collocation, shows a type or service-status tag, and opens the author's profile on avatar or
 * name taps. Subclasses reuse the injected views and extend bindData for likes, images or votes.
 * mUserId is written by bindData and read only when a tap happens, so a reused card opens the most
 * recently bound user.
 */
package com.dorvetro.ushow.view.card.collocation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.ui.UserInfoActivity;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.ui.AIView;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

@Layout(R.layout.item_collocation_simple)
public class BaseCollocationCard extends AIView {
	@ViewById(R.id.icon_header)
	protected ImageView mIconHeader;

	@ViewById(R.id.icon_type)
	protected ImageView mTypeIcon;
	
	@ViewById(R.id.type_view)
	protected View mTypeView;

	@ViewById(R.id.tv_type)
	protected TextView mTvType;
	@ViewById(R.id.tv_date)
	protected TextView mTvDate;
	@ViewById(R.id.tv_name)
	protected TextView mTvName;
	@ViewById(R.id.tv_content)
	protected TextView mTvContent;

	@ViewById(R.id.tv_new)
	protected TextView mTvNew;
	
	@ViewById(R.id.bottom_layout)
	protected View mBottomBar;
	
	protected int mUserId;

	public BaseCollocationCard(Context context) {
		super(context);
	}

	@Override
	protected void onViewInitalized() {
		// Top padding of card_spacing separates stacked cards; the click listeners are attached
		// here once rather than on every bind.
		setPadding(0, getResources().getDimensionPixelSize(R.dimen.card_spacing), 0, 0);
		setOnUserIconClickListener();
	}

	public void bindData(Collocation bean) {
		mTvName.setText(bean.userName);
		mUserId = bean.userId;
		ImageUtils.loadHeaderImage(bean.userResIcon, mIconHeader);

		mTvDate.setText(bean.createTime);
		
		// TextUtils.isEmpty is true for null and empty content, which hides the view; VISIBLE is
		// set again explicitly because a reused card may have been hidden by an earlier bean.
		if(TextUtils.isEmpty(bean.content)){
			mTvContent.setVisibility(View.GONE);
		}else{
			mTvContent.setVisibility(View.VISIBLE);
			mTvContent.setText(bean.content);
		}
	}

	/**
	 * 
	 * @param type 1 for guide, anything else for review
	 */
	public void setStatusTag(int type) {
		mTvType.setText(type==Collocation.TYPE_COLLOCATION? "指导":"点评");
		mTypeIcon.setImageResource(type==Collocation.TYPE_COLLOCATION?R.drawable.icon_guide:R.drawable.icon_selection);
	}
	
	/**
	 * 
	 * @param type 1 for guide, anything else for review
	 * @param status service status, 4 means completed and confirmed
	 */
	public void setStatusTag(int type, int status){
		// A user-confirmed status replaces the whole tag, dropping the type label, and uses the
		// complete icon; any other status appends the getStatus suffix to the type label.
		if(status == Collocation.STATE_USER_CONFIRM){
			mTvType.setText("完成已确认");
			mTypeIcon.setImageResource(R.drawable.icon_complete);
		}else{
			String typeStr = type==Collocation.TYPE_COLLOCATION? "指导":"点评";
			mTvType.setText(typeStr+getStatus(status));
			mTypeIcon.setImageResource(type==Collocation.TYPE_COLLOCATION?R.drawable.icon_guide:R.drawable.icon_selection);
		}
	}
	
	private String getStatus(int status){
		String statusText;
		switch (status) {
		// Unknown statuses fall through default to the close case and add no suffix, so the tag
		// shows only the type label.
		default:
		case Collocation.STATE_CLOSE:
			statusText = "";
			break;
		case Collocation.STATE_WAIT_RESPONSE:
			statusText = " 待响应";
			break;
		case Collocation.STATE_STYLIST_RESPONSE:
			statusText = " 服务中";
			break;
		case Collocation.STATE_STYLIST_CONFIRM:
			statusText = " 完成待确认";
			break;
		case Collocation.STATE_USER_CONFIRM:
			statusText = " 完成已确认";
			break;
		}
		
		return statusText;
	}
	
	public void hideTypeView(){
		mTypeView.setVisibility(View.GONE);
	}
	
	public void hideBottomBar(){
		mBottomBar.setVisibility(View.GONE);
	}
	
	public void showNew(){
		mTvNew.setVisibility(View.VISIBLE);
	}
	
	public void hideNew(){
		mTvNew.setVisibility(View.GONE);
	}
	
	private void setOnUserIconClickListener(){
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoActivity.start(v.getContext(), mUserId);
			}
		};
		
		mIconHeader.setOnClickListener(listener);
		mTvName.setOnClickListener(listener);
	}
	
	public void setUserIconClick(boolean enabled){
		// Only the header icon is toggled; the name view keeps its listener and stays tappable.
		mIconHeader.setEnabled(enabled);
	}
}
