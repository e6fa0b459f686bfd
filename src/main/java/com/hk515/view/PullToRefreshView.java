/*
 * Wraps an inflated list and adds a header as its first child, hidden by a negative top margin
 * equal to its own height. Touches are taken over only on a downward move beyond the touch slop
 * while the list is at its top and no refresh is running. The drag then moves the header margin at
 * half the finger's speed. A state field ties the steps together: pulling to margin 0 arms
 * release, release starts refreshing and calls the listener, and onHeaderRefreshComplete must be
 * called to hide the header and accept drags again.
 */
package com.hk515.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 包住一个列表的下拉刷新容器：列表在顶部时向下拖出头部，拖过头部高度后松开调用 onHeaderRefresh，
 * 调用 onHeaderRefreshComplete 后收起头部。
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * While REFRESHING, touches are swallowed and no new pull can start.
	 */
	private static final int PULL_TO_REFRESH = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2;

	private View mHeaderView;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private int mHeaderViewHeight;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mLastMotionY;
	private int mTouchSlop;
	private AdapterView<?> mAdapterView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels, e.g. 120 px at density 2; the same value is the hidden margin and the
		// drag limit.
		mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		header.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(View.GONE);
		int size = mHeaderViewHeight / 2;
		header.addView(mHeaderProgress, new LayoutParams(size, size));
		mHeaderText = new TextView(context);
		mHeaderText.setTextSize(14);
		mHeaderText.setText("下拉刷新");
		header.addView(mHeaderText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mHeaderView = header;

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		// Index 0 keeps the header above every child added later by inflation, because this runs
		// from the constructor.
		addView(mHeaderView, 0, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first AdapterView child is used; with none, isChildAtTop reports the content as
		// at its top.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) child;
				break;
			}
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	/** 刷新结束，收起头部 */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText("下拉刷新");
		mHeaderState = PULL_TO_REFRESH;
	}

	private boolean isChildAtTop() {
		if (mAdapterView == null || mAdapterView.getChildCount() == 0) {
			return true;
		}
		// At the top means the first row is shown and its top edge has not scrolled above the
		// list's top padding.
		return mAdapterView.getFirstVisiblePosition() == 0
				&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag is measured from here, so the slop distance already travelled does not jump
			// the header.
			if (mHeaderState != REFRESHING && y - mLastMotionY > mTouchSlop && isChildAtTop()) {
				mLastMotionY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mHeaderState == REFRESHING) {
			return true;
		}
		int y = (int) event.getRawY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			mLastMotionY = y;
			// Half the finger's move is applied, e.g. a 40 px move lowers the header 20 px; the
			// clamp keeps the margin between minus and plus the header height.
			int topMargin = getHeaderTopMargin() + deltaY / 2;
			setHeaderTopMargin(Math.max(-mHeaderViewHeight, Math.min(mHeaderViewHeight, topMargin)));
			// Margin 0 means the whole header is showing, so a release from here will refresh.
			if (getHeaderTopMargin() >= 0) {
				mHeaderText.setText("松开后刷新");
				mHeaderState = RELEASE_TO_REFRESH;
			} else {
				mHeaderText.setText("下拉刷新");
				mHeaderState = PULL_TO_REFRESH;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only an armed release refreshes, and the header then stays fully shown at margin 0
			// until onHeaderRefreshComplete; any other release hides it again.
			if (mHeaderState == RELEASE_TO_REFRESH) {
				mHeaderState = REFRESHING;
				setHeaderTopMargin(0);
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderText.setText("正在刷新…");
				if (mOnHeaderRefreshListener != null) {
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else {
				setHeaderTopMargin(-mHeaderViewHeight);
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming here after the intercept.
		return true;
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}
}
