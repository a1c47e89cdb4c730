/*
 * A ListView that is its own scroll listener. When the last row comes into view it calls the
 * load-more callback once. The loading flag blocks further calls until the owner reports
 * completion through onLoadComplete or either of its two aliases.
 */
package com.obvatix.kszs2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滚动到底部时加载更多的ListView
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private OnLoadMoreListener loadMoreListener;
	private boolean loading = false;

	public LoadMoreListView(Context context) {
		super(context);
		// Each constructor registers this class as the scroll listener; setting another listener
		// later would stop load-more detection.
		setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the visible rows reach the end: with 10 rows, first visible 7 and 3 visible,
		// 7 + 3 == 10 triggers. An empty list never does.
		if (loadMoreListener != null && !loading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount == totalItemCount) {
			// The flag is set before the callback, so a listener that calls onLoadComplete inside
			// onLoadMore leaves it false afterwards.
			loading = true;
			loadMoreListener.onLoadMore();
		}
	}

	/**
	 * 加载结束，可再次加载更多
	 */
	public void onLoadComplete() {
		loading = false;
	}

	public void onLoadMoreComplete() {
		onLoadComplete();
	}

	public void finishLoading() {
		onLoadComplete();
	}

	/**
	 * 加载更多监听
	 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
