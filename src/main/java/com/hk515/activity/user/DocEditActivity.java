/*
 * Lets a self-registered doctor change province, city, hospital name, department and title.
 * onCreate reads the current ids from the intent and fills the title, department and province
 * spinners from the server with those ids preselected. The province listener then reloads the city
 * spinner for each selected province. The confirm button checks the hospital name, after which
 * Register posts the choices on a worker thread and hands the reply to the handler, which shows
 * the message and closes the page on success.
 */
package com.hk515.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ControlManage;
import com.hk515.util.ErrorLog;
import com.hk515.entity.AreaItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/***********************************************
 * 修改医生资料（自行注册的医生：所在省市、医院、科室、职称） *
 ********************************************/
public class DocEditActivity extends BaseActivity {

	private Spinner ProvinceSpinner, CitySpinner, Sp_ks, Sp_zc;
	/**
	 * The four id fields come from the intent and only serve to preselect spinner items;
	 * HospitalName is read from the form on each confirm, before the worker thread uses it.
	 */
	private String sdpdid, cityid, Zcid, Departmentid, HospitalName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doc_edit);
		setText(R.id.topMenuTitle, "修改资料");
		setClickBackListener(R.id.btnTopBack);
		Intent intent = getIntent();
		sdpdid = intent.getStringExtra("sdpdid");
		cityid = intent.getStringExtra("cityid");
		Zcid = intent.getStringExtra("Zcid");
		Departmentid = intent.getStringExtra("Departmentid");
		setText(R.id.bindLab_zh, intent.getStringExtra("userzh"));
		setText(R.id.hos_name, intent.getStringExtra("HospitalName"));
		ProvinceSpinner = (Spinner) findViewById(R.id.sp_con);
		CitySpinner = (Spinner) findViewById(R.id.sp_cit);
		Sp_ks = (Spinner) findViewById(R.id.sp_ks);
		Sp_zc = (Spinner) findViewById(R.id.sp_zc);
		// Fills run in order, so one failure, such as a missing array, skips the fills after it;
		// with no province adapter the listener below never fires and no city request is made.
		try {
			// 职称、科室
			JSONObject require = jsonHelper.getLoading("UserService/GetDoctorRegisterRequireInfo");
			fill(Sp_zc, require.getJSONArray("TypeRequires"), "TypeName", Zcid);
			fill(Sp_ks, require.getJSONArray("DepartmentRequires"), "DepartmentsName", Departmentid);
			fill(ProvinceSpinner, jsonHelper.getLoading("UserService/GetProvince").getJSONArray("ReturnData"), "Name", sdpdid);
		} catch (Exception e) {
			ErrorLog.W("DocEditActivity", e);
		}
		// Fires once after the province adapter is set and again on each change; every call
		// replaces the city list and tries to preselect cityid, so if cityid is not in the new
		// list the first city is chosen.
		ProvinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					fill(CitySpinner, jsonHelper.getLoading("UserService/GetCity?SID=" + selected(ProvinceSpinner))
							.getJSONArray("ReturnData"), "Name", cityid);
				} catch (Exception e) {
					ErrorLog.W("DocEditActivity", e);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		Button btn_sure = (Button) findViewById(R.id.btnforsure);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HospitalName = new ControlManage(DocEditActivity.this).getControlValue(R.id.hos_name).trim();
				if (TextUtils.isEmpty(HospitalName)) {
					MessShow("医院名称没有填写！");
				} else {
					showLoading("提示", "正在提交数据请稍候！");
					new Thread(new Runnable() {
						public void run() {
							Register();
						}
					}).start();
				}
			}
		});
	}

	/**
	 * 下拉框：rows 的 Id 和 name 字段，选中 Id 为 selectedId 的一项
	 */
	private void fill(Spinner spinner, JSONArray rows, String name, String selectedId) throws JSONException {
		List<AreaItem> list = new ArrayList<AreaItem>();
		// Stays 0 when no row's Id equals selectedId, including a null selectedId, so the first
		// row is shown; e.g. Ids 3, 7, 9 with selectedId "7" give position 1, and with duplicate
		// ids the last match wins.
		int position = 0;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			// getInt throws JSONException for a non-numeric Id, which aborts the whole fill and
			// leaves the spinner's old adapter in place.
			list.add(new AreaItem(row.getInt("Id"), row.getString(name)));
			if (row.getString("Id").equals(selectedId)) {
				position = i;
			}
		}
		ArrayAdapter<AreaItem> adapter = new ArrayAdapter<AreaItem>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(position);
	}

	/**
	 * Returns the id of the chosen AreaItem, or 0 when the spinner has no selection, e.g. an empty
	 * or never-filled list.
	 */
	private int selected(Spinner spinner) {
		AreaItem item = (AreaItem) spinner.getSelectedItem();
		return item == null ? 0 : item.getID();
	}

	/**
	 * 提交修改
	 */
	private void Register() {
		// Runs on the worker thread; on any exception the message carries an empty Bundle, so the
		// handler takes its else branch and shows the default failure text.
		Message msg = handler.obtainMessage();
		try {
			// Builds {"doctorViewPhone":{"SID","CID","ZcID","DepartmentNumber","HospitalName"}}
			// from the spinner selections as they are when the thread runs.
			JSONStringer vehicle = new JSONStringer().object().key("doctorViewPhone").object().key("SID")
					.value(selected(ProvinceSpinner)).key("CID").value(selected(CitySpinner)).key("ZcID").value(selected(Sp_zc))
					.key("DepartmentNumber").value(selected(Sp_ks)).key("HospitalName").value(HospitalName).endObject().endObject();
			JSONObject result = jsonHelper.postLoading("UserService/EditDoctor", vehicle.toString());
			Bundle b = new Bundle();
			b.putString("ReturnMessage", result.getString("ReturnMessage"));
			b.putString("ReturnData", result.getString("ReturnData"));
			msg.setData(b);
		} catch (Exception e) {
			ErrorLog.W("DocEditActivity", e);
		}
		msg.sendToTarget();
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may dismiss
	 * the loading dialog and show messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			Bundle b = msg.getData();
			// Only a ReturnData equal to the string "1" counts as success; a missing key yields
			// null and takes the failure branch.
			if ("1".equals(b.getString("ReturnData"))) {
				MessShow(b.getString("ReturnMessage"));
				finish();
			} else {
				MessShow(b.getString("ReturnMessage", "修改失败！"));
			}
		}
	};
}
