/*
 * Holder not tied to RecyclerView that inflates its @Layout without a parent and keeps it as
 * itemView. It then binds annotated fields and click methods to that view through ViewInitializer
 * before calling onViewInitalized.
 */
package com.library.framework.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.library.framework.ui.annotation.Layout;

/**
 * 支持注解的ViewHolder
 */

public class AIViewHolder implements AutoInitializ {

    protected View itemView;

    public AIViewHolder(Context context) {
        super();
        // Must be set before init, because getContainer returns it for the id lookups.
        itemView = initContentLayout(context);
        init();
    }

    protected void onViewInitalized() {
    }

    private void init() {
        new ViewInitializer().init(this);
        onViewInitalized();
    }

    private View initContentLayout(Context context) {
        View view = null;
        Layout layoutAnnotation = this.getClass().getAnnotation(Layout.class);
        if (layoutAnnotation != null) {
            int layout = layoutAnnotation.value();
            // Inflated detached, so the caller attaches getView() to a parent itself.
            view = LayoutInflater.from(context).inflate(layout, null);
        }
        return view;
    }

    public View getView() {
        return itemView;
    }

    @Override
    public View getContainer() {
        return itemView;
    }

}
