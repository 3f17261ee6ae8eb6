/*
 * Settings screen: it shows and clears the image cache size, opens feedback and an about page,
 * checks the server for a newer build, and logs the user out. The cache label is recomputed on
 * every resume and after each clear. The version check locks the tapped row and shows a spinner.
 * It then compares the server's id with the installed versionCode, and a higher id shows the new
 * version's code and an update dialog. Logout clears the stored user, removes the two linked
 * social accounts and turns push off. It then opens login, posts a finish event and closes this
 * screen.
 */
package com.dorvetro.ushow.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.igexin.sdk.PushManager;
import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Version;
import com.dorvetro.ushow.event.FinshEvent;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.LoadPageActivity;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.dorvetro.ushow.util.ImageUtils;
import com.dorvetro.ushow.view.CustomDialog;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Click;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.util.CommonUtil;

/**
 * 设置界面
 */
@Layout(R.layout.activity_setting)
public class SettingActivity extends LoadPageActivity {

    @ViewById(R.id.tv_cache_size)
    private TextView mTvCacheSize;
    @ViewById(R.id.tv_ver)
    private TextView mTvVersion;
    @ViewById(R.id.pb_ver)
    private ProgressBar mVerProgressBar;

    @Override
    public void onResume() {
        super.onResume();
        // Done here rather than once in onCreate, so coming back to this screen always shows the
        // current size.
        setCacheSize();
    }

    @Click(R.id.setting_clear_cache)
    public void clearCache(View view) {
        ImageUtils.clearCache(this);
        setCacheSize();
        Toast.makeText(this, "清理完成", Toast.LENGTH_SHORT).show();
    }

    /**
     * @param view 意见反馈
     */
    @Click(R.id.setting_feedback)
    public void feedback(View view) {
        FeedbackActivity.start(this);
    }

    /**
     * @param view 关于
     */
    @Click(R.id.setting_about)
    public void about(View view) {
        CommonUtil.startActivityOnUrl(this, "http://203.0.113.1/ushow/index.php/System/about");
    }

    /**
     * @param view 版本更新
     */
    @Click(R.id.setting_version)
    public void upDate(final View view) {
        // The row stays unclickable until the request succeeds or fails, so repeated taps cannot
        // start overlapping checks. The label is blanked while the spinner is visible.
        view.setClickable(false);
        mTvVersion.setText("");
        mVerProgressBar.setVisibility(View.VISIBLE);
        // The pending request is kept in the inherited mRequest field.
        mRequest = ServerApi.checkVersion(new OnResponseListener<Version>() {

            @Override
            public void onSucceed(Version entity) {
                mVerProgressBar.setVisibility(View.GONE);
                view.setClickable(true);
                // id is compared as a build number. For example, a server id of 12 against an
                // installed versionCode of 12 means up to date, while 13 means newer.
                if (entity.id <= getAppVersionCode()) {
                    mTvVersion.setText("已是最新版本");
                } else {
                    mTvVersion.setText("New " + entity.code);
                    showUpdateDialog(entity);
                }
            }

            @Override
            public void onError(ServerError error) {
                mVerProgressBar.setVisibility(View.GONE);
                view.setClickable(true);
                Toast.makeText(SettingActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param view 注销
     */
    public void logout(View view) {
        // The local user is removed first, then the Sina Weibo and WeChat authorisations and push,
        // and only then does the login screen open.
        ConfigUtil.removeCurrentUser(this);
        removeAccount(this, SinaWeibo.NAME);
        removeAccount(this, Wechat.NAME);
        PushManager.getInstance().turnOffPush(this);
        startActivity(new Intent(this, LoginActivity.class));
        Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show();
        // FinshEvent goes to event-bus subscribers before this screen closes. The login activity
        // started above is already queued.
        EventBusUtils.post(new FinshEvent());
        finish();
    }

    private void removeAccount(Context context, String type) {
        Platform platform = ShareSDK.getPlatform(context, type);
        platform.removeAccount();
    }

    /**
     * 根据图片缓存大小设置显示
     */
    private void setCacheSize() {
        mTvCacheSize.setText(ImageUtils.getCacheSize(this));
    }

    /**
     * 弹出更新对话框
     */
    private void showUpdateDialog(final Version version) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage("版本更新");
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // force == 1 marks a required update. Cancelling then ends the whole process with
                // System.exit(0). Any other value lets cancel act as a plain dismiss.
                if (version.force == 1) { // 强制更新
                    System.exit(0);
                }
            }
        });
        dialog.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hands the version's download url to CommonUtil to open outside this screen.
                CommonUtil.startActivityOnUrl(SettingActivity.this, version.url);
            }
        });
        dialog.show();
    }

    /**
     * 获取应用版本号
     */
    private int getAppVersionCode() {
        // Stays -1 when this package cannot be looked up. The check above then treats any server
        // id of 0 or more as newer.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

}
