/*
 * Hosts two tabs, a message list (MyQuestionActivity) and an ordered list (OrderFinishActivity),
 * under a fixed title bar. onCreate picks a text size from the screen size and only then builds
 * and styles the tabs. Titles are centred, each tab is one thirteenth of the screen height tall,
 * and the current tab gets the segmented background with light_blue text while the others get
 * segmented2 with tab_gray. The tab-change listener repeats the colour styling, and
 * refreshBubblingState runs on both create and restart.
 */
package com.hk515.activity.myquestion;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.hk515.activity.BaseTabActivity;
import com.hk515.activity.R;

public class MyQuestionIndexActivity extends BaseTabActivity {

	private TabHost tabHost;
	
	private ImageView img_top;			
	private TextView topMenuTitle;
	private Button btnTopMore;
	private Button btn_back;
	/**
	 * This is static, so it is shared by every instance; it is set in onCreate before initControll
	 * applies it.
	 */
	private static int textSize;
	
	private int displayWidth;
	private int displayHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_index);
		
		DisplayMetrics dm = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(dm);    
        displayWidth = dm.widthPixels;         		//宽  
		displayHeight = dm.heightPixels;    		//高    
		
		// Either dimension matching is enough: 480x854 and 600x800 both get 13. Every other branch
		// gives 16.
		if(displayWidth==480 || displayHeight==800){
			textSize = 13;
			  
		}else if(displayWidth==720 || displayHeight==1280){
			textSize = 16;			
		}else if(displayWidth==1080 || displayHeight==1920){
			textSize = 16;
		}else{
			textSize = 16;
		}
		
		// Must follow the textSize choice above, because initControll applies that size to the tab
		// titles.
		initControll();
		initClick();
		//刷新气泡状态
		refreshBubblingState();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		//刷新气泡状态
		refreshBubblingState();
	}
	
	private void initControll() {
		initBottomClickListener();
		setBackgroundDrawable(R.id.btnGoSeach_wb, R.drawable.menu04b);
		
		topMenuTitle = (TextView) findViewById(R.id.topMenuTitle);
		btnTopMore = (Button) findViewById(R.id.btnTopMore);
		btn_back = (Button) findViewById(R.id.btn_back);
		img_top = (ImageView) findViewById(R.id.img_top);
		
		topMenuTitle.setText("我的提问");
		btnTopMore.setVisibility(View.GONE);
		btn_back.setVisibility(View.GONE);			
		img_top.setVisibility(View.GONE);
		
		tabHost = getTabHost();              

		// 两个选项卡对应的Activity
		TabHost.TabSpec spec1 = tabHost.newTabSpec("hospital");
		spec1.setIndicator("消息", null);
		Intent newIntent = new Intent(this, MyQuestionActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		spec1.setContent(newIntent);

		TabHost.TabSpec spec2 = tabHost.newTabSpec("department");
		spec2.setIndicator("已订购", null);
		Intent orderIntent = new Intent(this, OrderFinishActivity.class);
		orderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		spec2.setContent(orderIntent);
		
		// Adding order fixes the indexes: 0 is messages and 1 is ordered. Tab 0 is current
		// afterwards, so it is the one highlighted below.
		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		
		TabWidget tabWidget = tabHost.getTabWidget();
		 
		for (int i = 0; i < tabWidget.getChildCount(); i++) {   //标题居中并设置选项卡高度
			View child = tabWidget.getChildAt(i);
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			// The cast assumes each tab title sits in a RelativeLayout. The bottom rule is cleared
			// before centring so the title is not pinned to the bottom.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			
			DisplayMetrics dm = new DisplayMetrics();    
			getWindowManager().getDefaultDisplay().getMetrics(dm);    
		    int heightPixels = dm.heightPixels;    
			
		
			// Integer division truncates: an 800-pixel screen gives 61 and a 1920-pixel screen
			// gives 147.
			child.getLayoutParams().height = heightPixels/13;		//设置tab高度
		}

		// Every tab is first styled as unselected, and then the current one is overwritten with
		// the selected look.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {   //设置被选中和没有被选中的样式
			
			View v = tabWidget.getChildAt(i);

			v.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.segmented2));
			
			TextView textView = (TextView) v
					.findViewById(android.R.id.title);
			textView.setTextColor(getResources().getColor(R.color.tab_gray));
			textView.setTextSize(textSize);
			
			if (tabHost.getCurrentTab() == i) {
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.segmented));
				
				TextView tv = (TextView) v
						.findViewById(android.R.id.title); 
				tv.setTextColor(getResources().getColor(R.color.light_blue));
				tv.setTextSize(textSize);
			} 
		}
	}

	private void initClick(){
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				
				// Only backgrounds and colours are reset on each change; the text size set in
				// initControll stays on each title.
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					View v = tabHost.getTabWidget().getChildAt(i);
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.segmented2));
					
					TextView textView = (TextView) v
							.findViewById(android.R.id.title);
					textView.setTextColor(getResources()
							.getColor(R.color.tab_gray));
					if (tabHost.getCurrentTab() == i) {
						v.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.segmented));
						
						TextView tv = (TextView) v
								.findViewById(android.R.id.title);
						tv.setTextColor(getResources()
								.getColor(R.color.light_blue));
					}
				}

			}
		});
		
		
		
	}
}
