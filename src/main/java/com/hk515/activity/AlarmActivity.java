/*
 * Plays a reminder alarm by posting notification id 0 with the device's default ringtone as its
 * sound, then shows a dialog that only its OK button (or KEYCODE_UNKNOWN) closes. Both exits
 * cancel that same notification id and finish the activity.
 */
package com.hk515.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.util.StringUtils;

/**
 *预约提醒，钟声来自通知
 */
public class AlarmActivity extends BaseActivity {

	/**
	 * Kept as a field so the key handler and the OK button can cancel notification id 0 posted in
	 * onCreate.
	 */
	private NotificationManager notificationManager;
	private AlertDialog dialog;
	private String content;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only KEYCODE_UNKNOWN closes the alarm here; every other key goes to the superclass
		// unchanged.
		if (keyCode == android.view.KeyEvent.KEYCODE_UNKNOWN) {
			dialog.dismiss();
			notificationManager.cancel(0);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		content = getIntent().getStringExtra("CONTENT");
		// The literal text "null" also counts as missing, so a null value that was turned into a
		// string still gets the default message.
		if (content==null || content.equals("") ||"null".equals(content)) {
			content = "距离您最近预约的挂号时间还有两个小时.";	
		}
		notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);

		Notification myNoti = new Notification();
		myNoti.icon = R.drawable.logo1;
		Uri ringUri = RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_RINGTONE);
		// getActualDefaultRingtoneUri returns null when no ringtone is set; the notification is
		// then posted without sound.
		if (ringUri != null) {
			myNoti.sound = Uri.parse(ringUri.toString());
		}
		notificationManager.notify(0, myNoti);

		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		// The custom layout is put on the window after show(), and the views are then looked up in
		// that window.
		window.setContentView(R.layout.alarm_dialog);
		TextView txt_content = (TextView) window.findViewById(R.id.txt_content);
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		txt_content.setText(StringUtils.nextLineFliter(content));
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notificationManager.cancel(0);
				finish();
				dialog.dismiss();
			}
		});
		// Together with setCanceledOnTouchOutside(false), neither the back key nor an outside
		// touch dismisses the dialog.
		dialog.setCancelable(false);
	}
}
