/*
 * Turns touch events into changes of a shared ZoomState set from outside, notifying its observers
 * after each change; with no state set, touches are refused. The last pointer position is kept
 * between moves, the finger spacing between two-finger moves, and a moved flag decides whether the
 * final lift counts as a tap.
 */
package com.hk515.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener of an ImageZoomView: one finger pans, two fingers pinch to zoom, and a tap
 * without movement is passed on as a click of the view.
 */
public class SimpleZoomListener implements View.OnTouchListener {
	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 8f;
	private final int mTouchSlop;
	private ZoomState mState;
	private float mX;
	private float mY;
	private float mDownX;
	private float mDownY;
	private float mPinchDistance;
	private boolean mMoved;

	public SimpleZoomListener(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setZoomState(ZoomState state) {
		mState = state;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (mState == null) {
			return false;
		}
		final float x = event.getX();
		final float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mX = x;
			mY = y;
			mDownX = x;
			mDownY = y;
			mMoved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger ends any tap, and its spacing becomes the base for the next zoom
			// ratio.
			if (event.getPointerCount() == 2) {
				mPinchDistance = distance(event);
				mMoved = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float d = distance(event);
				if (mPinchDistance > 0 && d > 0) {
					// Zoom scales by the change in spacing since the last move, e.g. zoom 2 with
					// spacing going from 100 to 150 px gives 3, then held within 1..8.
					float zoom = mState.getZoom() * d / mPinchDistance;
					mState.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
					mState.notifyObservers();
				}
				mPinchDistance = d;
			} else {
				if (!mMoved && (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop)) {
					mMoved = true;
				}
				if (mMoved && v.getWidth() > 0 && v.getHeight() > 0) {
					float zoom = mState.getZoom();
					// Pan is in image fractions, so the pixel move is divided by view size times
					// zoom: a 50 px drag in a 500 px wide view at zoom 2 shifts pan X by 0.05,
					// against the finger's direction.
					mState.setPanX(mState.getPanX() - (x - mX) / (v.getWidth() * zoom));
					mState.setPanY(mState.getPanY() - (y - mY) / (v.getHeight() * zoom));
					mState.notifyObservers();
				}
			}
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Zero spacing skips the zoom on the next two-finger move, which only records a fresh
			// spacing.
			mPinchDistance = 0;
			// The finger that stays becomes the pan anchor so panning goes on without a jump; when
			// index 0 lifts, index 1 remains.
			final int remaining = event.getActionIndex() == 0 ? 1 : 0;
			mX = event.getX(remaining);
			mY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				v.performClick();
			}
			break;
		default:
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
