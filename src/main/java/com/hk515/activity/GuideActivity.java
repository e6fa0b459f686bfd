/*
 * Shows four inflated guide pages in a ViewPager. The button on the last page stores
 * isFirstIn=false and opens AskDocIndexActivity. The page views are created once in onCreate and
 * kept in views, and the inner adapter adds and removes those same instances as pages scroll in
 * and out.
 */
package com.hk515.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hk515.activity.askdoctor.AskDocIndexActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次运行（或升级后）的引导页：左右滑动四页，最后一页“立即体验”记下已看过引导并进入问医生首页。
 */
public class GuideActivity extends Activity {
	/** 与 InitActivity 读取的相同 */
	private static final String SHAREDPREFERENCES_INITNAME = "guide_first_pref";

	private List<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView, or it does not apply
		// to this window.
		setTheme(android.R.style.Theme_NoTitleBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.guide_item1, null));
		views.add(inflater.inflate(R.layout.guide_item2, null));
		views.add(inflater.inflate(R.layout.guide_item3, null));
		views.add(inflater.inflate(R.layout.guide_item4, null));

		ViewPager vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(new GuidePagerAdapter());

		// Only the last page, index views.size() - 1 = 3, has the start button, so only that
		// page's view is searched.
		views.get(views.size() - 1).findViewById(R.id.iv_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
	}

	private void goHome() {
		// 记下引导已看过，下次启动直接进入首页
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_INITNAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is saved before the next screen starts.
		preferences.edit().putBoolean("isFirstIn", false).commit();
		Intent intent = new Intent(GuideActivity.this, AskDocIndexActivity.class);
		startActivity(intent);
		// Finishing takes the guide off the back stack, so Back from the home screen does not
		// return here.
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are matched by identity because instantiateItem returns the page view itself
			// as the key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
	}
}
