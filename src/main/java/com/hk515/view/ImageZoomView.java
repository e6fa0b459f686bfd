/*
 * onDraw centres a source rectangle on the state's pan point, given as a fraction of the bitmap
 * size. It sizes that rectangle from the zoom, clips it to the bitmap and trims the destination to
 * match.
 */
package com.hk515.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows one bitmap zoomed and panned as its ZoomState says, redrawing whenever the state changes.
 */
public class ImageZoomView extends View implements Observer {
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mRectSrc = new Rect();
	private final Rect mRectDst = new Rect();
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context) {
		super(context);
	}

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		if (mState != null) {
			// Detaches from the old state so its later changes stop invalidating this view; a null
			// state fails at addObserver.
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A zero view size or zoom would divide by zero below, so nothing is drawn until all of
		// them are set.
		if (mBitmap == null || mState == null || getWidth() == 0 || getHeight() == 0
				|| mState.getZoom() <= 0) {
			return;
		}
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int bitmapWidth = mBitmap.getWidth();
		int bitmapHeight = mBitmap.getHeight();
		float aspectQuotient = ((float) bitmapWidth / bitmapHeight)
				/ ((float) viewWidth / viewHeight);
		float panX = mState.getPanX();
		float panY = mState.getPanY();
		// Screen pixels per bitmap pixel. For example, with view 400x400, bitmap 800x800 and
		// getZoomX 1 this gives 0.5; with panX 0.5 the source then spans 400 - 400 = 0 to 0 + 800,
		// the whole bitmap.
		float zoomX = mState.getZoomX(aspectQuotient) * viewWidth / bitmapWidth;
		float zoomY = mState.getZoomY(aspectQuotient) * viewHeight / bitmapHeight;

		mRectSrc.left = (int) (panX * bitmapWidth - viewWidth / (zoomX * 2));
		mRectSrc.top = (int) (panY * bitmapHeight - viewHeight / (zoomY * 2));
		mRectSrc.right = (int) (mRectSrc.left + viewWidth / zoomX);
		mRectSrc.bottom = (int) (mRectSrc.top + viewHeight / zoomY);
		mRectDst.set(0, 0, viewWidth, viewHeight);

		// Parts of the source outside the bitmap shrink the destination accordingly
		if (mRectSrc.left < 0) {
			// Each source pixel cut off on the left maps to zoomX screen pixels, so the image
			// starts that far into the view and leaves that edge empty.
			mRectDst.left += -mRectSrc.left * zoomX;
			mRectSrc.left = 0;
		}
		if (mRectSrc.right > bitmapWidth) {
			mRectDst.right -= (mRectSrc.right - bitmapWidth) * zoomX;
			mRectSrc.right = bitmapWidth;
		}
		if (mRectSrc.top < 0) {
			mRectDst.top += -mRectSrc.top * zoomY;
			mRectSrc.top = 0;
		}
		if (mRectSrc.bottom > bitmapHeight) {
			mRectDst.bottom -= (mRectSrc.bottom - bitmapHeight) * zoomY;
			mRectSrc.bottom = bitmapHeight;
		}
		canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}
}
