/*
 * Fragment counterpart of LoadPageActivity: the LoadingView overlay is attached inside the
 * fragment's own view rather than the window. Page start and end are reported under the class's
 * simple name. The lazy view and attach flag work the same way, and isErrorShowing lets subclasses
 * check for a visible error. onDestroyView detaches the overlay and cancels the pending request
 * held in mRequest.
 */
package com.dorvetro.ushow.ui.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.dorvetro.ushow.util.StatisticalUtil;
import com.dorvetro.ushow.view.LoadingView;
import com.library.framework.ui.AIFragment;

/**
 * 这个是AIFragment的子类，处理了加载页面的显示; <BR>
 *
 */
public class LoadPageFragment extends AIFragment{
    private LoadingView mLoadingView;
    protected Request mRequest;
    private boolean isLoadPageAttached;

    private int mLoadPageContainerId =  -1;

    protected void setLoadPageContainerId(int containerId) {
        mLoadPageContainerId = containerId;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticalUtil.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticalUtil.onPageEnd(getClass().getSimpleName());
    }

    private LoadingView getLoadingView() {
        if (mLoadingView == null) {
            // getActivity() supplies the context, so the first show call must happen while the
            // fragment is attached to an activity.
            mLoadingView = new LoadingView(getActivity());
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

    protected void onReload() {

    }

    protected void showLoadingPage() {
        getLoadingView().showLoading();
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
        // A set container id is looked up in this fragment's own view, since the tabs of a home
        // screen use the same id. getView() is null when the fragment has no view, and then
        // nothing is attached.
        if (mLoadPageContainerId != -1) parent = getView() == null ? null : (ViewGroup)getView().findViewById(mLoadPageContainerId);
        else parent = (ViewGroup)getView();
        // With no view, or no matching container, nothing is attached and the method returns
        // false.
        if (parent != null) {
            int index = -1;
            // In a LinearLayout the overlay goes in at index 0; any other parent appends it on top
            // of its children.
            if (parent instanceof LinearLayout) index = 0;
            parent.addView(mLoadingView, index, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT));
            isLoadPageAttached = true;
        }
        return parent != null;
    }

    private void removeLoadView() {
        // The flag is cleared only after a real detach, so a view without a parent leaves the
        // state unchanged.
        if (isLoadPageAttached) {
            ViewGroup parent = (ViewGroup)mLoadingView.getParent();
            if (parent != null) {
                parent.removeView(mLoadingView);
                isLoadPageAttached = false;
            }
        }
    }

    /**
     * This is true only while an attached overlay is in its error state; a closed overlay reports
     * false even if its last state was an error.
     */
    protected boolean isErrorShowing() {
        return mLoadingView != null && isLoadPageAttached && mLoadingView.isError();
    }

    @Override
    public void onDestroyView() {
        // The LoadingView outlives the fragment's view, and a view that still has a parent cannot
        // be added to another. Detaching it here lets a recreated view host it again.
        closeLoadPage();
        if (mRequest != null) {
            mRequest.cancel();
        }
        super.onDestroyView();
    }
}
