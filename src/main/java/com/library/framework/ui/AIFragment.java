/*
 * Fragment base that inflates its @Layout once, binds annotated fields and click methods with
 * ViewInitializer, and calls onViewInitalized. The view is cached in mContentView and returned
 * again when the fragment's view is recreated, so injection and the hook run only on the first
 * onCreateView.
 */
package com.library.framework.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.library.framework.ui.annotation.Layout;

/**
 * Fragment
 */

public class AIFragment extends Fragment implements AutoInitializ {

    protected View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached view is returned with its earlier state, and that call's
        // savedInstanceState never reaches the hook.
        if (mContentView == null) {
            mContentView = initContentView(inflater);
            // mContentView must be assigned first, because getContainer returns it for the id
            // lookups.
            new ViewInitializer().init(this);
            onViewInitalized(savedInstanceState);
        }
        return mContentView;
    }

    protected void onViewInitalized(Bundle savedInstanceState) {

    }

    private View initContentView(LayoutInflater inflater) {
        View view = null;
        Layout layoutAnnotation = this.getClass().getAnnotation(Layout.class);
        if (layoutAnnotation != null) {
            int layout = layoutAnnotation.value();
            view = inflater.inflate(layout, null);
        }
        return view;
    }

    @Override
    public View getContainer() {
        // Null until onCreateView has inflated a @Layout.
        return mContentView;
    }
}
