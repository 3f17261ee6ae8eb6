/*
 * Login screen offering phone plus SMS code, and Wechat or Sina Weibo through the inherited
 * thirdPartyLogin flow. Both paths end in onLoginSucceed. It opens the home page directly, or
 * first opens RenameActivity when the account needs a name. RenameActivity then posts an
 * AccountEvent, which onEvent receives to continue to the home page. The screen registers with the
 * event bus in onCreate and unregisters in onDestroy. The optional "action" and "id" extras are
 * forwarded to whichever home page opens.
 */
package com.dorvetro.ushow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.event.AccountEvent;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.ThirdPartyLoginActivity;
import com.dorvetro.ushow.ui.stylist.StylistHomeActivity;
import com.dorvetro.ushow.ui.user.UserHomeActivity;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.dorvetro.ushow.util.L;
import com.dorvetro.ushow.util.ShareUtil;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Click;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.util.CommonUtil;

import java.util.HashMap;

@Layout(R.layout.activity_login)
public class LoginActivity extends ThirdPartyLoginActivity {

    /**
     * Maps the ShareSDK platform name to the numeric login type sent to the server: Wechat is 2
     * and Sina Weibo is 3.
     */
    private final HashMap<String, Integer> LOGIN_TYPE = new HashMap<String, Integer>() {{
        put(Wechat.NAME, 2);
        put(SinaWeibo.NAME, 3);
    }};

    @ViewById(R.id.edit_phone)
    private EditText mPhoneEdit;
    @ViewById(R.id.edit_verify_code)
    private EditText mVerifyCodeEdit;
    @ViewById(R.id.get_verify_code)
    private TextView mTvGetVirfyCode;

    /**
     * Both stay -1 unless the launching intent supplied them; they are forwarded only when both
     * are set.
     */
    private int mAction = -1;
    private int mColId = -1;
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareUtil.init(this);
        mAction = getIntent().getIntExtra("action", -1);
        mColId = getIntent().getIntExtra("id", -1);
        EventBusUtils.register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the running instance gets a new intent, its extras replace the old ones, so
        // forwarding uses the latest values.
        mAction = intent.getIntExtra("action", -1);
        mColId = intent.getIntExtra("id", -1);
    }

    @Click(R.id.login_weibo)
    public void loginOnWeibo(View v) {
        thirdPartyLogin(SinaWeibo.NAME);
    }

    @Click(R.id.login_weixin)
    public void loginOnWeiXin(View v) {
        thirdPartyLogin(Wechat.NAME);
    }

    @Click(R.id.get_verify_code)
    public void getVerifyCode(View view) {
        CommonUtil.hideInputMethod(this, view);
        String phone = mPhoneEdit.getText().toString().trim();
        // The phone number must be non-empty and pass CommonUtil.isMobile before any request is
        // made.
        if(!TextUtils.isEmpty(phone) && CommonUtil.isMobile(phone)) {
            mTvGetVirfyCode.setText("发送中");
            // The button is disabled while sending so repeated taps cannot send twice; onError
            // re-enables it and restores its label.
            mTvGetVirfyCode.setEnabled(false);
            mRequest = ServerApi.sendVerifyCode(phone, new OnResponseListener<String>() {
                @Override
                public void onSucceed(String entity) {
                    mTvGetVirfyCode.setEnabled(false);
                    Toast.makeText(LoginActivity.this, "验证码已发送至您的手机，请查收", Toast.LENGTH_SHORT).show();
                    startCountdown();
                }

                @Override
                public void onError(ServerError error) {
                    mTvGetVirfyCode.setText("获取验证码");
                    mTvGetVirfyCode.setEnabled(true);
                    Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else {
            Toast.makeText(LoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    private void startCountdown() {
        // Runs for 60 s with a tick every second; the label shows whole seconds left, for example
        // 59000 ms gives "59秒后重发". The button stays disabled until onFinish.
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvGetVirfyCode.setText((millisUntilFinished / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                mTvGetVirfyCode.setText("获取验证码");
                mTvGetVirfyCode.setEnabled(true);
            }
        };
        mCountDownTimer.start();
    }

    public void onMobileLogin(View view) {
        final String phone = mPhoneEdit.getText().toString().trim();
        // Only emptiness is checked here; the number's format is not validated on this path.
        if(TextUtils.isEmpty(phone)) {
            Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
        }
        else {
            final String code = mVerifyCodeEdit.getText().toString().trim();
            if(TextUtils.isEmpty(code)) {
                Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
            }
            else {
                showLoadingPage();
                mRequest = ServerApi.mobileLogin(phone, code, new OnResponseListener<Account>() {
                    @Override
                    public void onSucceed(Account entity) {
                        closeLoadPage();
                        onLoginSucceed(entity);
                    }

                    @Override
                    public void onError(ServerError error) {
                        closeLoadPage();
                        Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    protected void onThirdPartyLoginComplete(String openId, String name, String pic, String type) {
        L.i("onThirdPartyLoginComplete !!" + "[openId] : " + openId + " [name] : " + name
                + " [pic] : " + pic + " [type] : " + type);
        // The platform name is translated through LOGIN_TYPE, so type is expected to be
        // Wechat.NAME or SinaWeibo.NAME.
        mRequest = ServerApi.userLogin(openId, name, pic, LOGIN_TYPE.get(type), new OnResponseListener<Account>() {
            @Override
            public void onSucceed(Account entity) {
                closeLoadPage();
                onLoginSucceed(entity);
            }

            @Override
            public void onError(ServerError error) {
                closeLoadPage();
                Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onLoginSucceed(Account entity) {
        // An account flagged by needRename goes through RenameActivity first; that screen's
        // AccountEvent brings control back to startHomePage.
        if(entity.needRename() == false) {
            startHomePage(entity);
        }
        else {
            RenameActivity.start(this, entity);
        }
    }

    public void startHomePage(Account user) {
        // The user is stored before the home page starts, so that screen finds a logged-in user.
        ConfigUtil.setCurrentUser(this, user);
        Intent intent;
        // Stylist accounts open the stylist home page; all others open the user home page.
        if(user.isStylist()) {
            intent = new Intent(this, StylistHomeActivity.class);
        }
        else {
            intent = new Intent(this, UserHomeActivity.class);
        }
        if(mColId != -1 && mAction != -1) {
            intent.putExtra("action", mAction);
            intent.putExtra("id", mColId);
        }
        startActivity(intent);
        // Finishing keeps the back button from returning to the login screen after login.
        finish();
    }

    /**
     * Handles the AccountEvent posted by RenameActivity after a successful rename; an event
     * without an account is ignored.
     */
    public void onEvent(AccountEvent event) {
        if(event.account != null) {
            startHomePage(event.account);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Cancelling stops ticks from updating the button after the screen is destroyed.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
    }
}
