/*
 * Base activity that overlays a LoadingView showing a loading or error state, reports page start
 * and end to StatisticalUtil on resume and pause, and cancels the request in mRequest on destroy.
 * The LoadingView is created lazily and attached once. isLoadPageAttached records that state, so
 * repeated show calls only switch the view's state. Its reload button closes the overlay and then
 * calls onReload, which subclasses override.
 */
package com.dorvetro.ushow.ui.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.dorvetro.ushow.util.StatisticalUtil;
import com.dorvetro.ushow.view.LoadingView;
import com.library.framework.ui.AIActivity;

public class LoadPageActivity extends AIActivity {
    private LoadingView mLoadingView;
    protected Request mRequest;
    private boolean isLoadPageAttached;

    /**
     * -1 means no container was set, so the overlay covers the window's decor view.
     */
    private int mLoadPageContainerId = -1;

    /**
     * This must be set before a show call to take effect, because the parent is looked up only
     * while attaching.
     */
    protected void setLoadPageContainerId(int containerId) {
        mLoadPageContainerId = containerId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticalUtil.onPageStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticalUtil.onPageEnd(this);
    }

    private LoadingView getLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(this);
            mLoadingView.setReloadClickListtener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeLoadPage();
                    onReload();
                }
            });
        }
        return mLoadingView;
    }

    protected void showLoadingPage() {
        getLoadingView().showLoading();
        // Both show methods first obtain the view through getLoadingView, so mLoadingView is
        // non-null by the time displayLoadView adds it.
        if (!isLoadPageAttached) displayLoadView();
    }

    protected void showErrorPage() {
        showErrorPage(null);
    }

    protected void showErrorPage(String error) {
        getLoadingView().showError(error);
        if (!isLoadPageAttached) displayLoadView();
    }

    protected void closeLoadPage() {
        removeLoadView();
    }

    private boolean displayLoadView() {
        ViewGroup parent = null;
        if (mLoadPageContainerId != -1) parent = (ViewGroup)findViewById(mLoadPageContainerId);
        else parent = (ViewGroup)getWindow().getDecorView();
        // If the container id is not found, nothing is attached and the flag stays false, so the
        // next show call tries again.
        if (parent != null) {
            int index = -1;
            // In a LinearLayout the overlay is inserted first; otherwise index -1 appends it above
            // the existing children. RadioGroup.LayoutParams extends LinearLayout.LayoutParams and
            // fills the parent in both directions.
            if (parent instanceof LinearLayout) index = 0;
            parent.addView(mLoadingView, index, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT));
            isLoadPageAttached = true;
        }
        return parent != null;
    }

    private void removeLoadView() {
        // The flag is cleared only when the view is actually detached from a parent.
        if (isLoadPageAttached) {
            ViewGroup parent = (ViewGroup)mLoadingView.getParent();
            if (parent != null) {
                parent.removeView(mLoadingView);
                isLoadPageAttached = false;
            }
        }
    }

    /**
     * Does nothing by default; it runs after the overlay is closed from the reload button.
     */
    protected void onReload() {

    }

    @Override
    protected void onDestroy() {
        if (mRequest != null) mRequest.cancel();

        super.onDestroy();
    }
}
