/*
 * Hosts three tabs, each launching its own child activity: HospitalActivity, DepartmentsActivity,
 * and OrderListActivity with ActivityType 1. They sit under a title bar whose right button opens
 * FindDocMainActivity and whose left button closes the screen. onCreate stores the screen size in
 * static fields and picks a text size from it, then builds the tabs before wiring the listeners.
 * The selected tab is drawn with the segmented background and a light blue title, the others with
 * segmented2 and gray, both at build time and on each tab change.
 */
package com.hk515.activity.ask;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.hk515.activity.R;

/**
 * 远程医生（TAB栏）
 * 
 */
public class PriDocMainActivity extends TabActivity {
	/**
	 * Screen size in pixels, public and static so other classes can read it; overwritten on every
	 * onCreate.
	 */
	public static int displayWidth;
	public static int displayHeight;
	/**
	 * Tab title size chosen in onCreate and applied in initControll; the tab-change listener
	 * leaves it as set.
	 */
	private static int textSize;

	private TabHost tabHost;

	private TextView topMenuTitle; // 顶部标题
	private Button btnTopMore; // 顶部右侧按钮
	private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView for the no-title style
		// to apply.
		setTheme(android.R.style.Theme_NoTitleBar);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pri_doc);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		
		// Either dimension matching is enough: a 480x854 screen gets 13, as does 540x800; every
		// other size gets 16.
		if(displayWidth==480||displayHeight==800)
			textSize=13;
		else if(displayWidth==720||displayHeight==1280)
			textSize=16;
		else if(displayWidth==1080||displayHeight==1920)
			textSize=16;
		else
			textSize=16;

		// initClick must run after initControll, because it uses tabHost and the buttons that
		// initControll looks up.
		initControll(); // 初始化控件
		initClick(); // 初始化监听事件

	}

	private void initControll() {
		topMenuTitle = (TextView) findViewById(R.id.topMenuTitle);
		btnTopMore = (Button) findViewById(R.id.btnTopMore);
		btn_back = (Button) findViewById(R.id.btn_back);
		topMenuTitle.setText("远程医生");

		// 设置Tabhost
		tabHost = getTabHost();
		// The tags hospital, department and doctor identify the tabs; each indicator has a null
		// icon, so only the text shows.
		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("hospital");
		tabSpec1.setIndicator("按医院", null);
		Intent intent = new Intent(PriDocMainActivity.this,
				HospitalActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tabSpec1.setContent(intent);

		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("department");
		tabSpec2.setIndicator("按科室", null);
		Intent intent1 = new Intent(this, DepartmentsActivity.class);
		intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tabSpec2.setContent(intent1);

		TabHost.TabSpec tabSpec3 = tabHost.newTabSpec("doctor");
		tabSpec3.setIndicator("按医生", null);
		Intent intent2 = new Intent(this, OrderListActivity.class);
		// The doctor tab reuses OrderListActivity and passes ActivityType 1 as an extra.
		intent2.putExtra("ActivityType", 1);
		intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tabSpec3.setContent(intent2);

		// Tabs are added in this order, so indexes 0, 1 and 2 are hospital, department and doctor;
		// the styling loops compare these indexes with getCurrentTab.
		tabHost.addTab(tabSpec1);
		tabHost.addTab(tabSpec2);
		tabHost.addTab(tabSpec3);

		/**
		 * 改变布局
		 */
		TabWidget tabwidget = tabHost.getTabWidget();
		
		
		// Each title's layout params are cast to RelativeLayout.LayoutParams, so the indicator
		// must be a RelativeLayout or the cast throws. Each tab gets one thirteenth of the screen
		// height, e.g. 1280 / 13 = 98 px with integer division.
		for (int a = 0; a < tabwidget.getChildCount(); a++) // 修改间距
		{
			View v1 = tabwidget.getChildAt(a);
			TextView tv_plalin=(TextView)tabwidget.getChildAt(a).findViewById(android.R.id.title);
			RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)tv_plalin.getLayoutParams();
			// Passing 0 removes the bottom alignment so that the centring rule below takes over.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.TRUE);
			 DisplayMetrics dm = new DisplayMetrics();
		     getWindowManager().getDefaultDisplay().getMetrics(dm);
		     int height=dm.heightPixels;
			 v1.getLayoutParams().height = height/13;
		}

		// Paints every tab as unselected, then repaints the current one (tab 0 right after adding)
		// as selected.
		for (int i = 0; i < tabwidget.getChildCount(); i++) {

			View v = tabwidget.getChildAt(i);
			v.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.segmented2));
			TextView tv = (TextView) v.findViewById(android.R.id.title);
			//分段条标题颜色
			tv.setTextColor(getResources().getColor(R.color.tab_gray));
			tv.setTextSize(textSize);
			if (tabHost.getCurrentTab() == i) {
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.segmented));
				TextView tv1 = (TextView) v.findViewById(android.R.id.title);
				//分段条标题颜色
				tv1.setTextColor(getResources().getColor(R.color.light_blue));
				tv1.setTextSize(textSize);
			}
		}
	}

	private void initClick() {
		// 右侧按钮（搜索）
		btnTopMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PriDocMainActivity.this,
						FindDocMainActivity.class);
				startActivity(intent);
			}
		});
		// 左侧按钮（返回）
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Restyles on every change by resetting all tabs to gray on segmented2 and then
		// highlighting getCurrentTab; tabId itself is not read.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					View v = tabHost.getTabWidget()
							.getChildAt(i);
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.segmented2));
					TextView tv = (TextView) v.findViewById(android.R.id.title);
					//分段条标题颜色
					tv.setTextColor(getResources().getColor(R.color.tab_gray));

					if (tabHost.getCurrentTab() == i) {
						v.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.segmented));
						TextView tv1 = (TextView) v
								.findViewById(android.R.id.title);
						//分段条标题颜色
						tv1.setTextColor(getResources().getColor(
								R.color.light_blue));
					}
				}
			}
		});
	}
}
