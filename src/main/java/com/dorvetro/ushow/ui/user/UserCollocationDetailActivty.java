/*
 * Shows one collocation's detail to the signed-in user and drives the owner's follow-up flow from
 * that record's status. getDetailData loads the record. Its success callback stores the record in
 * mCollocation, then rebuilds the title, delete icon, owner card, adapter and bottom buttons. The
 * later actions (evaluate, ask for guidance, vote, delete) read that shared field and mColId, so
 * they expect a load to have succeeded first. The evaluation popup is built once in onCreate and
 * reused; a score sends an evaluation, and cancelling asks for more guidance. A comment refresh
 * event and pull-to-refresh reload in place, while a vote reloads with the loading page.
 */
package com.dorvetro.ushow.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dorvetro.ushow.R;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.bean.CollocationDetail;
import com.dorvetro.ushow.event.CollocationRefreshEvent;
import com.dorvetro.ushow.event.CommentRefreshEvent;
import com.dorvetro.ushow.server.ServerApi;
import com.dorvetro.ushow.ui.CommentActivity;
import com.dorvetro.ushow.ui.base.BaseCollocationDetailActivty;
import com.dorvetro.ushow.util.ConfigUtil;
import com.dorvetro.ushow.util.EventBusUtils;
import com.dorvetro.ushow.util.L;
import com.dorvetro.ushow.view.CustomDialog;
import com.dorvetro.ushow.view.EvaluateWindow;
import com.dorvetro.ushow.view.OptionsSelectDialog;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ServerError;
import com.library.framework.ui.annotation.Layout;

@Layout(R.layout.activity_collocation_detail)
public class UserCollocationDetailActivty extends BaseCollocationDetailActivty {

    /**
     * Score picker view hosted inside mPopupWindow; its listener is set once in
     * initEvaluateWindow.
     */
    private EvaluateWindow mEvaluateWindow;
    private PopupWindow mPopupWindow;


    /**
     * The id travels under the "id" extra, which onCreate and onNewIntent read back.
     */
    public static void start(Context context, int colId) {
        Intent intent = new Intent(context, UserCollocationDetailActivty.class);
        intent.putExtra("id", colId);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Falls back to -1 when the intent carries no id.
        int colId = intent.getIntExtra("id", -1);
        L.i("tester", "onNewIntent " + mColId + "  : " + colId);
        // For the same collocation, reload with the loading page shown. For another id, open a
        // fresh instance and close this one, so this instance's mColId and loaded mCollocation are
        // not reused for a different record.
        if (colId == mColId) {
            getDetailData(false);
        } else {
            start(this, colId);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mColId must be set before getDetailData, which sends it in the request.
        mColId = getIntent().getIntExtra("id", -1);
        // The popup must exist before the first load, because a successful load can show it
        // straight away.
        initEvaluateWindow();
        getDetailData(false);
        // Registers for CommentRefreshEvent; the matching unregister is in onDestroy.
        EventBusUtils.register(this);
    }


    private void initEvaluateWindow() {

        mEvaluateWindow = new EvaluateWindow(this);
        mEvaluateWindow.setOnEvaluateListener(new EvaluateWindow.OnEvaluateListener() {
            @Override
            public void onEvaluate(int score) {
                // Both choices close the popup before sending a request. Cancelling is not a
                // no-op: it calls needGuide, which changes the record's status on the server.
                mPopupWindow.dismiss();
                evaluate(score);
            }

            @Override
            public void onCancel() {
                mPopupWindow.dismiss();
                needGuide();
            }
        });

        // The popup fills the whole window, so the EvaluateWindow view lays out its own visible
        // area.
        mPopupWindow = new PopupWindow(mEvaluateWindow, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(R.style.bottomPopAnimation);
        mPopupWindow.setOutsideTouchable(true);
        // On older platform versions a PopupWindow needs a background drawable before outside
        // touches and the back key can dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Arrives through the event bus and reloads with refresh=true, so the current content stays on
     * screen while the request runs.
     */
    public void onEvent(CommentRefreshEvent event) {
        getDetailData(true);
    }

    /**
     * With refresh=false (first load, reload, after a vote) the loading page shows and the bottom
     * bar hides until data arrives, and an error replaces the page with the error page. With
     * refresh=true the content stays, and an error only ends the pull-to-refresh and shows a
     * toast. Without a login no request is sent and only a toast appears.
     */
    @Override
    protected void getDetailData(final boolean refresh) {
        if (!ConfigUtil.isUserLogin(this)) {
            Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
        } else {
            if (!refresh) {
                showLoadingPage();
                mBottomLayout.setVisibility(View.GONE);
            }
            mRequest = ServerApi.getCollocationDetail(ConfigUtil.getCurrentUserId(this), mColId,
                    new OnResponseListener<CollocationDetail>() {
                        @Override
                        public void onSucceed(CollocationDetail entity) {
                            closeLoadPage();
                            // The title depends on colType: TYPE_COLLOCATION gets one text, and
                            // every other type gets the review text.
                            mTitleView.setTitle(entity.col.colType == Collocation.TYPE_COLLOCATION ? "搭配详情" : "点评详情");
                            // mCollocation has to be assigned before the helpers below, because
                            // setDelectButton and setCommentButton read it.
                            mCollocation = entity.col;
                            setLikeButtonStatus(entity.col.isLike());
                            setDelectButton();
                            setBottomButtonStatus(entity.col.colType);
                            setOwnerCard(entity.col);
                            mAdapter.setDetailData(entity);
                            // Passes the freshly loaded status; setCommentButton also reads
                            // colType, userId and the like state from mCollocation.
                            setCommentButton(entity.col.status);
                            mBottomLayout.setVisibility(View.VISIBLE);
                            mRecyclerView.loadComplete(false, false);
                            // When the adapter is empty the footer shows the empty-comment text;
                            // otherwise it shows the end-of-list text.
                            if (mAdapter.getItemCount() == 0) {
                                mRecyclerView.setLoadmoreText(getString(R.string.comment_empty));
                            } else {
                                mRecyclerView.setLoadmoreText("没有更多数据了");
                            }
                            // service finished for the owner: ask for an evaluation
                            if (entity.col.status == Collocation.STATE_STYLIST_CONFIRM &&
                                    ConfigUtil.getCurrentUserId(UserCollocationDetailActivty.this) == entity.col.userId) {
                                showEvaluateWindow();
                            }

                        }

                        @Override
                        public void onError(ServerError error) {
                            if (!refresh) {
                                showErrorPage(error.getMessage());
                            } else {
                                mRecyclerView.loadComplete(false, false);
                                Toast.makeText(UserCollocationDetailActivty.this,
                                        error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Only the owner gets the delete icon and its click handler. For anyone else the title bar is
     * left as it is.
     */
    private void setDelectButton() {
        if (ConfigUtil.getCurrentUserId(this) == mCollocation.userId) {
            mTitleView.setFunctionIcon(R.drawable.icon_delete);
            mTitleView.setFunctionOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delectCollocation();
                }
            });
        }
    }

    /**
     * Sends the chosen score. On success it marks the local record STATE_USER_CONFIRM without
     * reloading, so setCommentButton hides the feedback button and shows the normal bottom
     * buttons.
     */
    private void evaluate(int score) {
        if (!ConfigUtil.isUserLogin(this)) {
            Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
        } else {
            showLoadingPage();
            mRequest = ServerApi.evaluateCollocation(ConfigUtil.getCurrentUserId(this), mColId, score,
                    new OnResponseListener<String>() {
                        @Override
                        public void onSucceed(String entity) {
                            closeLoadPage();
                            Toast.makeText(UserCollocationDetailActivty.this,
                                    R.string.toast_evaluate_succee, Toast.LENGTH_SHORT).show();
                            mCollocation.status = Collocation.STATE_USER_CONFIRM;
                            setCommentButton(Collocation.STATE_USER_CONFIRM);
                        }

                        @Override
                        public void onError(ServerError error) {
                            closeLoadPage();
                            Toast.makeText(UserCollocationDetailActivty.this,
                                    error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Runs when the evaluation popup is cancelled. On success it moves the local status to
     * STATE_STYLIST_RESPONSE without reloading, so the feedback button offers posting a comment
     * again.
     */
    private void needGuide() {
        if (!ConfigUtil.isUserLogin(this)) {
            Toast.makeText(this, R.string.toast_user_error, Toast.LENGTH_SHORT).show();
        } else {
            showLoadingPage();
            mRequest = ServerApi.needGuide(ConfigUtil.getCurrentUserId(this), mColId,
                    new OnResponseListener<String>() {
                        @Override
                        public void onSucceed(String entity) {
                            closeLoadPage();
                            mCollocation.status = Collocation.STATE_STYLIST_RESPONSE;
                            setCommentButton(Collocation.STATE_STYLIST_RESPONSE);
                        }

                        @Override
                        public void onError(ServerError error) {
                            closeLoadPage();
                            Toast.makeText(UserCollocationDetailActivty.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Chooses between the single feedback button and the normal bottom buttons. Selection-type
     * records, user-confirmed records and viewers who are not the owner get the bottom buttons
     * with a like or unlike label. The owner of any other record gets the feedback button,
     * labelled by state. For example, STATE_WAIT_RESPONSE shows the button disabled with the
     * waiting text, and STATE_STYLIST_RESPONSE shows it enabled with the post-comment text.
     */
    private void setCommentButton(int state) {
        if (mCollocation.colType == Collocation.TYPE_SELECTION || state == Collocation.STATE_USER_CONFIRM ||
                ConfigUtil.getCurrentUserId(this) != mCollocation.userId) {
            mBtnFeedback.setVisibility(View.GONE);
            mBottomButtonLayout.setVisibility(View.VISIBLE);
            mBtnLikeText.setText(mCollocation.isLike() ? R.string.like_cancel : R.string.like);
        } else {
            mBtnFeedback.setVisibility(View.VISIBLE);
            mBottomButtonLayout.setVisibility(View.GONE);
            mBtnFeedback.setEnabled(state != Collocation.STATE_WAIT_RESPONSE);
            if (state == Collocation.STATE_WAIT_RESPONSE) {
                mBtnFeedback.setText(R.string.wait_response);
            } else if (state == Collocation.STATE_STYLIST_RESPONSE) {
                mBtnFeedback.setText(R.string.post_comment);
            } else if (state == Collocation.STATE_STYLIST_CONFIRM) {
                mBtnFeedback.setText(R.string.service_end);
                // Only the owner reaches this branch, so the end-of-service button stays enabled,
                // and tapping it reopens the evaluation popup through feedback.
                mBtnFeedback.setEnabled(ConfigUtil.getCurrentUserId(this) == mCollocation.userId);
            }
        }
    }

    private void showEvaluateWindow() {
        // The anchor view only supplies the window token. With NO_GRAVITY and 0,0 offsets the
        // full-screen popup covers the window from its top-left corner.
        mPopupWindow.showAtLocation(mBtnFeedback, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    protected void onReload() {
        getDetailData(false);
    }

    /**
     * Pull-to-refresh keeps the current content and reloads it quietly.
     */
    @Override
    protected void onRefreshStart() {
        getDetailData(true);
    }

    @Override
    protected void onLoadMoreStart() {

    }

    /**
     * Acts on the current mCollocation.status. STYLIST_RESPONSE opens the comment screen for this
     * collocation, passing 1 and null as given. STYLIST_CONFIRM reopens the evaluation popup. Any
     * other state does nothing.
     */
    @Override
    protected void feedback(View view) {
        int state = mCollocation.status;
        if (state == Collocation.STATE_STYLIST_RESPONSE) {
            CommentActivity.start(this, mColId, 1, null);
        } else if (state == Collocation.STATE_STYLIST_CONFIRM) {
            showEvaluateWindow();
        }
    }

    @Override
    protected void vote() {
        // The dialog offers one option per entry in selections and marks the user's current vote.
        // The picked index goes to requestVote.
        OptionsSelectDialog dialog = new OptionsSelectDialog(this);
        dialog.setSelection(mCollocation.selections.size(), mCollocation.vote);
        dialog.setOnSelectedListener(new OptionsSelectDialog.OnSelectedListener() {
            @Override
            public void onSelected(int index) {
                requestVote(index);
            }
        });
        dialog.show();
    }


    private void delectCollocation() {
        CustomDialog dialog = new CustomDialog(this);
        // The confirmation wording depends on colType, in the same way as the title.
        final String desc = "确定要删除这条搭配" + (mCollocation.colType == Collocation.TYPE_COLLOCATION ? "指导" : "评选") + "么？";
        dialog.setMessage(desc);
        // The negative button has no listener, so it only closes the dialog.
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.i_want_delect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requsetDelect();
            }
        });
        dialog.show();
    }

    /**
     * Deletes on the server. On success it posts CollocationRefreshEvent so screens listening on
     * the bus can reload, then closes this screen.
     */
    private void requsetDelect() {
        showLoadingPage();
        mRequest = ServerApi.delectCollocation(ConfigUtil.getCurrentUserId(this), mColId,
                new OnResponseListener<String>() {
                    @Override
                    public void onSucceed(String entity) {
                        closeLoadPage();
                        Toast.makeText(UserCollocationDetailActivty.this, "删除成功", Toast.LENGTH_SHORT).show();
                        EventBusUtils.post(new CollocationRefreshEvent());
                        finish();
                    }

                    @Override
                    public void onError(ServerError error) {
                        closeLoadPage();
                        Toast.makeText(UserCollocationDetailActivty.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * A successful vote triggers a full reload with the loading page, so the detail shows the
     * updated vote data.
     */
    private void requestVote(int index) {
        showLoadingPage();
        mRequest = ServerApi.setVote(ConfigUtil.getCurrentUserId(this), mColId, index,
                new OnResponseListener<String>() {
                    @Override
                    public void onSucceed(String entity) {
                        closeLoadPage();
                        Toast.makeText(UserCollocationDetailActivty.this, "投票成功", Toast.LENGTH_SHORT).show();
                        getDetailData(false);
                    }

                    @Override
                    public void onError(ServerError error) {
                        closeLoadPage();
                        Toast.makeText(UserCollocationDetailActivty.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, so no bus event reaches a destroyed
        // activity.
        EventBusUtils.unregister(this);
        super.onDestroy();
    }
}
