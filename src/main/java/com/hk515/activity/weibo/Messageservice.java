/*
 * Runs a started background service that polls a server for push messages and posts a notification
 * when one has content. onStartCommand prepares a base notification and the NotificationManager,
 * then starts the polling thread unless one is already alive. onDestroy clears the thread's run
 * flag and interrupts it. Each loop of the thread sleeps, calls getServermessage, picks a target
 * activity from MessageType, rebuilds the notification from the base one and posts it. The thread
 * and the service share the map, type, intent and notification fields.
 */
package com.hk515.activity.weibo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.hk515.activity.R;
import com.hk515.http.HKRestClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Messageservice extends Service {
	
	private Messagethread messagethread = null;
	private Intent messageintent = null;
	private PendingIntent messagependingintent = null;
	/**
	 * Every notify uses this same id, so each new message replaces the notification already shown.
	 */
	private int messagenotificationid = 1000;
	private Notification messagenotification = null;
	private NotificationManager messagenotificatiomanager = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		messagenotification = new Notification();
		messagenotification.icon = R.drawable.logo1;
		messagenotification.tickerText = "新消息";
		messagenotification.defaults = Notification.DEFAULT_SOUND;
		messagenotification.flags |= Notification.FLAG_AUTO_CANCEL;
		messagenotificatiomanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE) ;
		
		// A repeated start while the thread is alive only refreshes the notification template and
		// never starts a second poller.
		if (messagethread == null || !messagethread.isAlive()) {
			messagethread = new Messagethread();
			messagethread.isrunning = true;
			messagethread.start();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (messagethread != null) {
			messagethread.isrunning = false;
			// Interrupting wakes the thread from its sleep. The InterruptedException is caught
			// inside the loop, the loop then sees isrunning as false, and the thread ends.
			messagethread.interrupt();
			messagethread = null;
		}
		super.onDestroy();
	}



	private Map<String, String> map;
	private String type;
	
	/**
	 * Never returns null. On any failure, whether network, JSON or a missing key, the exception is
	 * printed and the map comes back holding only the keys put before the failure, often none.
	 */
	public Map<String, String> getServermessage() {

		HKRestClient client = new HKRestClient();
		Map<String, String> map = new HashMap<String, String>();
		String mURL = "PrivateLetterService/GetPushMessage";
		String resultString = "";
		try {
			resultString = client.getString(mURL);
			JSONObject jobject = new JSONObject(resultString);
			Log.i("jobject---", jobject.toString());
			JSONObject obj = jobject.getJSONObject("ReturnData");
			Log.i("obj---", obj.toString());
			map.put("IsRead", obj.getString("IsRead"));
			map.put("MessageContent", obj.getString("MessageContent"));
			map.put("MessageType", obj.getString("MessageType"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	// 消息查询线程
	class Messagethread extends Thread{
		
		public boolean isrunning = true;
		
		@Override
		public void run() {
			while(isrunning) {
				try {
					// The sleep comes before the first request, so the first poll happens 100
					// seconds after the thread starts.
					Thread.sleep(100000);
					map = getServermessage();
					// An empty map, left by a failed fetch, is skipped.
					if(map != null && !"".equals(map) && map.size() != 0) {//如果有新消息
						String servermessage = map.get("MessageContent");
						// Content counts as a message only if it is present, non-empty, and not
						// the literal text null in any of the three casings checked.
						if(servermessage != null && !"".equals(servermessage) && !"null".equals(servermessage) && !"NULL".equals(servermessage) && !"Null".equals(servermessage)) {
							type = map.get("MessageType");
							// Only "1" and "0" choose a target activity. Any other type reuses the
							// intent left from the previous notification; if there is none, nothing is posted.
							if(type.equals("1")) {
								messageintent = new Intent(Messageservice.this,WBsixinyssxActivity.class);
							}else if(type.equals("0")) {
								messageintent = new Intent(Messageservice.this,WBsixinActivity.class);
							}
							if(messageintent == null) {
								continue;
							}
							// FLAG_IMMUTABLE is required for PendingIntents on Android 12 and
							// later.
							messagependingintent = PendingIntent.getActivity(Messageservice.this, 0, messageintent, PendingIntent.FLAG_IMMUTABLE);
							// recoverBuilder starts from the base notification, so its icon,
							// ticker, sound default and auto-cancel flag carry over. The result is
							// stored back for the next round.
							messagenotification = Notification.Builder.recoverBuilder(Messageservice.this, messagenotification).setContentTitle("新消息").setContentText(servermessage).setContentIntent(messagependingintent).build();
							messagenotificatiomanager.notify(messagenotificationid, messagenotification);
						}
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	
}
