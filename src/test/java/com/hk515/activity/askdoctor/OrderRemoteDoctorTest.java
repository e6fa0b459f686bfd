package com.hk515.activity.askdoctor;

import static com.hk515.activity.askdoctor.Screens.backTo;
import static com.hk515.activity.askdoctor.Screens.in;
import static com.hk515.activity.askdoctor.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hk515.AppHost;
import com.hk515.StubServerCalls;
import com.hk515.activity.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.json.JSONStringer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 订购: a remote doctor's monthly service, from the doctor list through the agreement to the payment page, which takes no payment. */
@RunWith(RobolectricTestRunner.class)
public class OrderRemoteDoctorTest {

	@Test
	public void orderReachesThePaymentPageAndStaysUnpaid() throws Exception {
		StubServerCalls.awaitServer();
		String patient = Screens.newPatient();
		Intent recommended = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("ActivityType", 1);
		AppHost host = new AppHost().start(recommended);
		host.run(8000, shows(R.id.lv, "王慧"));
		View row = Screens.row((AbsListView) host.front.findViewById(R.id.lv), "王慧");
		assertEquals("订购", ((TextView) row.findViewById(R.id.btn_order)).getText().toString());
		row.findViewById(R.id.btn_order).performClick();

		// no service with this doctor yet: the order screen
		host.run(8000, in(OrderActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof OrderActivity);
		Activity order = host.front;
		host.run(8000, new AppHost.Until() {
			@Override
			public boolean done(AppHost h) {
				return ((TextView) h.front.findViewById(R.id.txt_name)).getText().length() > 0;
			}
		});
		String shown = host.text();
		assertTrue(shown, shown.contains("王慧") && shown.contains("服务费：￥80/月") && shown.contains("本月剩余服务人数：5人以上"));

		order.findViewById(R.id.rl_agreement_detail).performClick();
		host.run(3000, in(ReadAgreementActivity.class));
		host.run(8000, null);
		String agreement = shadowOf((WebView) host.front.findViewById(R.id.wb_agreement)).getLastLoadDataWithBaseURL().data;
		assertTrue(agreement, agreement.contains("远程医生服务协议"));
		backTo(host, order);

		order.findViewById(R.id.btn_ok).performClick();
		assertEquals("请您先接受服务协议，再进行付款！", ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.rl_accept_agreement).performClick();
		assertTrue(((CheckBox) order.findViewById(R.id.cb_accept_agreement)).isChecked());
		order.findViewById(R.id.btn_ok).performClick();
		host.run(3000, in(ChoicePayActivity.class));
		Activity pay = host.front;
		host.run(8000, new AppHost.Until() {
			@Override
			public boolean done(AppHost h) {
				return ((TextView) h.front.findViewById(R.id.txt_money)).getText().toString().contains("80");
			}
		});
		assertEquals("付款：￥80/月", ((TextView) pay.findViewById(R.id.txt_money)).getText().toString());
		pay.findViewById(R.id.rl_pay2).performClick();
		pay.findViewById(R.id.btn_ok).performClick();

		// the order is made and its payment page opens; the page takes no payment
		host.run(8000, in(WebviewPayActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof WebviewPayActivity);
		WebView web = (WebView) host.front.findViewById(R.id.set_webView);
		host.run(8000, new AppHost.Until() {
			@Override
			public boolean done(AppHost h) {
				return shadowOf((WebView) h.front.findViewById(R.id.set_webView)).getLastLoadedUrl() != null;
			}
		});
		String page = read(shadowOf(web).getLastLoadedUrl());
		assertTrue(page, page.contains("王慧") && page.contains("银联") && page.contains("未支付"));
		// the page's only way on is its back link, which the app takes as not paid: back to choosing how to pay
		String link = page.replaceAll("(?s).*href='([^']*)'.*", "$1");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		host.run(3000, in(ChoicePayActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof ChoicePayActivity && host.front != pay);

		JSONObject ask = StubServerCalls.post("QAService/NewCheckCanAskQuestion", new JSONStringer().object().key("LoginName").value(patient)
				.key("PassWord").value("123456").key("PlatformType").value(2).key("DoctorUserId").value("9002").key("ServiceType").value(1).endObject());
		assertFalse("still no paid service", ask.getBoolean("IsSuccess"));
		assertEquals(5, ask.getJSONObject("ReturnData").getInt("MessageCode"));
	}

	private static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
