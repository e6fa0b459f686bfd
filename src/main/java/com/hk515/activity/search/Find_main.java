/*
 * Hosts the hospital, department and doctor search screens as three tabs under a fixed title, with
 * the bottom menu marked on its member button. onCreate measures the screen to pick a tab text
 * size and stores the screen size in public static fields. It then builds the tabs, sizes them and
 * styles them. A tab-change listener repaints every tab so only the current one has the selected
 * background and blue text. refreshBubblingState runs on creation, restart and state restore.
 */
package com.hk515.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.hk515.activity.BaseTabActivity;
import com.hk515.activity.R;

/**
 * 首页-找医院，科室，医生容器
 *
 */
public class Find_main extends BaseTabActivity {
	private TabHost tabHost;
	/**
	 * The text size is static and set once in onCreate, then applied to the tab titles in
	 * initControll; the change listener never resets it.
	 */
	private static int textSize;
	public static int displayWidth;
	public static int displayHeight;
	private Button btnTopMore;
	private Button btn_back;
	private TextView topMenuTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_main);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		// The match uses width or height, so a 480x854 screen gets 13. Every other screen,
		// including 720x1280 and 1080x1920, ends with 16.
		if (displayWidth == 480 || displayHeight == 800) {
			textSize = 13;
		} else if (displayWidth == 720 || displayHeight == 1280) {
			textSize = 16;
		} else if (displayWidth == 1080 || displayHeight == 1920) {
			textSize = 16;
		}else {
			textSize = 16;
		}
		initControll();
		initClick();
		refreshBubblingState();
	}
	
	  @Override
	    protected void onRestart() {
	        super.onRestart();
	        refreshBubblingState();
	    }
	  
	    @Override
	    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	        super.onRestoreInstanceState(savedInstanceState);
	        refreshBubblingState();
	    }

	private void initControll() {
		topMenuTitle = (TextView) findViewById(R.id.topMenuTitle);
		btnTopMore = (Button) findViewById(R.id.showRight);
		btn_back = (Button) findViewById(R.id.showLeft);
		// Both corner buttons of the shared top bar are hidden because this screen is a root
		// container with no back or more action.
		btnTopMore.setVisibility(View.GONE);
		btn_back.setVisibility(View.GONE);
		topMenuTitle.setText("预约搜索");
		tabHost = this.getTabHost();

		
		setBackgroundDrawable(R.id.btnGoMember_wb,R.drawable.menu02b);
		initBottomClickListener();
		
		TabHost.TabSpec tabSpec;
		Intent intent;
		tabSpec = tabHost.newTabSpec("FindyyAct");
		tabSpec.setIndicator("找医院", null);
		intent = new Intent(Find_main.this, FindHospitalAct.class);
		// CLEAR_TOP is set on each tab's intent so that, if an instance of that search screen is
		// already in the task, the activities above it are cleared.
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		tabSpec.setContent(intent);
		
		
		TabHost.TabSpec tabSpec1;
		Intent intent1;
		tabSpec1 = tabHost.newTabSpec("FindksAct");
		tabSpec1.setIndicator("找科室", null);
		intent1 = new Intent(Find_main.this, FindDepartmentsAct.class);
		intent1.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		tabSpec1.setContent(intent1);

		TabHost.TabSpec tabSpec2;
		Intent intent2;
		tabSpec2 = tabHost.newTabSpec("FindysAct");
		tabSpec2.setIndicator("找医生", null);
		intent2 = new Intent(Find_main.this, FindDoctorsAct.class);
		intent2.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		tabSpec2.setContent(intent2);

		// Tabs are added in this order, so the indices 0, 1 and 2 used by the getCurrentTab checks
		// below mean hospital, department and doctor.
		tabHost.addTab(tabSpec);
		tabHost.addTab(tabSpec1);
		tabHost.addTab(tabSpec2);

		TabWidget tabWidget = tabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View view = tabWidget.getChildAt(i);
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
			// Passing 0 removes the bottom alignment from the default tab layout, so the title can
			// sit centred.
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int height = dm.heightPixels;
			// Each tab is given a fixed height of one thirteenth of the screen height; on a
			// 1280-pixel screen that is 1280 / 13 = 98 pixels after integer division.
			view.getLayoutParams().height = height / 13;
		}
		// Every tab is first painted as unselected, then the current one is repainted. Right after
		// the tabs are added the current tab is the first, so the hospital tab starts highlighted.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View view = tabWidget.getChildAt(i);
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.segmented2));
			TextView tv = (TextView) view.findViewById(android.R.id.title);
			tv.setTextColor(getResources().getColor(R.color.tab_gray));
			tv.setTextSize(textSize);
			if (tabHost.getCurrentTab() == i) {// 选中
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.segmented));
					TextView tv1 = (TextView) view.findViewById(android.R.id.title);
					tv1.setTextColor(getResources().getColor(R.color.light_blue));
					tv1.setTextSize(textSize);
			}
		}
	}

	/**
	 * 监听选项卡
	 */
	private void initClick() {
		// The listener repeats the colouring of initControll on each switch, so only the chosen
		// tab keeps the segmented background and blue title while the other two return to grey.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					View view = tabHost.getTabWidget().getChildAt(i);
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.segmented2));
					TextView tv = (TextView) view.findViewById(android.R.id.title);
					tv.setTextColor(getResources().getColor(R.color.tab_gray));
					if (tabHost.getCurrentTab() == i) {// 选中
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.segmented));
						TextView tv1 = (TextView) view.findViewById(android.R.id.title);
						tv1.setTextColor(getResources().getColor(R.color.light_blue));
					}
				}
			}
		});
	}
}
