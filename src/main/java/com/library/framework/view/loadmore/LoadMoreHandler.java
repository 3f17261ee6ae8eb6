package com.library.framework.view.loadmore;

/**
 * Implement this to fetch the next batch when a container asks for more.
 */
public interface LoadMoreHandler {

    /**
     * 加载更多回调事件
     *
     * @param container 触发加载更多的容器
     */
    void onLoadMore(LoadMoreContainer container);

}
