package com.hk515.activity.askdoctor;

import static com.hk515.StubServerCalls.post;
import static com.hk515.activity.askdoctor.Screens.in;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.hk515.AppHost;
import com.hk515.activity.R;
import com.hk515.activity.myquestion.MyQuestionDetailActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONStringer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Once the order is paid (here by the test's own call: the app's payment page takes no payment), the page's link opens the conversation with the doctor. */
@RunWith(RobolectricTestRunner.class)
public class PaidOrderTest {

	@Test
	public void paidOrderOpensTheConversationWithTheDoctor() throws Exception {
		Screens.newPatient();
		// the payment screen as the order screen opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoicePayActivity.class).putExtra("DocUserID", "9005").putExtra("ServiceType", 1);
		AppHost host = new AppHost().start(intent).run(8000, new AppHost.Until() {
			@Override
			public boolean done(AppHost h) {
				return ((TextView) h.front.findViewById(R.id.txt_money)).getText().toString().contains("60");
			}
		});
		host.front.findViewById(R.id.rl_pay1).performClick();
		host.front.findViewById(R.id.btn_ok).performClick();
		host.run(8000, new AppHost.Until() {
			@Override
			public boolean done(AppHost h) {
				return h.front instanceof WebviewPayActivity && shadowOf((WebView) h.front.findViewById(R.id.set_webView)).getLastLoadedUrl() != null;
			}
		});
		WebView web = (WebView) host.front.findViewById(R.id.set_webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(post("StubTest/MarkOrderPaid", new JSONStringer().object().key("OrderNO").value(url.replaceAll(".*OrderNO=", "")).endObject())
				.getBoolean("IsSuccess"));
		String page = read(url);
		assertTrue(page, page.contains("已支付"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.replaceAll("(?s).*href='([^']*)'.*", "$1")));

		// no dossier yet: it is offered first, and may be skipped
		host.run(3000, in(PerfectDossierActivity.class));
		assertTrue(host.front.getClass().getName(), host.front instanceof PerfectDossierActivity);
		host.front.findViewById(R.id.btn_cancel).performClick();
		host.run(3000, in(MyQuestionDetailActivity.class));
		assertTrue(host.front instanceof MyQuestionDetailActivity);
		assertEquals("赵明", ((TextView) host.front.findViewById(R.id.topMenuTitle)).getText().toString());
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
