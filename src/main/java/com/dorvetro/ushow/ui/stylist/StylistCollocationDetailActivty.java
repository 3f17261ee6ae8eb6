/*
 * Shows one collocation's detail to a stylist and runs the stylist's side of its workflow:
 * replying, finishing the service, voting and opening the comment screen. getDetailData fills
 * mCollocation and then draws the title, owner card, list and bottom buttons from it.
 * responseCollocation updates the status locally after the server accepts it. requestVote reloads
 * the detail instead. The activity listens on the event bus between onCreate and onDestroy, and it
 * posts its own refresh and clear events.
 */
package com.dorvetro.ushow.ui.stylist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.bean.CollocationDetail;
import com.dorvetro.ushow.event.CollocationRefreshEvent;
import com.dorvetro.ushow.event.CommentRefreshEvent;
import com.dorvetro.ushow.event.MessageEvent;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.CommentActivity;
import com.dorvetro.ushow.ui.base.BaseCollocationDetailActivty;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.dorvetro.ushow.view.CustomDialog;
import com.dorvetro.ushow.view.OptionsSelectDialog;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

@Layout(R.layout.activity_collocation_detail)
public class StylistCollocationDetailActivty extends BaseCollocationDetailActivty{
	
	@ViewById(R.id.btn_action)
	private Button mBtnAction;
	
	public static void start(Context context, int colId){
		Intent intent = new Intent(context, StylistCollocationDetailActivty.class);
		intent.putExtra("id", colId);
		context.startActivity(intent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// A new request while this screen is on top reloads in place for the same id. A different
		// id starts a fresh detail screen and closes this one.
		final int colId = intent.getIntExtra("id", -1);
		
		if (colId == mColId){
			getDetailData(false);
		} else {
			start(this, colId);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置底部操作按钮监听事件
		mBtnAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag holds the status last written by setActionButtonState. The button is
				// only visible for the two statuses handled here.
				int state = (Integer) v.getTag();
				if (state == Collocation.STATE_WAIT_RESPONSE) { // 回复搭配
					showResponseDialog();
				} else if (state == Collocation.STATE_STYLIST_RESPONSE) { // 服务完成
					showFinishServiceDialog();
				}
			}
		});
		
		// 注册广播事件
		EventBusUtils.register(this);
		
		getDetailData(false);
		
		// Opening a detail screen clears the new-message marker and the pending count in two
		// places: on screen through events, and in stored config.
		EventBusUtils.post(new MessageEvent(MessageEvent.EVENT_CLEAR));
		EventBusUtils.post(new MessageEvent(MessageEvent.EVENT_CLEAR_COUNT));
		
		ConfigUtil.clearNewMessage(this);
		ConfigUtil.setMessageCount(this, 0);
	}
	
	/**
	 * 显示回复搭配确认提示框
	 */
	private void showResponseDialog(){
		CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage(R.string.dialog_response_collocation);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.i_want_response, new DialogInterface.OnClickListener() { 
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				responseCollocation(1);
			}
		});
		dialog.show();
	}
	
	/**
	 * 显示服务完成确认提示框
	 */
	private void showFinishServiceDialog(){
		CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage(R.string.dialog_finish_collocation);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.i_want_finish, new DialogInterface.OnClickListener() { 
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				responseCollocation(2);
			}
		});
		dialog.show();
	}
	
	/**
	 * 回复搭配
	 * @param act 1:回复搭配,2完成服务
	 */
	private void responseCollocation(final int act){
		if (!ConfigUtil.isUserLogin(this)){
			Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		showLoadingPage();
		
		mRequest = ServerApi.responseCollocation(ConfigUtil.getCurrentUserId(this), mColId, act, new OnResponseListener<String>() {
			
			@Override
			public void onSucceed(String entity) {
				closeLoadPage();
				
				// A reply (act 1) moves the collocation to STATE_STYLIST_RESPONSE. Any other act,
				// here only 2 from the finish dialog, moves it to STATE_STYLIST_CONFIRM. The local
				// copy is patched rather than reloaded, and both buttons are redrawn from it.
				final int status = act == 1 ? Collocation.STATE_STYLIST_RESPONSE : Collocation.STATE_STYLIST_CONFIRM;
				
				mCollocation.status = status;
				setActionButtonState(status);
				setCommentButton(status);
				
				// 通知TA的搭配更新
				EventBusUtils.post(new CollocationRefreshEvent());
			}
			
			@Override
			public void onError(ServerError error) {
				closeLoadPage();
				Toast.makeText(StylistCollocationDetailActivty.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void getDetailData(final boolean refresh) {
		if (!ConfigUtil.isUserLogin(this)){
			Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// If the intent has no id, the default of -1 is sent to the server.
		mColId = getIntent().getIntExtra("id", -1);
		
		// refresh is true for pull-to-refresh, comment events and after a vote. Only a first load
		// or a reload shows the full-page loader and hides the bottom bar until data arrives.
		if (!refresh){
			showLoadingPage();
			mBottomLayout.setVisibility(View.GONE);
		}
		
		mRequest = ServerApi.getCollocationDetail(ConfigUtil.getCurrentUserId(this), mColId, new OnResponseListener<CollocationDetail>() {

			@Override
			public void onSucceed(CollocationDetail entity) {
				closeLoadPage();
				
				mCollocation = entity.col;
				mTitleView.setTitle(entity.col.colType == Collocation.TYPE_COLLOCATION ? "搭配详情" : "点评详情");
				
				setLikeButtonStatus(entity.col.isLike());
				setWardrobeButton();
				setOwnerCard(entity.col);
				mAdapter.setDetailData(entity);
				
				setActionButtonState(entity.col.status);
				setCommentButton(entity.col.status);
				
				mBottomLayout.setVisibility(View.VISIBLE);
				
				// The whole detail arrives in one response, so the footer only reports whether the
				// adapter holds any items.
				mRecyclerView.loadComplete(false, false);
				
				if (mAdapter.getItemCount() == 0){
					mRecyclerView.setLoadmoreText(getString(R.string.comment_empty));
				} else {
					mRecyclerView.setLoadmoreText(getString(R.string.comment_no_more));
				}
			}
			
			@Override
			public void onError(ServerError error) {
				// A failed first load replaces the page with the error view. A failed refresh
				// keeps the current content, ends the list's loading state and shows a toast.
				if (!refresh){
					showErrorPage(error.getMessage()); 
				} else {
					mRecyclerView.loadComplete(false, false);
					Toast.makeText(StylistCollocationDetailActivty.this, error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void setWardrobeButton(){
		mTitleView.setFunctionText(getString(R.string.show_ta_wardrobe));
		mTitleView.setFunctionOnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads mCollocation at click time, so it opens the wardrobe of the currently
				// loaded owner.
				WardrobeActivity.start(StylistCollocationDetailActivty.this, mCollocation.userId);
			}
		});
	}
	
	/**
	 * 设置操作按钮状态
	 * @param status
	 */
	private void setActionButtonState(int status){
		// Selection-type items have no stylist action, so the button is hidden and its tag is left
		// unchanged.
		if (mCollocation.colType == Collocation.TYPE_SELECTION){
			mBtnAction.setVisibility(View.GONE);
			return;
		}
		
		mBtnAction.setTag(status);
		if (status == Collocation.STATE_WAIT_RESPONSE){
			mBtnAction.setText(R.string.response);
			mBtnAction.setBackgroundResource(R.drawable.circle_btn_orange);
			mBtnAction.setVisibility(View.VISIBLE);
		} else if (status == Collocation.STATE_STYLIST_RESPONSE) {
			mBtnAction.setText(R.string.finish_service);
			mBtnAction.setBackgroundResource(R.drawable.circle_btn_purple);
			mBtnAction.setVisibility(View.VISIBLE);
		} else {
			mBtnAction.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置评论按钮状态
	 * @param status
	 */
	private void setCommentButton(int status){
		// Selection items show the button bar instead of the feedback button. Other types show the
		// feedback button with a status-based label, then switch back to the bar once the service
		// is over.
		if (mCollocation.colType == Collocation.TYPE_SELECTION){
			mBottomButtonLayout.setVisibility(View.VISIBLE);
			mBtnFeedback.setVisibility(View.GONE);
		} else {
			mBottomButtonLayout.setVisibility(View.GONE);
			mBtnFeedback.setVisibility(View.VISIBLE);
			
			if (status == Collocation.STATE_WAIT_RESPONSE){
				mBtnFeedback.setText(R.string.wait_response);
			} else if (status == Collocation.STATE_STYLIST_RESPONSE) {
				mBtnFeedback.setText(R.string.post_comment);
			} else if (status == Collocation.STATE_STYLIST_CONFIRM) {
				mBtnFeedback.setText(R.string.wait_user_comfirm);
			} else {
				mBtnFeedback.setText(R.string.service_over);
				mBottomButtonLayout.setVisibility(View.VISIBLE);
				mBtnFeedback.setVisibility(View.GONE);
			}
			
			// Only STATE_STYLIST_RESPONSE enables the button, the same condition feedback checks
			// before opening the comment screen.
			mBtnFeedback.setEnabled(status == Collocation.STATE_STYLIST_RESPONSE);
		}
	}

	@Override
	protected void onReload() {
		getDetailData(false);
	}

	@Override
	protected void onRefreshStart() {
		getDetailData(true);
	}

	/**
	 * Left empty: getDetailData loads the detail in a single request.
	 */
	@Override
	protected void onLoadMoreStart() {
	}

	@Override
	protected void feedback(View view) {
		if (mCollocation.status == Collocation.STATE_STYLIST_RESPONSE){
			CommentActivity.start(this, mColId, 1, null);
		}
	}

	@Override
	protected void vote() {
		OptionsSelectDialog dialog = new OptionsSelectDialog(this);
		// The dialog gets the option count and the current vote. The chosen index goes to the
		// server unchanged.
		dialog.setSelection(mCollocation.selections.size(), mCollocation.vote);
		dialog.setOnSelectedListener(new OptionsSelectDialog.OnSelectedListener() {
			
			@Override
			public void onSelected(int index) {
				requestVote(index);
			}
		});
		dialog.show();
	}
	
	private void requestVote(final int index){
		showLoadingPage();
		
		mRequest = ServerApi.setVote(ConfigUtil.getCurrentUserId(this), mColId, index, new OnResponseListener<String>() {
			
			@Override
			public void onSucceed(String entity) {
				closeLoadPage();
				
				Toast.makeText(StylistCollocationDetailActivty.this, "投票成功", Toast.LENGTH_SHORT).show();
				// Reloads in refresh mode so the page keeps its content while the updated detail
				// arrives.
				getDetailData(true);
			}
			
			@Override
			public void onError(ServerError error) {
				closeLoadPage();
				Toast.makeText(StylistCollocationDetailActivty.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate.
		EventBusUtils.unregister(this);
		super.onDestroy();
	}
	
	/**
	 * 刷新评论列表
	 */
	public void onEvent(CommentRefreshEvent event){
		// Called through the event bus; reloads in refresh mode so the comments update without the
		// full-page loader.
		getDetailData(true);
	}

}
