/*
 * Downloads the application package from a path under the request_url resource into the app's
 * files directory while a dialog shows progress. checkUpdateInfo asks first, showDownloadDialog
 * builds the dialog with its bar and cancel button, and downloadApk copies the file on a new
 * thread. That thread never touches views: it posts DOWN_UPDATE, DOWN_OVER or DOWN_ERROR to a
 * main-looper handler, which moves the bar, dismisses the dialog and shows a toast.
 */
package com.hk515.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hk515.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：从服务器地址（request_url）取安装包，边下边更新进度条，可取消。
 */
public class UpdateManager {
	private static final String APK_PATH = "download/hk515.apk";
	private static final String APK_NAME = "hk515.apk";
	private static final int DOWN_UPDATE = 1, DOWN_OVER = 2, DOWN_ERROR = 3;

	private Context mContext;
	/** 下载对话框，调用者也可自行设置 */
	public AlertDialog downloadDialog;
	/** 为 true 时停止下载 */
	public volatile boolean interceptFlag = false;
	/** 下载进度条，调用者也可自行设置 */
	public ProgressBar mProgress;
	/**
	 * Holds the last percentage computed by the download thread. DOWN_UPDATE messages carry no
	 * data, so the handler reads the value from here.
	 */
	private int progress;
	private File apkFile;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// mProgress is null when downloadApk is called directly and the caller has set no
				// bar; progress updates are then dropped.
				if (mProgress != null) {
					mProgress.setProgress(progress);
				}
				break;
			case DOWN_OVER:
				dismissDownloadDialog();
				Toast.makeText(mContext, "新版本已下载到" + apkFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
				break;
			case DOWN_ERROR:
				dismissDownloadDialog();
				Toast.makeText(mContext, "新版本下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/** 提示有新版本 */
	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新").setMessage("有新版本发布，是否现在下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/** 显示下载进度并开始下载 */
	public void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载中..").setView(v)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						interceptFlag = true;
					}
				}).create();
		downloadDialog.show();
		downloadApk();
	}

	/** 在后台线程下载安装包 */
	public void downloadApk() {
		// Reset before each run, because a cancelled earlier download leaves the flag true and
		// would stop the new copy loop at once.
		interceptFlag = false;
		final String apkUrl = mContext.getString(R.string.request_url) + APK_PATH;
		File dir = mContext.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, and the package
		// then goes to internal storage instead.
		apkFile = new File(dir != null ? dir : mContext.getFilesDir(), APK_NAME);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.connect();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						mHandler.sendEmptyMessage(DOWN_ERROR);
						return;
					}
					// getContentLength returns -1 when the server sends no length; no progress
					// messages are sent then, and the bar stays where it was.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					try {
						int count = 0;
						byte[] buf = new byte[4096];
						int numread;
						while (!interceptFlag && (numread = is.read(buf)) > 0) {
							fos.write(buf, 0, numread);
							count += numread;
							if (length > 0) {
								// The long multiply keeps count * 100 from overflowing an int for
								// files over about 21 MB. For example, 500,000 of 2,000,000 bytes
								// gives 25.
								progress = (int) (count * 100L / length);
								mHandler.sendEmptyMessage(DOWN_UPDATE);
							}
						}
					} finally {
						fos.close();
						is.close();
					}
					// On cancel the partial file is deleted and no message is sent, because the
					// cancel button has already dismissed the dialog.
					if (interceptFlag) {
						apkFile.delete();
					} else {
						mHandler.sendEmptyMessage(DOWN_OVER);
					}
				} catch (IOException e) {
					mHandler.sendEmptyMessage(DOWN_ERROR);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void dismissDownloadDialog() {
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
	}
}
