/*
 * Walks doctor registration from the card-number screen against the stub server. cardNumber picks
 * a card type and posts a number. An unregistered number leads to UserDoctoRegisterAcitvity, then
 * to DoclastActivity, where a picked and cropped picture is uploaded. A listed number opens
 * DocRegisterActivity with the record filled in for claiming. Results are checked on the server
 * through SelectDoctorByCardId and in the extras of the intents passed between screens.
 */
package com.hk515.activity.user;

import static com.hk515.AppHost.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Doctor registration from the card number (DocnumActivity): a new card number registers in
 * UserDoctoRegisterAcitvity and uploads the certificate (DoclastActivity); a number that a hospital
 * listed is claimed in DocRegisterActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorRegisterTest {

	@Before
	public void server() throws Exception {
		StubServerCalls.awaitServer();
	}

	/** The card screen (身份证 at first) with the card type at the position chosen and the number sent. */
	private static AppHost cardNumber(int cardType, String number) throws Exception {
		AppHost host = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), DocnumActivity.class));
		assertEquals("身份证", ((Spinner) host.front.findViewById(R.id.sp_doc)).getSelectedItem().toString());
		((Spinner) host.front.findViewById(R.id.sp_doc)).setSelection(cardType);
		// Lets the app handle the new spinner selection before the number is typed and sent. No
		// condition is passed, only the limit of 500.
		host.run(500, null);
		host.type(R.id.txt_passWord, number);
		host.front.findViewById(R.id.btn_Login).performClick();
		return host;
	}

	@Test
	public void newDoctorRegistersAndUploadsTheCertificate() throws Exception {
		// nanoTime mod 10^9, zero-padded to nine digits, makes a per-run name such as nd000123456.
		// The card number N plus name and the phone are built from it too, so earlier runs on the
		// server don't clash.
		String name = String.format("nd%09d", System.nanoTime() % 1000000000L);
		AppHost host = cardNumber(0, "N" + name);
		host.run(10000, in(UserDoctoRegisterAcitvity.class));
		assertEquals("N" + name, ((TextView) host.front.findViewById(R.id.txt_zjhm)).getText().toString());
		assertEquals("主任医师", ((Spinner) host.front.findViewById(R.id.sp_zc)).getSelectedItem().toString());
		((Spinner) host.front.findViewById(R.id.sp_ks)).setSelection(2);
		host.type(R.id.txtUserName, name);
		host.type(R.id.txtPwd, "123456");
		host.type(R.id.txtRPwd, "123456");
		host.type(R.id.name_x, "新");
		host.type(R.id.name_m, "医生");
		host.type(R.id.hos_name, "深圳市儿童医院");
		host.type(R.id.txtyx, "nd@example.com");
		// 17 plus the nine digits gives an 11-digit phone, for example 17000123456.
		host.type(R.id.txtPhone, "17" + name.substring(2));
		// The code is fetched after the phone is typed, through PhoneRebindTest.code, which reads
		// it from the toast.
		host.type(R.id.txtyzm, PhoneRebindTest.code(host));
		host.front.findViewById(R.id.btn_Register).performClick();
		host.run(10000, in(DoclastActivity.class));

		// Keeps the upload screen itself, since host.front moves on once it finishes.
		Activity upload = host.front;
		upload.findViewById(R.id.doc_pic).performClick();
		// The picture comes back in two steps, and each answers the next intent the screen started
		// for a result, so the order matters: first the picked image's Uri, then the crop with a
		// 150 by 150 bitmap in the data extra.
		Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(upload).getNextStartedActivityForResult().intent;
		shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		upload.findViewById(R.id.doc_sure).performClick();
		// Waits for the confirmation text, presses its positive button, then idles the main looper
		// so the finish is processed before isFinishing is checked.
		host.run(10000, new AppHost.Until() {
			@Override
			public boolean done(AppHost host) {
				return host.text().contains("我们将在48小时内");
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(upload.isFinishing());
		// Reads the stored doctor back by card id. sp_ks position 2 must be saved as 儿科, and the
		// uploaded certificate's name must end in .jpg.
		JSONObject doctor = StubServerCalls.post("UserService/SelectDoctorByCardId?cardId=N" + name, new JSONStringer().object().endObject())
				.getJSONObject("ReturnData");
		assertEquals("儿科", doctor.getString("DepartmentName"));
		assertTrue(doctor.toString(), doctor.getString("QualificationPic").endsWith(".jpg"));
	}

	@Test
	public void listedDoctorClaimsTheRecord() throws Exception {
		// Under card type position 0 this number matches a hospital-listed record, so the claim
		// screen opens with 建国, 内科 and 主任医师 already filled in.
		AppHost host = cardNumber(0, "440301196805121216");
		host.run(10000, in(DocRegisterActivity.class));
		assertEquals("建国", ((TextView) host.front.findViewById(R.id.name_m)).getText().toString());
		assertEquals("内科", ((TextView) host.front.findViewById(R.id.ks_name)).getText().toString());
		assertEquals("主任医师", ((Spinner) host.front.findViewById(R.id.sp_zc)).getSelectedItem().toString());
		// the 医生 tab opens a blank doctor registration, then back to the claim
		Activity claim = host.front;
		claim.findViewById(R.id.btnTab2).performClick();
		host.run(10000, in(UserDoctoRegisterAcitvity.class));
		assertEquals(UserDoctoRegisterAcitvity.class, host.front.getClass());
		host.back(claim);
		host.type(R.id.txtyx, "li@example.com");
		host.type(R.id.txtPhone, "18900009001");
		host.type(R.id.txtyzm, PhoneRebindTest.code(host));
		host.front.findViewById(R.id.btn_Register).performClick();
		host.run(10000, in(DoclastActivity.class));
		// The login name lijianguo is taken from the server's toast. The claimed path must hand
		// HasData "1" to DoclastActivity.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("注册成功！登录帐号：lijianguo"));
		assertEquals("1", host.front.getIntent().getStringExtra("HasData"));
	}

	@Test
	public void aCardNumberIsLookedUpUnderTheChosenCardType() throws Exception {
		// The same number under position 1 leads to the blank registration, which receives
		// cardType "6" for that position.
		AppHost host = cardNumber(1, "440301196805121216");
		host.run(10000, in(UserDoctoRegisterAcitvity.class));
		assertEquals(UserDoctoRegisterAcitvity.class, host.front.getClass());
		assertEquals("6", host.front.getIntent().getStringExtra("cardType"));
	}
}
