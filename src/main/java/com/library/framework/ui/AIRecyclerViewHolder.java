/*
 * RecyclerView holder that binds annotated fields and click methods on its item view as soon as it
 * is constructed, then calls onViewInitalized.
 */
package com.library.framework.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView.ViewHolder
 */

public class AIRecyclerViewHolder extends RecyclerView.ViewHolder implements AutoInitializ {

    public AIRecyclerViewHolder(View itemView) {
        super(itemView);
        new ViewInitializer().init(this);
        onViewInitalized();
    }

    /**
     * Runs within the constructor, before subclass field initializers take effect.
     */
    protected void onViewInitalized() {

    }

    @Override
    public View getContainer() {
        return itemView;
    }
}
