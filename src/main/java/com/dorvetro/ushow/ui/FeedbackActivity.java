/*
 * Feedback screen that sends the trimmed text of one field through ServerApi.feedback for the
 * logged-in user. The screen closes on success and shows the server's message on failure.
 */
package com.dorvetro.ushow.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.LoadPageActivity;
import com.dorvetro.ushow.util.ConfigUtil;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Layout;
import com.library.framework.ui.annotation.ViewById;
import com.library.framework.util.CommonUtil;

@Layout(R.layout.activity_feedback)
public class FeedbackActivity extends LoadPageActivity{

    @ViewById(R.id.edit_text)
    private EditText mEditText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    public void send(View view) {
        String content = mEditText.getText().toString().trim();
        // Text that is empty after trimming is refused and the field is focused, so no request is
        // made.
        if(TextUtils.isEmpty(content)) {
            mEditText.requestFocus();
            Toast.makeText(this, R.string.toast_feedback_empty, Toast.LENGTH_SHORT).show();
        }
        else {
            CommonUtil.hideInputMethod(this, mEditText);
            // The loading page is shown before the login check, so the not-logged-in branch must
            // close it again.
            showLoadingPage();
            if(!ConfigUtil.isUserLogin(this)) {
                closeLoadPage();
                Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
            }
            else {
                mRequest = ServerApi.feedback(ConfigUtil.getCurrentUserId(this), content, new OnResponseListener<String>() {
                    @Override
                    public void onSucceed(String entity) {
                        closeLoadPage();
                        Toast.makeText(FeedbackActivity.this, R.string.toast_feedback_succee, Toast.LENGTH_SHORT).show();
                        // The screen finishes only on success; on error the user stays with the
                        // typed text kept.
                        finish();
                    }

                    @Override
                    public void onError(ServerError error) {
                        closeLoadPage();
                        Toast.makeText(FeedbackActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
