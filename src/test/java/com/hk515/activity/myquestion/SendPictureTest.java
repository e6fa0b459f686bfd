/*
 * Opens the conversation with doctor 9007, goes to the camera entry and hands the activity a
 * camera result holding a 64×64 red bitmap. It waits for the message list to grow, opens the
 * picture from its row into the large view and waits for that view's progress bar to go. Finally
 * it draws the view and samples its centre pixel to confirm that the red image came through.
 */
package com.hk515.activity.myquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.hk515.Accounts;
import com.hk515.AppHost;
import com.hk515.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Sending a photo to a doctor (the camera's answer stands in for the device), then viewing it large. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendPictureTest {

	@Test
	public void sentPhotoShowsInTheConversationAndOpensLarge() throws Exception {
		Accounts.newAccount(false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyQuestionDetailActivity.class)
				.putExtra("DoctorUserID", "9007").putExtra("DoctorUserName", "周小华").putExtra("ValidateEntry", 0);
		AppHost host = new AppHost().start(intent).run(3000, null);
		Activity detail = host.front;
		detail.findViewById(R.id.btn_find).performClick();
		detail.findViewById(R.id.rl_camera).performClick();
		// Solid red keeps the final check simple: the centre of the drawn picture should have red
		// near 255 and green near 0.
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// receiveResult delivers the result as if the capture intent had returned, with the bitmap
		// under the "data" extra.
		shadowOf(detail).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
				new Intent().putExtra("data", photo));
		final ListView lv = (ListView) detail.findViewById(R.id.lv);
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				// The condition counts adapter items rather than attached children, which can lag
				// behind until layout runs.
				return lv.getAdapter().getCount() > 2;
			}
		});
		// The second-to-last child is taken as the sent photo's row, which depends on what the
		// list shows after it.
		View row = lv.getChildAt(lv.getChildCount() - 2);
		View picture = row.findViewById(R.id.img_content);
		assertEquals(View.VISIBLE, picture.getVisibility());
		picture.performClick();
		host.run(10000, AppHost.in(MaxImageActivity.class));
		// There are two waits: first for the large-view activity, then for its progress bar to be
		// GONE, after which the picture is checked.
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.front.findViewById(R.id.progressBar).getVisibility() == View.GONE;
			}
		});
		View large = host.front.findViewById(R.id.pic);
		// The view is drawn into a bitmap of its own size; NATIVE graphics mode makes those pixels
		// real rather than blank.
		Bitmap screen = Bitmap.createBitmap(large.getWidth(), large.getHeight(), Bitmap.Config.ARGB_8888);
		large.draw(new Canvas(screen));
		int center = screen.getPixel(large.getWidth() / 2, large.getHeight() / 2);
		// Thresholds of 200 and 60 leave room for scaling to soften the red; the hex colour
		// becomes the failure message.
		assertTrue(Integer.toHexString(center), Color.red(center) > 200 && Color.green(center) < 60);
	}
}
