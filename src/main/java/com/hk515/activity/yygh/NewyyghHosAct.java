/*
 * Hosts a three-pane sliding menu with left, right and center fragments that share one Handler.
 * The side fragments get that handler and post messages: what 1 reveals the left pane, sets the
 * static SampleListFragment.pageTag to 101 and refreshes the center and right fragments. What 2
 * reveals the right pane, sets the tag to 102 and refreshes only the center list. Requests tagged
 * with this class's simple name are cancelled in onStop.
 */
package com.hk515.activity.yygh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.hk515.activity.R;
import com.hk515.util.VolleyTool;
import com.hk515.fragment.LeftFragment;
import com.hk515.fragment.RightFragment;
import com.hk515.fragment.SampleListFragment;
import com.hk515.slidingMenu.SlidingMenu;

/**
 * 医院科室
 */
public class NewyyghHosAct extends FragmentActivity{
	SlidingMenu mSlidingMenu;
	FragmentTransaction ft ;
	LeftFragment lftfrg;
	SampleListFragment contentfrg;
	RightFragment rightfrg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it is in place before the window is created.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_main);
		// pageTag is static and shared by every SampleListFragment, so it is set before the
		// fragments exist to match the value message 1 uses.
		SampleListFragment.pageTag = 101;
        initView();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(VolleyTool.getInstance(this).getmRequestQueue()!=null){
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(NewyyghHosAct.class.getSimpleName());
		}
	}
	
	/**
	 * Created with no Looper argument during construction, so it runs on the main thread and can
	 * touch views and fragments directly.
	 */
	private Handler handler = new Handler() {
	     @Override
	     public void handleMessage(Message msg) {
	          if(msg.what== 1){
	        	  showLeft();  
	        	  if(contentfrg != null){
	        		  SampleListFragment.pageTag = 101;
	        		  contentfrg.refreshData();
	        	  }
	        	  if(rightfrg != null){
	        		  rightfrg.refreshData();
	        	  }
	          }
	          // Unlike message 1, this branch refreshes only the center list, not the right
	          // fragment.
	          if(msg.what == 2){
	        	  showRight();
	        	  if(contentfrg != null){
	        		  SampleListFragment.pageTag = 102;
	        		  contentfrg.refreshData();
	        	  }
	          }
	     };

	};
	
	public void showLeft(){
		mSlidingMenu.showLeftView();
	}
	public void showRight(){
		mSlidingMenu.showRightView();
	}
	
	/**
	 * The left, right and center layouts must be attached to the menu before the commit, because
	 * the transaction looks up their frame ids.
	 */
	private void initView() {
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.left_frame, null));
		mSlidingMenu.setRightView(getLayoutInflater().inflate(R.layout.right_frame, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.center_frame, null));
		
		// All three fragments go in one transaction, so they are added together in a single
		// commit.
		ft = getSupportFragmentManager().beginTransaction();
		lftfrg = new LeftFragment(handler);
		ft.replace(R.id.left_frame, lftfrg);
		rightfrg = new RightFragment(handler);
		ft.replace(R.id.right_frame, rightfrg);
		contentfrg = new SampleListFragment();
		ft.replace(R.id.center_frame, contentfrg);
		ft.commit();
	}
}
