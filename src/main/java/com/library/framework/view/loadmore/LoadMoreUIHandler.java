package com.library.framework.view.loadmore;

/**
 * Receives each load-more state change of a container (waiting, loading, finished) so the
 * indicator view can update.
 */
public interface LoadMoreUIHandler {

    /**
     * 当前处于开始加载状态
     *
     * @param container 加载更多的容器
     */
    void onLoading(LoadMoreContainer container);

    /**
     * 当前处于加载结束状态
     *
     * @param container 加载更多的容器
     */
    void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore);

    /**
     * 等待加载更多
     *
     * @param container 加载更多的容器
     */
    public void onWaitToLoadMore(LoadMoreContainer container);

}
