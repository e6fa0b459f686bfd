/*
 * Lets the user pick a department from a list fetched from the server, or search all departments
 * by the typed name, and then opens WBKsDoctorListActivity. onCreate shows a loading dialog and
 * starts a worker thread that runs GetJc_Areaks. That method fills list and mSimpleAdapter, then
 * posts a message. The handler dismisses the dialog on the main thread and binds the adapter. Both
 * click paths call getedittext first, so edtys holds the current input before it goes into the
 * intent.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ControlManage;
import com.hk515.util.ErrorLog;
import com.hk515.http.HKRestClient;
import com.hk515.http.JSONConvertHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBfindksActivity extends BaseActivity {
	ListView ksListView;
	
	SimpleAdapter mSimpleAdapter;
	/**
	 * Rows parsed from ReturnData. They are written on the worker thread and read through
	 * mSimpleAdapter on the main thread only after the handler message arrives.
	 */
	List<Map<String, String>> list;
	private Button btn_search;
	private String edtys;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_sy_kesi);
		
		this.setClickBackListener(R.id.btnTopBack);
		this.setnotsee(R.id.btnTopSX);
		setText(R.id.topMenuTitle, "选择科室");
		
		ksListView=(ListView)findViewById(R.id.KesiListView);
		btn_search=(Button)findViewById(R.id.btn_send);
		
		// Created in onCreate on the main thread, so handleMessage runs there and may touch views.
		// It must exist before the worker thread starts, because GetJc_Areaks obtains its messages
		// from it.
		handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			pdDialog.dismiss();

			// arg1 is 1 only when ReturnData had at least one row. Otherwise mSimpleAdapter may
			// never have been built, so it is read only in the else branch.
			if (msg.arg1 == 0) {
				Toast.makeText(getApplicationContext(), "没有数据！", 2).show();
			}else{
				if(!mSimpleAdapter.isEmpty()){
					ksListView.setAdapter(mSimpleAdapter);
				}
			}
		}
	};
	this.showLoading("提示", "正在加载请稍候！");
	Thread thread = new Thread(new Runnable() {

		@Override
		public void run() {
			GetJc_Areaks();
		}
	});
	
	thread.start();
	
	//这是每个ListView绑定的事件
	ksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				
				getedittext();
				//这些都是获取选中定科室信息
				HashMap<String,String> ListItem = (HashMap<String,String>) ksListView.getItemAtPosition(position);
				String Id = ListItem.get("Id");//这是获取科室编号
				String departname = ListItem.get("DepartmentsName");//这是选中定科室名称
				//这是将科室名称和编号放到Bundm然后转到医生列表页面做查询
				Intent intent = new Intent(WBfindksActivity.this, WBKsDoctorListActivity.class);
				// Sends the row's Id and DepartmentsName together with whatever getedittext last
				// read from the input box, which may be empty.
				intent.putExtra("DepartmentId", Id);
				intent.putExtra("doctorName", edtys);
				intent.putExtra("DepartmentsName", departname);//这是将科室名称放到Bundm然后转到医生列表页面做查询
				startActivity(intent);
			}
		});
	
	//下面这是按钮查询事件
	btn_search.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				getedittext();
				Intent intent1 = new Intent(WBfindksActivity.this, WBKsDoctorListActivity.class);
				// The search button passes "0" instead of a row id and adds no DepartmentsName
				// extra, so the receiving screen gets only the typed name.
				intent1.putExtra("DepartmentId", "0");
				intent1.putExtra("doctorName", edtys);
				startActivity(intent1);
		}
	});
	
	
	}
	
	//-------------------获取页面的各种信息------------------------
	public void getedittext(){
		ControlManage Cm=new ControlManage(this);
		// Refreshes edtys from the et_input view. Both click handlers call this before building an
		// intent; without it, the previous input would be sent.
		edtys=Cm.getControlValue(R.id.et_input);
	
	}
	
	/**
	 * Runs on the worker thread. After an IOException or JSONException the error is logged
	 * and a message with arg1 == 0 is sent to the handler.
	 */
	protected void GetJc_Areaks() {
		list = new ArrayList<Map<String, String>>();

		HKRestClient bopClient = new HKRestClient();

		try {
			String jsonString = bopClient
					.getString("UserService/GetOpenWebDepartments");
			JSONObject jsonObject = new JSONObject(jsonString);
			
			JSONArray jsonArray = jsonObject.getJSONArray("ReturnData");

			// The message is obtained before the length check, so the non-empty and empty outcomes
			// share one sendToTarget call.
			Message msg = handler.obtainMessage();
			if (jsonArray.length() > 0) {
				list = JSONConvertHelper.getList(jsonArray);

				// The target array has only one view id, so each row shows just the first key,
				// DepartmentsName. Id stays in the row map for the click handler.
				mSimpleAdapter = new SimpleAdapter(this, list,
						R.layout.kslistitem, new String[] { "DepartmentsName","Id" },
						new int[] { R.id.ksText});

				msg.arg1 = 1;
			} else {
				msg.arg1 = 0;
			}

			msg.sendToTarget();
		} catch (IOException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
			handler.obtainMessage().sendToTarget();
		} catch (JSONException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
			handler.obtainMessage().sendToTarget();
		}
	}
}
