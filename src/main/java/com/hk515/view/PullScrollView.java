package com.hk515.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A ScrollView with a pull-to-refresh header above its body and a load-more footer below it.
 * The header sits at the top of the content and is scrolled out of sight; dragging the content
 * down until the header shows in full and letting go calls OnPullListener.refresh(). Dragging
 * past the bottom calls OnPullListener.loadMore() while loading more is allowed.
 */
public class PullScrollView extends ScrollView {

	public interface OnPullListener {
		void refresh();

		void loadMore();
	}

	/** The load-more footer below the body. */
	public class FooterView extends TextView {
		public FooterView(Context context) {
			super(context);
		}

		/** Shows the footer as loading. */
		public void show() {
			setText("正在加载…");
			setVisibility(View.VISIBLE);
		}

		/** Hides the footer. */
		public void hide() {
			setVisibility(View.GONE);
		}
	}

	private static final int HEADER_HEIGHT = 90;

	public FooterView footerView;
	private TextView headerView;
	private LinearLayout bodyLayout;
	private OnPullListener onPullListener;
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean canLoadMore = true;
	private boolean headerHidden = false;

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setVerticalFadingEdgeEnabled(false);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);

		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextColor(Color.GRAY);
		headerView.setText("下拉刷新");
		content.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEADER_HEIGHT));

		bodyLayout = new LinearLayout(context);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		content.addView(bodyLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		footerView = new FooterView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setTextColor(Color.GRAY);
		footerView.setPadding(0, 20, 0, 20);
		footerView.hide();
		content.addView(footerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Puts the body into the scroll view; adding the same body again keeps it once. */
	public void addBodyView(LinearLayout body) {
		if (body.getParent() == bodyLayout) {
			return;
		}
		if (body.getParent() != null) {
			((ViewGroup) body.getParent()).removeView(body);
		}
		bodyLayout.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnPullListener(OnPullListener listener) {
		onPullListener = listener;
	}

	/** Ends a refresh: the header goes back out of sight. */
	public void setheaderViewReset() {
		refreshing = false;
		headerView.setText("下拉刷新");
		smoothScrollTo(0, HEADER_HEIGHT);
	}

	/** Ends a load with more to come: loading more stays allowed. */
	public void setfooterViewReset() {
		loading = false;
		canLoadMore = true;
		footerView.setText("上拉加载更多");
		footerView.setVisibility(View.VISIBLE);
	}

	/** Ends a load with nothing more to come: the footer goes and loading more stops. */
	public void setfooterViewGone() {
		loading = false;
		canLoadMore = false;
		footerView.hide();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The body is at least as tall as the view, so the header can always scroll out of sight.
		if (bodyLayout.getMinimumHeight() != h) {
			final int height = h;
			post(new Runnable() {
				@Override
				public void run() {
					bodyLayout.setMinimumHeight(height);
				}
			});
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The first time the content is tall enough, the header starts out of sight.
		View content = getChildAt(0);
		if (!headerHidden && content != null && content.getHeight() >= getHeight() + HEADER_HEIGHT) {
			headerHidden = true;
			scrollTo(0, HEADER_HEIGHT);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!refreshing) {
			headerView.setText(t <= 0 ? "松开刷新" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int scrollY = getScrollY();
			if (scrollY <= 0 && !refreshing && onPullListener != null) {
				refreshing = true;
				headerView.setText("正在刷新…");
				onPullListener.refresh();
			} else if (scrollY > 0 && scrollY < HEADER_HEIGHT && !refreshing) {
				smoothScrollTo(0, HEADER_HEIGHT);
			} else if (isAtBottom() && canLoadMore && !loading && onPullListener != null) {
				loading = true;
				footerView.show();
				onPullListener.loadMore();
			}
		}
		return handled;
	}

	private boolean isAtBottom() {
		View content = getChildAt(0);
		return content != null && getScrollY() + getHeight() >= content.getHeight();
	}
}
