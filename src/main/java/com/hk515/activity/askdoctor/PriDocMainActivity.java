/*
 * Shows a screen with three tabs, labelled "按医院", "按科室" and "按医生", that host HospitalActivity,
 * DepartmentsActivity and OrderListActivity. onCreate measures the screen, stores its size in
 * public statics and picks a tab text size. It then calls initControll, which builds and styles
 * the tabs, and initClick, which wires the two top buttons and a tab-change listener. That order
 * matters because initControll reads the text size and creates the views and tab host that
 * initClick uses.
 */
package com.hk515.activity.askdoctor;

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

public class PriDocMainActivity extends TabActivity {
	private TabHost tabHost;
	private Button btnTopMore,btn_back;
	private TextView topMenuTitle;
	/**
	 * Static field assigned in onCreate before initControll reads it; onTabChanged only recolours
	 * tabs and never changes the size set here.
	 */
	private static int textSize;
	/**
	 * Public statics overwritten by every onCreate of this activity, so other classes reading them
	 * see the most recent measurement.
	 */
	public static int  displayWidth,displayHeight ;//获取屏幕的尺寸	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that it takes effect
		// before the window content is built.
		setTheme(android.R.style.Theme_NoTitleBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pri_doc);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		// The tests use OR, so a 480-wide screen of any height, or an 800-tall one, gets 13. For
		// example, 720x1280 falls to 16, and so does every size not listed.
		if (displayWidth == 480||displayHeight==800) {
			textSize = 13;
		} else if (displayWidth == 720||displayHeight==1280) {
			textSize = 16;
		} else if (displayWidth == 1080||displayHeight==1920) {
			textSize = 16;
		} else {
			textSize = 16;
		}
		
		// initClick dereferences btnTopMore, btn_back and tabHost, which are assigned only in
		// initControll, so this order must be kept.
		initControll();
		initClick();
	}
	// 初使化控件
	private void initControll() {
		topMenuTitle = (TextView)findViewById(R.id.topMenuTitle);
		btnTopMore = (Button)findViewById(R.id.btnTopMore);
		btn_back = (Button)findViewById(R.id.btn_back);
		topMenuTitle.setText("远程医生");
		tabHost = this.getTabHost();
		

		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("hospital");
		tabSpec1.setIndicator("按医院", null);
		Intent intent = new Intent(PriDocMainActivity.this, HospitalActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tabSpec1.setContent(intent);
		
		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("department");
		tabSpec2.setIndicator("按科室", null);
		Intent intent2 = new Intent(this, DepartmentsActivity.class);
		intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tabSpec2.setContent(intent2);

		TabHost.TabSpec tabSpec3 = tabHost.newTabSpec("doctor");
		tabSpec3.setIndicator("按医生", null);
		Intent intent3 = new Intent(this, OrderListActivity.class);
		// The extra ActivityType=1 is handed to OrderListActivity; only this tab sets it.
		intent3.putExtra("ActivityType", 1);
		intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tabSpec3.setContent(intent3);

		// Tabs are added in this order, so child indexes 0, 1 and 2 of the tab widget match tab
		// indexes 0, 1 and 2, which both styling loops rely on.
		tabHost.addTab(tabSpec1);
		tabHost.addTab(tabSpec2);
		tabHost.addTab(tabSpec3);
		
		TabWidget tabWidget = tabHost.getTabWidget();

		int count = tabWidget.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = tabWidget.getChildAt(i);
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			// The cast assumes the default indicator places its title in a RelativeLayout. Passing
			// 0 clears the bottom-align rule so that CENTER_IN_PARENT can centre the text.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);// 标识文字居中
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int height = dm.heightPixels;
			// The indicator height is the screen height divided by 13 using integer division, e.g.
			// 1280/13 = 98 px and 800/13 = 61 px.
			view.getLayoutParams().height = height / 13;
		}
		
		// Every tab is first painted grey with segmented2, then the current tab (the first added,
		// index 0, at this point) is repainted with segmented and light_blue.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View view = tabWidget.getChildAt(i);           
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.segmented2));   
			TextView tv = (TextView) view.findViewById(android.R.id.title); 
			tv.setTextColor(getResources().getColor(R.color.tab_gray));
			tv.setTextSize(textSize);
			
			if(tabHost.getCurrentTab() == i){
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.segmented));   
				TextView tv1 = (TextView) view.findViewById(android.R.id.title); 
				tv1.setTextColor(getResources().getColor(R.color.light_blue));
				tv1.setTextSize(textSize);
			}
		}
		
	}

	// 点击按钮
	private void initClick() {
		btnTopMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens FindDocMainActivity without finishing this screen, so back returns here.
				Intent intent = new Intent(PriDocMainActivity.this, FindDocMainActivity.class);
				startActivity(intent);
			}
		});
		//点击退出
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		//切换主显示事件
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {			
			@Override
			public void onTabChanged(String tabId) {
				// The same grey-then-highlight pass runs on every switch, so exactly one tab, the
				// current one, ends up highlighted.
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					View view = tabHost.getTabWidget().getChildAt(i);         
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.segmented2));   
					TextView tv = (TextView) view.findViewById(android.R.id.title); 
					tv.setTextColor(getResources().getColor(R.color.tab_gray));
					
					if(tabHost.getCurrentTab() == i){
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.segmented));   
						TextView tv1 = (TextView) view.findViewById(android.R.id.title); 
						tv1.setTextColor(getResources().getColor(R.color.light_blue));
					}
				}
			}
		});
		
	}

}
