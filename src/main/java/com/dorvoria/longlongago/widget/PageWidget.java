/*
 * Shows one adapter view at a time and changes page on horizontal swipes. The page index is a
 * static field shared by every instance and read by the adapter, and setAdapter resets it to 0.
 * onInterceptTouchEvent takes a gesture away from child views once horizontal movement passes the
 * touch slop, and the page turns when the finger lifts in onTouchEvent.
 */
package com.dorvoria.longlongago.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * 作品查看页（LibraryCheckActivity2）的翻页控件：显示适配器给出的当前页（currentPosition），
 * 向左滑到下一页，向右滑到上一页。
 */
public class PageWidget extends FrameLayout {

	/** 当前显示的页；适配器的 getView 从这里读。 */
	public static int currentPosition = 0;

	private BaseAdapter adapter;
	private View pageView;
	/**
	 * Device-scaled distance a move must exceed before it counts as a swipe.
	 */
	private final int touchSlop;
	private float downX;
	private float downY;

	public PageWidget(Context context) {
		this(context, null);
	}

	public PageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置适配器，从第一页开始显示。
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		currentPosition = 0;
		pageView = null;
		refreshAdapter();
	}

	/**
	 * 重新绑定当前页。
	 */
	public void refreshAdapter() {
		if (adapter == null || adapter.getCount() == 0) {
			removeAllViews();
			pageView = null;
			return;
		}
		// The current view is passed back for reuse; it is re-added only when the adapter returns
		// a different view or the view is no longer attached here.
		View view = adapter.getView(currentPosition, pageView, this);
		if (view != pageView || view.getParent() != this) {
			removeAllViews();
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		pageView = view;
	}

	/**
	 * 翻到下一页；已是最后一页时不动。
	 */
	public void nextPage() {
		// With 3 pages the positions run 0 to 2 and a call at 2 does nothing; an empty adapter
		// gives a limit of -1, so nothing moves.
		if (adapter != null && currentPosition < adapter.getCount() - 1) {
			currentPosition++;
			refreshAdapter();
		}
	}

	/**
	 * 翻到上一页；已是第一页时不动。
	 */
	public void prePage() {
		if (adapter != null && currentPosition > 0) {
			currentPosition--;
			refreshAdapter();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// 横向滑动由本控件接手，页里的按钮收不到这次点击。
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Claiming the down event keeps the following moves and the up event coming here when
			// no child took them.
			return true;
		case MotionEvent.ACTION_UP:
			// When the gesture was intercepted from a child, downX and downY are the values
			// recorded in onInterceptTouchEvent. A down at x=300 and an up at x=100 give dx=-200,
			// a left swipe, so nextPage runs; short or mostly vertical moves turn no page.
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				if (dx < 0) {
					nextPage();
				} else {
					prePage();
				}
			}
			return true;
		}
		return true;
	}
}
