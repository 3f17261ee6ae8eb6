/*
 * Lets the user choose between two kinds of post: a request to a stylist, which first needs a
 * server check for the current user to pass, or a multi-option selection post, which opens at
 * once. Either path opens the next screen and then closes this one, so going back skips this
 * chooser.
 */
package com.dorvetro.ushow.ui.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.base.LoadPageActivity;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.view.CustomDialog;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ResultCode;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Layout;

@Layout(R.layout.activity_select_post_type)
public class PostSelectActivity extends LoadPageActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, PostSelectActivity.class));
    }

    public void onPostStylist(View v) {
        startPostCollocation();
    }

    public void onPostSelection(View v) {
        Intent intent = new Intent(this, RequestSelectionActivity.class);
        startActivity(intent);
        finish();
    }

    private void startPostCollocation() {
        // Drops the check still pending from an earlier tap before starting a new one, so repeated
        // taps do not stack checks.
        if (mRequest != null) {
            mRequest.cancel();
        }
        mRequest = ServerApi.checkPost(ConfigUtil.getCurrentUserId(this), new OnResponseListener<String>() {
            @Override
            public void onSucceed(String entity) {
                // Only a successful check opens the stylist request screen.
                RequsetCollocationActivity.start(PostSelectActivity.this);
                finish();
            }

            @Override
            public void onError(ServerError error) {
                // Only a failure whose result code matches ResultCode.ERROR shows the server
                // message in a one-button dialog; failures with any other code show nothing here.
                if (error.getResultCode().code == ResultCode.ERROR.code) {
                    CustomDialog dialog = new CustomDialog(PostSelectActivity.this);
                    dialog.setMessage(error.getMessage());
                    dialog.setPositiveButton(R.string.confirm, null);
                    dialog.show();
                }
            }
        });
    }
}
