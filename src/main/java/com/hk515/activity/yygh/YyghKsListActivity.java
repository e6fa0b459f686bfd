/*
 * Lists either the departments of one hospital or those matching a city and department search, and
 * opens a department's doctor list on tap. onCreate copies the intent extras into fields and
 * starts a worker thread that calls getData. getData builds list and ListAdapter and then posts a
 * message. The handler, created on the main thread, dismisses pdDialog and attaches the adapter.
 * The values of CityId, KsId and hosName decide both the endpoint getData calls and which columns
 * each row shows.
 */
package com.hk515.activity.yygh;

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

public class YyghKsListActivity extends BaseActivity {
	private Handler handler;
	ListView ksListView;
	List<Map<String, String>> list;
	private String HospitalNumber;
	private String CityId;
	private String KsId;
	SimpleAdapter ListAdapter;
	private String hosId;
	private String hosName;
	private Button btnKsButton;
	private String serviceUrl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ks);
		initBottomHomeButtonClickListener();
		hosId = getIntent().getStringExtra("HosId");
		hosName = getIntent().getStringExtra("HosName");
		// A null hosName marks the search route. The hospital button is hidden here, and later
		// each row also shows its hospital's name.
		if (hosName == null) {
			new ControlManage(this).SetControlGONE(R.id.btnHospital);
			setBackgroundDrawable(R.id.btnKs, R.drawable.nav3b);
		} else {

			setBackgroundDrawable(R.id.btnKs, R.drawable.nav1b);
		}
		HospitalNumber = getIntent().getStringExtra("HospitalNumber");
		setText(R.id.topMenuTitle, hosName);
		setClickBackListener(R.id.btnTopBack);

		btnKsButton = (Button) findViewById(R.id.btnKs);

		Button hospital = (Button) findViewById(R.id.btnHospital);
		hospital.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YyghKsListActivity.this,
						YyghHospitalDetialActivity.class);				
				intent.putExtra("HosId", hosId);
				intent.putExtra("HosName", hosName);
				startActivity(intent);
			}

		});
		CityId = getIntent().getStringExtra("CityId");
		KsId = getIntent().getStringExtra("KsId");
		ksListView = (ListView) findViewById(R.id.ksListView);
		// This handler is created in onCreate on the main thread, so handleMessage runs there and
		// may touch views. Both the success path and the failure path send it exactly one message.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				ksListView.setAdapter(ListAdapter);
				// getData resets list to an empty list before anything can throw, so list is
				// non-null here even after a failed request.
				if (list.size() == 0) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"没有数据！", 2);
					toast.show();
				}
			}
		};
		showLoading("提示", "正在加载请稍候！");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// On success getData posts to handler itself, so only the catch blocks send
					// here. Without them the loading dialog would stay open after a failure.
					getData(hosId);
				} catch (JSONException e) {
					ErrorLog.W("YyghKsListActivity", e);
					handler.sendEmptyMessage(0);
				}catch (IOException ie) {
					ErrorLog.W("YyghKsListActivity", ie);
					handler.sendEmptyMessage(0);
				}

			}

		});
		thread.start();
		ksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) ksListView
						.getItemAtPosition(arg2);
				final String Id = map.get("Id");
				final String KsName = map.get("KsName");
				final String DepartmentNumber = map
						.get("DepartmentNumber");
				// When the intent gave no hospital number or name, they are taken from the row
				// clicked.
				String rowHospitalNumber = HospitalNumber;
				String rowHosName = hosName;
				if (rowHospitalNumber == null) {
					rowHospitalNumber = map.get("HospitalNumber");
				}
				if (rowHosName == null) {
					rowHosName = map.get("HospitalName");
				}
				Intent intent = new Intent(YyghKsListActivity.this,
						YyghKsdoctorListActivity.class);
				intent.putExtra("KsId", Id);
				intent.putExtra("HospitalNumber", rowHospitalNumber);
				intent.putExtra("DepartmentNumber", DepartmentNumber);
				intent.putExtra("HosId", hosId);
				intent.putExtra("HosName", rowHosName);
				intent.putExtra("KsName", KsName);
				startActivity(intent);
			}
		});
	}

	protected void getData(String hosId) throws JSONException, IOException {
		list = new ArrayList<Map<String, String>>();
		HKRestClient client = new HKRestClient();
		String jsonString;
        // With neither CityId nor KsId set, every department of hosId is fetched. Otherwise the
        // search endpoint is used with i fixed at 1, so only that page is requested. For example,
        // CityId "5" and KsId "12" give ?i=1&cityID=5&ksID=12.
        if(CityId==null&&KsId==null){
        	serviceUrl="YyghService/GetHY_HospitalDepartmentsAll";
	       jsonString = client.getString(serviceUrl+"?hospitalID=" + hosId);
        }else{
        	serviceUrl="YyghService/GetBydepartmentsNameDepartmentsView";
        	jsonString = client.getString(serviceUrl+"?i=" + 1 + "&cityID="
    				+ CityId + "&ksID=" + KsId);        	
        }
        System.out.println("---1");
        System.out.println("hosId = "+hosId);
        System.out.println("---2");
		JSONObject jsonObject = new JSONObject(jsonString);
		JSONArray jsonArray = jsonObject.getJSONArray("ReturnData");

		// ReturnData must be an array here. getJSONArray otherwise throws JSONException, which
		// reaches the thread's catch and still closes the dialog.
		list = JSONConvertHelper.getList(jsonArray);

		 // On the search route, where hosName is null, HospitalName is bound to R.id.hosname as a
		 // third column.
		 if(hosName==null){
			 ListAdapter = new SimpleAdapter(this, list, R.layout.kslist,
						new String[] { "KsName", "HaoYuanCount","HospitalName" }, new int[] {
								R.id.ksText, R.id.kshy,R.id.hosname});			        	 
		}else{
	       ListAdapter = new SimpleAdapter(this, list, R.layout.kslist,
				new String[] { "KsName", "HaoYuanCount" }, new int[] {
						R.id.ksText, R.id.kshy });
		}

		Message msg = handler.obtainMessage();

		msg.sendToTarget();
	}

}
