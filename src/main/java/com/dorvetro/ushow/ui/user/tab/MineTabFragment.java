/*
 * Profile tab for the signed-in user, showing name, avatar, fans and follow counts, an unread
 * message count and red dots, and opening the related screens on click. Cached account data from
 * ConfigUtil fills the name and avatar as soon as the view is set up. Every onResume then fetches
 * the full user detail, and setUserInfo overwrites the header with server values. A failed fetch
 * leaves whatever was shown before.
 */
package com.dorvetro.ushow.ui.user.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.bean.User;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.RenameActivity;
import com.dorvetro.ushow.ui.SettingActivity;
import com.dorvetro.ushow.ui.UserIconActivity;
import com.dorvetro.ushow.ui.base.LoadPageFragment;
import com.dorvetro.ushow.ui.user.FansListActivity;
import com.dorvetro.ushow.ui.user.FollowListActivity;
import com.dorvetro.ushow.ui.user.MessageListActivity;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Click;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

@Layout(R.layout.fragment_tab_mine)
public class MineTabFragment extends LoadPageFragment {

	@ViewById(R.id.icon_header)
	private ImageView mUserIcon;
	@ViewById(R.id.tv_name)
	private TextView mTvUserName;
	@ViewById(R.id.tv_fans)
	private TextView mTvFansCount;
	@ViewById(R.id.tv_follow)
	private TextView mTvFollowCount;
	@ViewById(R.id.tv_message)
	private TextView mTvMessageCount;

	@ViewById(R.id.red_dot_fans)
	private ImageView mFansRedDot;
	@ViewById(R.id.red_dot_follow)
	private ImageView mFollowRedDot;

	@Override
	protected void onViewInitalized(Bundle savedInstanceState) {
		super.onViewInitalized(savedInstanceState);
		
		// A missing cached account leaves the header blank until getUserInfo succeeds.
		Account user = ConfigUtil.getCurrentUser(getActivity());
		if (user != null) {
			ImageUtils.loadCircleUserImage(user.icon, mUserIcon);
			mTvUserName.setText(user.name);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetching on every resume updates the counts and red dots after the user returns from
		// the fans, follow, message or rename screens.
		getUserInfo();
	}

	@Click(R.id.tv_name)
	public void editNickName(View v) {
		// Rename opens only when a cached account exists; with a null account the click does
		// nothing.
		Account user = ConfigUtil.getCurrentUser(getActivity());
		if (user != null) {
			RenameActivity.start(getActivity(), user);
		}
	}

	@Click(R.id.icon_header)
	public void editUserHead(View v) {
		startActivity(new Intent(getActivity(), UserIconActivity.class));
	}

	@Click(R.id.follow_layout)
	public void showFollowList(View v) {
		FollowListActivity.start(getActivity(), ConfigUtil.getCurrentUserId(getActivity()));
	}

	@Click(R.id.fans_layout)
	public void showFansList(View v) {
		FansListActivity.start(getActivity(), ConfigUtil.getCurrentUserId(getActivity()));
	}

	@Click(R.id.message_layout)
	public void showMesssage(View v) {
		startActivity(new Intent(getActivity(), MessageListActivity.class));
	}

	@Click(R.id.setting_layout)
	public void setting(View v) {
		startActivity(new Intent(getActivity(), SettingActivity.class));
	}

	private void getUserInfo() {
		int userid = ConfigUtil.getCurrentUserId(getActivity());
		// The current user's id is passed as both arguments, asking for the user's own detail; the
		// call is kept in mRequest.
		mRequest = ServerApi.getUserDetail(userid, userid, new OnResponseListener<User>() {
			@Override
			public void onSucceed(User entity) {
				setUserInfo(entity);
			}

			// Errors are not shown; the header keeps its cached or earlier values.
			@Override
			public void onError(ServerError error) {
			}
		});
	}

	private void setUserInfo(User user) {
		mTvFollowCount.setText(user.getFollowCount());
		mTvFansCount.setText(user.getFansCount());
		mTvUserName.setText(user.name);
		ImageUtils.loadCircleUserImage(user.icon, mUserIcon);

		// The badge shows the count only when it is positive; zero or a negative value hides it
		// entirely.
		if (user.messageCount > 0) {
			mTvMessageCount.setVisibility(View.VISIBLE);
			mTvMessageCount.setText(String.valueOf(user.messageCount));
		} else {
			mTvMessageCount.setVisibility(View.GONE);
		}

		// Each red dot follows its own unread flag on User, so fans and follow are shown
		// independently.
		mFansRedDot.setVisibility(user.hasUnreadFans() ? View.VISIBLE : View.GONE);
		mFollowRedDot.setVisibility(user.hasUnreadFollow() ? View.VISIBLE : View.GONE);
	}
}
