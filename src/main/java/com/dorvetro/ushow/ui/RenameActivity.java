/*
 * Asks the user to set a nickname after login. It receives an Account through the "bean" extra and
 * pre-fills its name. The new name is sent through ServerApi.setUserName. On success the Account
 * is updated and an AccountEvent is posted, which LoginActivity handles to continue to the home
 * page, and the screen closes.
 */
package com.dorvetro.ushow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.event.AccountEvent;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.LoadPageActivity;
import com.dorvetro.ushow.util.EventBusUtils;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Click;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.util.CommonUtil;

@Layout(R.layout.activity_rename)
public class RenameActivity extends LoadPageActivity{

    @ViewById(R.id.edit_text)
    private EditText mEditText;

    /**
     * Account from the "bean" extra; when it is null, the confirm action only shows a user error
     * and sends nothing.
     */
    private Account mUserInfo;

    public static void start(Context context, Account user) {
        Intent intent = new Intent(context, RenameActivity.class);
        intent.putExtra("bean", user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfo = (Account) getIntent().getSerializableExtra("bean");
        if(mUserInfo != null) {
            mEditText.setText(mUserInfo.name);
        }
    }

    @Click(R.id.btn_confirm)
    public void setNickname(View view) {
        CommonUtil.hideInputMethod(this, mEditText);
        if(mUserInfo == null) {
            Toast.makeText(RenameActivity.this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
        }
        else {
            final String newName = mEditText.getText().toString().trim();
            // A name that is empty after trimming is rejected and the field gets focus.
            if(TextUtils.isEmpty(newName)) {
                Toast.makeText(RenameActivity.this, R.string.toast_nickname_is_empty, Toast.LENGTH_SHORT).show();
                mEditText.requestFocus();
            }
            else {
                showLoadingPage();
                mRequest = ServerApi.setUserName(mUserInfo.id, newName, new OnResponseListener<String>() {
                    @Override
                    public void onSucceed(String entity) {
                        closeLoadPage();
                        // The local name changes only after the server confirms, so the event
                        // carries the saved name.
                        mUserInfo.name = newName;
                        // The event is posted before finish so that LoginActivity, still
                        // registered, can open the home page with the updated account.
                        EventBusUtils.post(new AccountEvent(mUserInfo));
                        finish();
                    }

                    @Override
                    public void onError(ServerError error) {
                        closeLoadPage();
                        Toast.makeText(RenameActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }


}
