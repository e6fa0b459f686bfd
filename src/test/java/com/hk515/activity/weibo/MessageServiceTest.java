/*
 * Checks that the home activity starts Messageservice and that the service turns a letter newly
 * sent on the server into a notification. The test takes the service intent that Robolectric
 * recorded rather than ran, builds the service by hand from that intent, and sends the letter only
 * once the service is running. It then waits for the notification and follows its content intent
 * to the letter list. Because the service polls on its own thread, the finally block stops that
 * thread through its public isrunning field and an interrupt, so it does not outlive the test.
 */
package com.hk515.activity.weibo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.Lists;
import com.hk515.StubServerCalls;
import com.hk515.activity.IndexActivity;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The message service that the older home starts: a new letter on the server becomes a notification that opens the letter list. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

	@Test
	public void newLetterIsNotifiedAndOpensTheLetterList() throws Exception {
		String patient = Accounts.newAccount(true);
		// The paid service between this patient and the doctor is set up the same way in the
		// letter tests before the doctor writes.
		StubServerCalls.paidService(patient, Letters.DOCTOR, 0);
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
		Intent started = shadowOf(host.front).getNextStartedService();
		assertEquals(Messageservice.class.getName(), started.getComponent().getClassName());
		// Creates the service, then delivers one start command with flags 0 and start id 1.
		ServiceController<Messageservice> service = Robolectric.buildService(Messageservice.class, started).create().startCommand(0, 1);
		// Read by reflection so that the finally block can stop this thread.
		Thread poller = (Thread) field(service.get(), "messagethread");
		try {
			Letters.letter(Letters.DOCTOR_LOGIN, Letters.me(), "化验单出来了，请查看");
			final NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			// the service asks the server every 100 seconds
			host.run(120000, new AppHost.Until() {
				@Override
				public boolean done(AppHost host) {
					return shadowOf(notices).size() > 0;
				}
			});
			Notification notice = shadowOf(notices).getAllNotifications().get(0);
			assertEquals("新消息", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("马骏：化验单出来了，请查看", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// The intent saved inside the notification's PendingIntent is started as if the
			// notification had been tapped.
			host.start(shadowOf(notice.contentIntent).getSavedIntent());
			host.run(10000, Lists.shows(R.id.Gr_sixinlist, "化验单出来了，请查看"));
		} finally {
			// getField finds only public fields, so isrunning must be public on the thread's
			// class; the interrupt wakes the thread if it is sleeping between polls.
			poller.getClass().getField("isrunning").setBoolean(poller, false);
			poller.interrupt();
		}
	}

	/**
	 * getDeclaredField looks only at the object's own class, not its superclasses, and throws
	 * NoSuchFieldException when the name is absent; setAccessible lets private fields be read.
	 */
	private static Object field(Object of, String name) throws Exception {
		java.lang.reflect.Field f = of.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}
}
