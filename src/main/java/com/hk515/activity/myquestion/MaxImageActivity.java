/*
 * Shows one image full screen with pinch zoom: a DownloadImgTask is given the zoom view, img_show
 * and the progress bar and fetches the ImgPath extra. The view and the SimpleZoomListener share
 * one ZoomState, so touch gestures change the state the view draws from. A tap on the zoom view,
 * or a touch-down elsewhere on the screen, cancels the download and closes the activity.
 */
package com.hk515.activity.myquestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.view.DownloadImgTask;
import com.hk515.view.ImageZoomView;
import com.hk515.view.SimpleZoomListener;
import com.hk515.view.ZoomState;

//查看大图界面
public class MaxImageActivity extends BaseActivity {
	private ImageView img_show;
	private ProgressBar pb;
	private ImageZoomView mZoomView;
	private ZoomState mZoomState;
	private SimpleZoomListener mZoomListener;
	private DownloadImgTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_magnify);
		img_show = (ImageView) findViewById(R.id.img_show);
		pb = (ProgressBar) findViewById(R.id.progressBar);
		mZoomView = (ImageZoomView) findViewById(R.id.pic);
		Intent intent = getIntent();
		String ImgPath = intent.getStringExtra("ImgPath");
		task = new DownloadImgTask(mZoomView, img_show, pb);
		task.execute(ImgPath);
		mZoomState = new ZoomState();
		mZoomView.setZoomState(mZoomState);
		mZoomListener = new SimpleZoomListener(this);
		mZoomListener.setZoomState(mZoomState);
		mZoomView.setOnTouchListener(mZoomListener);
		// Starts centred (pan 0.5, 0.5) at zoom 1, and notifyObservers passes these values to
		// whatever observes the state.
		resetZoomState();
		mZoomView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				task.cancel(true);
				finish();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			task.cancel(true);
			finish();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Cancels the download so it does not keep running after the screen is gone.
		task.cancel(true);
		super.onDestroy();
	}

	private void resetZoomState() {
		mZoomState.setPanX(0.5f);
		mZoomState.setPanY(0.5f);
		mZoomState.setZoom(1f);
		mZoomState.notifyObservers();
	}

}
