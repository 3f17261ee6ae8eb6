/*
 * Base screen for a collocation's details: a pull-to-refresh list with the collocation shown as a
 * header card, comment rows, and bottom buttons for like, vote, share, comment and feedback.
 * Subclasses supply the data loading, refresh, load-more, feedback and vote steps; this class
 * handles the shared actions. A long press on a comment stores it in mSelectedComment and opens a
 * menu whose copy, delete and reply actions all act on that stored comment. Liking goes to the
 * server and then reloads the details through getDetailData(false). While resumed, the screen
 * publishes its collocation id in static application fields.
 */
package com.dorvetro.ushow.ui.base;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.UShowApplication;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.bean.Comment;
import com.dorvetro.ushow.bean.DetailItem;
import com.dorvetro.ushow.bean.Reply;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.CommentActivity;
import com.dorvetro.ushow.ui.UserInfoActivity;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.ShareUtil;
import com.dorvetro.ushow.view.CustomPopupMenu;
import com.dorvetro.ushow.view.card.CollocationDetailCardFactory;
import com.dorvetro.ushow.view.card.collocation.BaseCollocationCard;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.view.PullRecyclerView;
import com.library.framework.view.TitleView;

/**
 * 显示搭配详情
 */
public abstract class BaseCollocationDetailActivty extends
		LoadPageActivity {

	@ViewById(R.id.title_view)
	protected TitleView mTitleView;
	@ViewById(R.id.pull_recycler_view)
	protected PullRecyclerView mRecyclerView;
	@ViewById(R.id.bottom_layout)
	protected View mBottomLayout;
	@ViewById(R.id.btn_feedback)
	protected Button mBtnFeedback;
	@ViewById(R.id.bottom_btn_layout)
	protected View mBottomButtonLayout;
	@ViewById(R.id.btn_vote)
	protected View mBtnVote;
	@ViewById(R.id.btn_like)
	protected View mBtnLike;
	@ViewById(R.id.btn_like_text)
	protected TextView mBtnLikeText;
	@ViewById(R.id.btn_share)
	protected View mBtnShare;
	@ViewById(R.id.btn_comment)
	protected View mBtnComment;
	
	/**
	 * share and comment do nothing while this is null.
	 */
	protected Collocation mCollocation;
	/**
	 * Created on the first setOwnerCard call and added to the list as its header.
	 */
	protected BaseCollocationCard mOwnerCard;
	/**
	 * 当前显示的搭配id
	 */
	protected int mColId;
	protected CollocationDetailRecyclerAdapter mAdapter;
	private CustomPopupMenu mPopMenu;
	/**
	 * Menu item ids, matched in the onMenuClick switch in onCreate.
	 */
	private final int MENU_COPY = 0;
	private final int MENU_DELETE = 1;
	private final int MENU_REPLY = 2;
	
	/**
	 * Comment from the most recent long press; the menu actions read it after the popup closes.
	 */
	private Comment mSelectedComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLoadPageContainerId(R.id.content_layout);

		initRecyclerView();

		mBtnFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				feedback(v);
			}
		});

		mPopMenu = new CustomPopupMenu(this);
		mPopMenu.setOnMenuItemClickListener(new CustomPopupMenu.OnMenuItemClickListener() {

			@Override
			public void onMenuClick(CustomPopupMenu.MenuItem item) {
				switch (item.id) {
				case MENU_COPY:
					copyToClipboard();
					break;
				case MENU_REPLY:
					commentReply();
					break;
				case MENU_DELETE:
					deleteComment();
					break;
				default:
					break;
				}
			}

		});

		mBtnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});

		mBtnComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				comment();
			}
		});

		mBtnVote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vote();
			}
		});

		mBtnLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				like();
			}
		});

	}

	private void copyToClipboard() {
		if (mSelectedComment != null
				&& !TextUtils.isEmpty(mSelectedComment.content)) {
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboardManager.setText(mSelectedComment.content);
			Toast.makeText(this, R.string.toast_copy_content, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume overwrites the shared fields with this screen's id, so the most recently
		// resumed detail screen is the one recorded.
		UShowApplication.isCollocationDetailShow = true;
		UShowApplication.mColId = mColId;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared in onStop rather than onPause, so the flag stays set while the activity is only
		// partly covered; left alone when another detail screen has resumed meanwhile.
		if (UShowApplication.mColId == mColId) {
			UShowApplication.isCollocationDetailShow = false;
			UShowApplication.mColId = -1;
		}
	}

	private void initRecyclerView() {
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// Both listeners read the bound DetailItem from the row's R.id.tag_bean view tag.
		mAdapter = new CollocationDetailRecyclerAdapter(mRecyclerView);
		mAdapter.setUserItemClickListener(mUserItemClickListener);
		mAdapter.setItemOnLongClickListener(mCommentLongClickListener);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setOnPullListener(new PullRecyclerView.OnPullListener() {

			@Override
			public void onRefresh(RecyclerView view) {
				onRefreshStart();
			}

			@Override
			public void onLoadMore(RecyclerView view) {
				onLoadMoreStart();
			}
		});
	}

	private View.OnClickListener mUserItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DetailItem item = (DetailItem) v.getTag(R.id.tag_bean);
			// Rows without a user are ignored.
			if (item != null && item.user != null) {
				UserInfoActivity.start(v.getContext(), item.user.uid);
			}
		}
	};

	private View.OnLongClickListener mCommentLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			DetailItem item = (DetailItem) v.getTag(R.id.tag_bean);
			if (item != null && item.comment != null) {
				showPopupMenu(item.comment);
			}

			// Returns true even when no menu is shown, so the long press is always consumed.
			return true;
		}
	};

	/**
	 * 显示二级评论弹出菜单
	 * 
	 * @param comment
	 */
	private void showPopupMenu(Comment comment) {
		mSelectedComment = comment;
		// Cleared first, because the same menu object is reused for every long press.
		mPopMenu.removeAll();
		mPopMenu.add(MENU_COPY, "复制");
		// Copy is always offered; the current user's own comment also gets delete, while anyone
		// else's gets reply.
		if (comment.userId == ConfigUtil.getCurrentUserId(this)) {
			mPopMenu.add(MENU_DELETE, "删除");
		} else {
			mPopMenu.add(MENU_REPLY, "回复");
		}

		mPopMenu.show();
	}

	/**
	 * 删除评论
	 */
	private void deleteComment() {
		if (mSelectedComment != null) {
			// Requires a logged-in user before any request is sent.
			if (!ConfigUtil.isUserLogin(this)) {
				Toast.makeText(this, R.string.toast_user_error,
						Toast.LENGTH_SHORT).show();
			} else {
				showLoadingPage();
				mRequest = ServerApi.deleteComment(
						ConfigUtil.getCurrentUserId(this),
						mSelectedComment.id, new OnResponseListener<String>() {

							@Override
							public void onSucceed(String entity) {
								closeLoadPage();
								// The comment is removed locally, the list is redrawn, and then
								// onCommentDelect adjusts the count, with no reload from the
								// server.
								mAdapter.removeComment(mSelectedComment);
								mRecyclerView.getAdapter().notifyDataSetChanged();
								onCommentDelect();
							}

							@Override
							public void onError(ServerError error) {
								closeLoadPage();
								Toast.makeText(BaseCollocationDetailActivty.this,
										error.getMessage(), Toast.LENGTH_SHORT).show();
							}
						});
			}
		}
	}
	
	protected void onCommentDelect(){
		if(mCollocation!=null&&mOwnerCard!=null){
			// Decrement clamped at zero: 3 becomes 2, and 0 stays 0. It only runs once both the
			// collocation and the header card exist.
			mCollocation.commentCount=Math.max(0,mCollocation.commentCount-1);
		}
	}

	/**
	 * 设置搭配主体view
	 */
	protected BaseCollocationCard createOwnerCard(Collocation bean) {
		mOwnerCard= CollocationDetailCardFactory.createOwnerCard(this, bean);
		// The bottom padding of card_spacing separates the header from the rows below it.
		mOwnerCard.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.card_spacing));
		return mOwnerCard;
	}

	protected void setOwnerCard(Collocation bean) {
		// Only the first call creates and adds the header; later calls rebind the same card, so a
		// refresh does not stack headers.
		if (mOwnerCard == null) {
			mOwnerCard = createOwnerCard(bean);
			mRecyclerView.addHeaderView(mOwnerCard);
		}
		mOwnerCard.bindData(bean);	
		// Selection-type items hide the type view; other types show a status tag built from
		// colType and status.
		if(bean.colType==Collocation.TYPE_SELECTION){
			mOwnerCard.hideTypeView();
		}else{
			mOwnerCard.setStatusTag(bean.colType, bean.status);
		}
	}

	/**
	 * 设置底部按钮状态
	 * 
	 * @param type
	 */
	protected void setBottomButtonStatus(int type) {
		// Like is shown only for TYPE_COLLOCATION and vote only for TYPE_SELECTION; any other type
		// hides both.
		mBtnLike.setVisibility(type == Collocation.TYPE_COLLOCATION ? View.VISIBLE
				: View.GONE);
		mBtnVote.setVisibility(type == Collocation.TYPE_SELECTION ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * 获取详情信息
	 */
	protected abstract void getDetailData(boolean isLoadMore);

	protected abstract void onRefreshStart();

	protected abstract void onLoadMoreStart();

	/**
	 * 反馈
	 * 
	 * @param v
	 */
	protected abstract void feedback(View v);

	/**
	 * 分享
	 */
	protected void share() {
		// Sharing needs a non-empty shareUrl, which is appended to a fixed prefix.
		if (mCollocation != null && !TextUtils.isEmpty(mCollocation.shareUrl)) {
			ShareUtil.onekeyShare(this, "", "http://share.example"+mCollocation.shareUrl);
		}
	}

	/**
	 * 评论
	 */
	protected void comment() {
		if (mCollocation != null) {
			// Passes no Reply, unlike commentReply, which passes the selected comment's id and
			// author name.
			CommentActivity.start(this, mCollocation.id,
					2, null);
		}
	}

	/**
	 * 回复评论
	 */
	protected void commentReply() {
		if (mSelectedComment != null) {
			CommentActivity.start(this, mCollocation.id,
					2,
					new Reply(mSelectedComment.id, mSelectedComment.userName));
		}
	}

	/**
	 * 投票
	 */
	protected abstract void vote();

	/**
	 * like
	 */
	protected void like() {
		setLike();
	}

	protected void setLikeButtonStatus(boolean isLiked) {
		mBtnLikeText.setSelected(isLiked);
		mBtnLikeText.setText(isLiked ? R.string.like_cancel : R.string.like);
	}

	private void setLike() {
		// Not logged in: only a toast is shown and no request is made.
		if (!ConfigUtil.isUserLogin(this)) {
			Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT)
					.show();
		} else {
			showLoadingPage();
			// Captured before the request, so the success toast names the action actually sent
			// even after the reload changes the data.
			final boolean isLiked = mCollocation.isLike();
			// 2 cancels the like, 1 sets it
			int likeType = isLiked ? 2 : 1;
			mRequest = ServerApi.setLike(ConfigUtil.getCurrentUserId(this),
					mColId, likeType, new OnResponseListener<String>() {

						@Override
						public void onSucceed(String entity) {
							closeLoadPage();
							// Reloads the whole detail instead of flipping the like state locally.
							getDetailData(false);
							Toast.makeText(BaseCollocationDetailActivty.this,
									isLiked ? R.string.toast_like_cancel
											: R.string.toast_like_succee,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(ServerError error) {
							closeLoadPage();
							Toast.makeText(BaseCollocationDetailActivty.this,
									error.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					});
		}
	}
	
}
