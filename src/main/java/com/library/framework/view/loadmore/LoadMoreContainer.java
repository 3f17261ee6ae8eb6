/*
 * Declares no members and serves as the container type passed to load-more callbacks.
 */
package com.library.framework.view.loadmore;

public interface LoadMoreContainer {

}
