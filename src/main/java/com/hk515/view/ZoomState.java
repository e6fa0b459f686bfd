package com.hk515.view;

import java.util.Observable;

/**
 * Zoom and pan of an ImageZoomView. Pan is the point of the image (0..1 on each axis) shown at
 * the centre of the view; zoom 1 fits the whole image in the view. Observers (the view) are told
 * by notifyObservers() after a change.
 */
public class ZoomState extends Observable {
	private float mZoom;
	private float mPanX;
	private float mPanY;

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	/** Horizontal zoom for the aspect quotient (image aspect / view aspect). */
	public float getZoomX(float aspectQuotient) {
		return Math.min(mZoom, mZoom * aspectQuotient);
	}

	/** Vertical zoom for the aspect quotient (image aspect / view aspect). */
	public float getZoomY(float aspectQuotient) {
		return Math.min(mZoom, mZoom / aspectQuotient);
	}
}
