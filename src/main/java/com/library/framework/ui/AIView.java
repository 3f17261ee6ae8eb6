/*
 * FrameLayout base for custom views that inflates its @Layout into itself during construction. It
 * then binds annotated fields and click methods through ViewInitializer and calls
 * onViewInitalized. All three constructors run this same sequence.
 */
package com.library.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.library.framework.ui.annotation.Layout;

/**
 * 自定义View基类
 */

public class AIView extends FrameLayout implements AutoInitializ {

    public AIView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public AIView(Context context) {
        super(context);
        initView(context);
    }

    public AIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Runs inside the superclass constructor, before subclass field initializers. A subclass field
     * with an explicit initializer is therefore assigned afterwards and replaces whatever was
     * injected.
     */
    protected void onViewInitalized() {

    }

    private void initView(Context context) {
        // Injection searches this view's own children, so they have to exist first.
        initContentLayout(context);// 必须先加载布局，否则@ViewById字段无法找到对应的View
        new ViewInitializer().init(this);
        onViewInitalized();
    }

    private View initContentLayout(Context context) {
        View view = null;
        Layout layoutAnnotation = this.getClass().getAnnotation(Layout.class);
        if (layoutAnnotation != null) {
            int layout = layoutAnnotation.value();
            // With this view as root, the layout's views become children of this FrameLayout.
            view = LayoutInflater.from(context).inflate(layout, this);
        }
        return view;
    }

    @Override
    public View getContainer() {
        return this;
    }
}
