/*
 * CardView base that inflates its @Layout into itself during construction. It then binds annotated
 * fields and click methods through ViewInitializer and calls the onViewInitalized hook. All three
 * constructors run this same sequence.
 */
package com.library.framework.ui;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.library.framework.ui.annotation.Layout;

/**
 * CardView
 */

public class AICardView extends CardView implements AutoInitializ {

    public AICardView(Context context) {
        super(context);
        initView(context);
    }

    public AICardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AICardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        // Injection searches this card's own children, so they have to exist first.
        initContentLayout(context);// 必须先加载布局，否则@ViewById字段无法找到对应的View
        new ViewInitializer().init(this);
        onViewInitalized();
    }

    private View initContentLayout(Context context) {
        View view = null;
        Layout layoutAnnotation = this.getClass().getAnnotation(Layout.class);
        if (layoutAnnotation != null) {
            int layout = layoutAnnotation.value();
            // With this card as root, the layout's views become children of the card itself.
            view = LayoutInflater.from(context).inflate(layout, this);
        }
        return view;
    }

    @Override
    public View getContainer() {
        return this;
    }
}
