/*
 * Activity base that inflates the layout named by the subclass's @Layout annotation. After every
 * setContentView variant, it runs ViewInitializer, which fills annotated view fields and wires
 * click methods by searching the window's decor view.
 */
package com.library.framework.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.library.framework.ui.annotation.Layout;

/**
 * Activity
 */

public class AIActivity extends FragmentActivity implements AutoInitializ {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means no @Layout is present; the subclass must then call setContentView itself, and
        // that call still triggers injection.
        int layout = getContentLayout();
        if (layout != -1) {
            setContentView(layout);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Must come after super.setContentView, so the views exist when findViewById runs.
        new ViewInitializer().init(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        new ViewInitializer().init(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        new ViewInitializer().init(this);
    }

    private int getContentLayout() {
        Layout layout = this.getClass().getAnnotation(Layout.class);
        return layout != null ? layout.value() : -1;
    }

    @Override
    public View getContainer() {
        // The decor view holds the whole window, so ids are searched in both the content and the
        // window decoration.
        return getWindow().getDecorView();
    }

}
