/*
 * Hosts a three-panel sliding menu, with the city list on the left, the area list on the right and
 * the hospital list in the centre. The side fragments receive this activity's Handler and post
 * message codes back to it. The Handler then opens the matching panel, sets the static
 * HospitalListFragment.pageTag and asks the centre list to reload. Volley requests tagged with
 * this class's simple name are cancelled when the activity stops.
 */
package com.hk515.activity.registration;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.hk515.activity.R;
import com.hk515.activity.registration.fragment.AreaListFragment;
import com.hk515.activity.registration.fragment.CityListFragment;
import com.hk515.activity.registration.fragment.HospitalListFragment;
import com.hk515.slidingMenu.SlidingMenu;
import com.hk515.util.VolleyTool;

public class HospitalListActivity extends FragmentActivity {
    SlidingMenu mSlidingMenu;
    FragmentTransaction fragmentTransaction;
    CityListFragment leftFragment;
    AreaListFragment rightFragment;
    HospitalListFragment centerFragment;
    /**
     * Dispatches on msg.what. 1 opens the city panel, switches the centre to city mode and reloads
     * both centre and area lists. 2 opens the area panel and switches the centre to area mode. 3
     * hides the area in the centre. 4 resets the centre's advert picture. Codes 3 and 4 expect
     * centerFragment to have been set by initView.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                showLeft();
                if(centerFragment!=null){
                    // pageTag is static and must be set before refreshData, so the center list
                    // reloads in city mode. TAG_RIGHT_FRAGMENT below selects area mode.
                    HospitalListFragment.pageTag=HospitalListFragment.TAG_LEFT_FRAGMENT;//按城市
                    centerFragment.refreshData();//切换城市时刷新一下
                }
                // The area list reloads on a city change (code 1) but not on an area change (code
                // 2).
                if(rightFragment!=null){
                    rightFragment.refreshData();//刷新一下
                }
            }
            if(msg.what==2){
                showRight();
                if(centerFragment!=null){
                    HospitalListFragment.pageTag=HospitalListFragment.TAG_RIGHT_FRAGMENT;//按地区
                    centerFragment.refreshData();//切换地区时刷新一下
                }
            }
            if(msg.what==3){
                centerFragment.hideArea();
            }
            if(msg.what==4){
                centerFragment.refreshPicture();//重置广告图片
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the window is built with the
        // no-title-bar theme.
        setTheme(android.R.style.Theme_Black_NoTitleBar);//去掉自带标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_main);
        initView();
    }

   @Override
   protected void onStop() {
       super.onStop();
       // cancelAll drops only queued requests whose tag equals the string "HospitalListActivity".
       if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
           VolleyTool
                   .getInstance(this)
                   .getmRequestQueue()
                   .cancelAll(HospitalListActivity.class.getSimpleName());
       }
   }

    public void showLeft(){
        mSlidingMenu.showLeftView();
    }
    public void showRight(){
        mSlidingMenu.showRightView();
    }

    /**
     * The three frames are attached to the sliding menu first, so the container ids used by
     * replace exist in the view hierarchy when the transaction runs.
     */
    private void initView() {
        mSlidingMenu = (SlidingMenu)findViewById(R.id.slidingMenu);
        mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.left_frame, null));
        mSlidingMenu.setRightView(getLayoutInflater().inflate(R.layout.right_frame, null));
        mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.center_frame, null));
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
         // Passing the Handler is the only route by which the side fragments report selections
         // back to this activity.
         leftFragment = new CityListFragment(handler);
        fragmentTransaction.replace(R.id.left_frame, leftFragment);
         rightFragment = new AreaListFragment(handler);
        fragmentTransaction.replace(R.id.right_frame,rightFragment);
        centerFragment = new HospitalListFragment();
        fragmentTransaction.replace(R.id.center_frame,centerFragment);
        // All three replace calls share one transaction and are committed together.
        fragmentTransaction.commit();
    }
    public boolean isShowLeft() {
        return mSlidingMenu.isShowLeft();
    }

    public boolean isShowRight(){
        return mSlidingMenu.isShowRight();
    }
}
