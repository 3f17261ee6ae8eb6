package com.library.framework.ui;

import android.view.View;

/**
 * 支持注解的类（Activity、Fragment、View、ViewHolder）
 */

public interface AutoInitializ {

    /**
     * 如果是Activity则返回 DecorView
     * 如果是View则返回 this
     * 如果是Fragment返回 布局View对象
     * 如果是ViewHolder返回 itemView
     */
    View getContainer();

}
