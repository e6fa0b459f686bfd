package com.hk515.slidingMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A container with a left menu, a centre view and a right menu. The centre view lies on top; it
 * slides right to uncover the left menu or left to uncover the right one. showLeftView and
 * showRightView toggle: a second call slides the centre view back.
 */
public class SlidingMenu extends RelativeLayout {
	/** Part of the width the centre view keeps on screen while a menu is open. */
	private static final float CENTER_PEEK = 0.2f;
	private static final int SLIDE_MILLIS = 250;

	private View mLeftView;
	private View mRightView;
	private View mCenterView;
	private boolean showLeft = false;
	private boolean showRight = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLeftView(View view) {
		mLeftView = addSide(mLeftView, view, ALIGN_PARENT_LEFT);
	}

	public void setRightView(View view) {
		mRightView = addSide(mRightView, view, ALIGN_PARENT_RIGHT);
	}

	public void setCenterView(View view) {
		if (mCenterView != null) {
			removeView(mCenterView);
		}
		mCenterView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void showLeftView() {
		if (showLeft) {
			close();
		} else {
			open(mLeftView, mRightView, menuWidth(mLeftView));
			showLeft = true;
			showRight = false;
		}
	}

	public void showRightView() {
		if (showRight) {
			close();
		} else {
			open(mRightView, mLeftView, -menuWidth(mRightView));
			showRight = true;
			showLeft = false;
		}
	}

	public boolean isShowLeft() {
		return showLeft;
	}

	public boolean isShowRight() {
		return showRight;
	}

	private View addSide(View old, View view, int alignRule) {
		if (old != null) {
			removeView(old);
		}
		int margin = (int) (getResources().getDisplayMetrics().widthPixels * CENTER_PEEK);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(alignRule);
		if (alignRule == ALIGN_PARENT_LEFT) {
			lp.rightMargin = margin;
		} else {
			lp.leftMargin = margin;
		}
		view.setVisibility(View.INVISIBLE);
		addView(view, 0, lp);
		return view;
	}

	private int menuWidth(View menu) {
		if (menu != null && menu.getWidth() > 0) {
			return menu.getWidth();
		}
		return (int) (getResources().getDisplayMetrics().widthPixels * (1 - CENTER_PEEK));
	}

	private void open(View menu, View other, int offset) {
		if (other != null) {
			other.setVisibility(View.INVISIBLE);
		}
		if (menu != null) {
			menu.setVisibility(View.VISIBLE);
		}
		slideCenter(offset);
	}

	private void close() {
		showLeft = false;
		showRight = false;
		slideCenter(0);
	}

	private void slideCenter(final int offset) {
		if (mCenterView == null) {
			return;
		}
		mCenterView.animate().translationX(offset).setDuration(SLIDE_MILLIS).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (offset == 0) {
					if (mLeftView != null && !showLeft) {
						mLeftView.setVisibility(View.INVISIBLE);
					}
					if (mRightView != null && !showRight) {
						mRightView.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}
}
