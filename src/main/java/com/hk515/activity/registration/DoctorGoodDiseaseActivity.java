/*
 * Shows a doctor's specialties line and an HTML description, both taken from intent extras.
 * Sections whose text is missing are hidden.
 */
package com.hk515.activity.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

public class DoctorGoodDiseaseActivity extends BaseActivity {
	private String Hobby, WorkExperience;
	/**
	 * These are passed to loadDataWithBaseURL to match the charset meta tag in the wrapped HTML.
	 */
	final String mimeType = "text/html";
	final String encoding = "UTF-8";
	private WebView txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_good_disease);
		initView();
	}

	private void initView() {
		setText(R.id.topMenuTitle, "擅长疾病");
		txt = (WebView) findViewById(R.id.set_goodtwo);
		try {
			Intent intent = getIntent();
			Hobby = intent.getStringExtra("goodAtDisease");
			WorkExperience = intent.getStringExtra("Description");
			// Null is checked before equals, so a missing extra is treated as empty.
			if (Hobby == null || Hobby.equals("")
					|| WorkExperience == null) {
				// The gap, the specialties row and its heading are hidden when the specialties
				// text is empty or the description is missing.
				setGone(R.id.lay_gap);
				setGone(R.id.lay_hobby);
				setGone(R.id.hobby);
			}
			if (Hobby != null && !Hobby.equals("")) {
				setText(R.id.set_goodone, ToDBC("擅长疾病: " + Hobby));
			}
			if (WorkExperience != null && !WorkExperience.equals("")) {
				// The description is placed inside an HTML body with a UTF-8 meta tag, and the
				// base URL is null.
				txt.loadDataWithBaseURL(
						null,
						"<html><head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'></head><body>"
								+ WorkExperience + "</body></html>",
						mimeType, encoding, null);
			} else {
				txt.setVisibility(View.GONE);
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// The top right button is hidden and the back button is wired, even if reading the extras
		// failed.
		setnotsee(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
	}

}
