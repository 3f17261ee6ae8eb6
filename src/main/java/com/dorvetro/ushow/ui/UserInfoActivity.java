/*
 * Shows a user's profile: avatar, name, stylist badge, and follow, fan, outfit and pick counts.
 * onCreate reads the user id, hides the follow bar when the id is the signed-in user's own, and
 * requests the details. setData keeps the reply in mUser, and every click handler checks mUser
 * before acting because taps can arrive before the reply. The follow button toggles between type 1
 * (follow) and type 2 (unfollow). On success it updates mUser and the button text and posts a
 * FollowEvent. The four count areas open the follower, fan, outfit and pick lists for that user.
 */
package com.dorvetro.ushow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.bean.User;
import com.dorvetro.ushow.event.FollowEvent;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.LoadPageActivity;
import com.dorvetro.ushow.ui.user.FansListActivity;
import com.dorvetro.ushow.ui.user.FollowListActivity;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;

/**
 * 用户详情界面
 */
@Layout(R.layout.activity_user_info)
public class UserInfoActivity extends LoadPageActivity {

    @ViewById(R.id.icon_header)
    private ImageView mUserIcon;
    @ViewById(R.id.tv_name)
    private TextView mTvUserName;
    @ViewById(R.id.tv_stylist)
    private TextView mTvStylist;
    @ViewById(R.id.tv_follow_count)
    private TextView mTvFollowCount;
    @ViewById(R.id.tv_fans_count)
    private TextView mTvFansCount;
    @ViewById(R.id.tv_collocation_count)
    private TextView mTvColCount;
    @ViewById(R.id.tv_selection_count)
    private TextView mTvSelectionCount;
    @ViewById(R.id.btn_follow)
    private Button mBtnFollow;
    @ViewById(R.id.bottom_btn_layout)
    private View mBottomLayoout;

    /**
     * Null until getUserDetail succeeds, and it stays null after an error.
     */
    private User mUser;

    public static void start(Context context, int userId) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("id", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int userId = getIntent().getIntExtra("id", -1);
        // On one's own profile the bottom bar holding the follow button is hidden.
        mBottomLayoout.setVisibility(userId == ConfigUtil.getCurrentUserId(this) ? View.GONE : View.VISIBLE);
        mBtnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUser != null) {
                    // The current state picks the action: a followed user gets 2 (unfollow),
                    // anyone else gets 1 (follow).
                    setFollowStatus(mUser.isFollow() ? 2 : 1);
                }
            }
        });
        getUserInfo(userId);
    }

    /**
     * 获取用户详情
     */
    private void getUserInfo(int userId) {
        showLoadingPage();
        // Sends the viewer's id together with the target id.
        mRequest = ServerApi.getUserDetail(ConfigUtil.getCurrentUserId(this), userId, new OnResponseListener<User>() {
            @Override
            public void onSucceed(User entity) {
                closeLoadPage();
                setData(entity);
            }

            @Override
            public void onError(ServerError error) {
                closeLoadPage();
                // After a failure mUser stays null, so the follow button and the count areas do
                // nothing.
                Toast.makeText(UserInfoActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置用户信息
     *
     * @param user 用户详情
     */
    private void setData(User user) {
        mUser = user;
        ImageUtils.loadCircleUserImage(user.icon, mUserIcon);
        mTvUserName.setText(user.name);
        mTvFollowCount.setText(user.getFollowCount());
        mTvFansCount.setText(user.getFansCount());
        mTvColCount.setText(user.getCollocationCount());
        mTvSelectionCount.setText(user.getSelectionCount());
        // The button text is set only for other users. On one's own profile the bar is hidden
        // anyway.
        if (user.uid != ConfigUtil.getCurrentUserId(this)) {
            setFollowButtonStatus();
        }
        mTvStylist.setVisibility(user.isStylist() ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置关注按钮状态
     */
    private void setFollowButtonStatus() {
        // The text names the action a tap will take: cancel when already followed, follow
        // otherwise.
        mBtnFollow.setText(mUser.isFollow() ? R.string.follow_cancel : R.string.follow);
    }

    /**
     * 显示关注列表
     */
    public void showFollow(View view) {
        if (mUser != null) {
            FollowListActivity.start(this, mUser.uid);
        }
    }

    public void showFans(View view) {
        if (mUser != null) {
            FansListActivity.start(this, mUser.uid);
        }
    }

    public void showCollocation(View view) {
        if (mUser != null) {
            UserCollocationListActivity.start(this, mUser.uid, Collocation.TYPE_COLLOCATION);
        }
    }

    public void showSelection(View view) {
        if (mUser != null) {
            UserCollocationListActivity.start(this, mUser.uid, Collocation.TYPE_SELECTION);
        }
    }

    /**
     * 关注或取消关注当前用户
     *
     * @param type 1：关注;2:取消关注
     */
    private void setFollowStatus(final int type) {
        if (mUser == null) {
            Toast.makeText(this, "用户信息有误", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoadingPage();
        mRequest = ServerApi.setFollow(ConfigUtil.getCurrentUserId(this), mUser.uid, type, new OnResponseListener<String>() {
            @Override
            public void onSucceed(String entity) {
                closeLoadPage();
                // Maps the request type to the stored state: 1 (follow) becomes 1, and 2
                // (unfollow) becomes 0.
                int status = type == 1 ? 1 : 0;
                mUser.setFollow(status);
                setFollowButtonStatus();
                // Subscribers receive the user's uid and the new status.
                EventBusUtils.post(new FollowEvent(mUser.uid, status));
            }

            @Override
            public void onError(ServerError error) {
                // On error, mUser and the button keep their previous follow state.
                closeLoadPage();
                Toast.makeText(UserInfoActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
