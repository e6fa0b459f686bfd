/*
 * Lists the cities returned by the GetOnlineHospitalCityList service, each with its hospital
 * count. Tapping a city saves its id and opens HospitalActivity for it. onCreate sets up the
 * views, sends a POST built by getRequestUrl and getRequestObject, and attaches the click
 * listener. onResponse parses ReturnData into the list field and binds MyAdapter, and both network
 * callbacks close the loading indicator opened in doJsonRequest. The chosen id is kept under
 * ChoiceCityID in the hk_question_doc preferences, so it outlives this screen, which finishes
 * after the tap.
 */
package com.hk515.activity.askdoctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.entity.Cityinfo;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Serves as the listener for both outcomes of its own request; onDestroy cancels that request by
 * tag so neither callback runs afterwards.
 */
public class ChoiceCityActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener {

	private ListView lv;
	private List<Cityinfo> list;
	private MyAdapter adapter;
	/**
	 * Assigned only inside the click handler, so it stays null until the first tap.
	 */
	private SharedPreferences mPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_lv);

		initControll();
		// initControll has to come before this call because onResponse adds to list and sets the
		// adapter on lv.
		doJsonRequest();
		initClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			// Cancels requests carrying the tag set in doJsonRequest, so onResponse and
			// onErrorResponse never run on a destroyed screen.
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(ChoiceCityActivity.class.getSimpleName());
		}
	}

	private void initControll() {

		setText(R.id.topMenuTitle, "请选择城市");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);

		list = new ArrayList<Cityinfo>();
		lv = (ListView) findViewById(R.id.lv);

	}

	private void initClick() {

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// The item comes through MyAdapter.getItem, so it is the Cityinfo built from the
				// response entry at that position.
				Cityinfo city = (Cityinfo) lv.getItemAtPosition(arg2);

				// 保存所选城市，并进入该城市的医院列表
				mPreference = getSharedPreferences("hk_question_doc", MODE_PRIVATE);
				// commit writes synchronously, so the id is stored before HospitalActivity starts.
				mPreference.edit().putString("ChoiceCityID", city.getCityID()).commit();

				Intent i = new Intent(ChoiceCityActivity.this, HospitalActivity.class);
				// CityID is the AreaId string from the response, the same value just saved to
				// preferences.
				i.putExtra("CityID", city.getCityID());
				i.putExtra("HospitalType", 1);
				startActivity(i);
				// Finishing removes this screen, so going back from HospitalActivity does not
				// return to the city list.
				finish();

			}
		});
	}

	/**
	 * 城市列表请求链接
	 */
	private String getRequestUrl() {
		// The base address comes from the request_url string resource, with the service path
		// appended.
		return new StringBuilder(String.valueOf(getString(R.string.request_url))).append("OnlineHospitalService/GetOnlineHospitalCityList")
				.toString();
	}

	/**
	 * 获取请求JSONObject对象
	 */
	private JSONObject getRequestObject() {

		// Stays null when building or parsing the JSON throws, and doJsonRequest then passes that
		// null as the request body.
		JSONObject jsonObject = null;
		try {
			JSONStringer jstringer = new JSONStringer().object().key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			Map<String, String> result = Encryption.getEncryption(jstringer.toString());
			String ParaHashMd5 = Encryption.getMD5(jstringer.toString());
			String ParaHashCBC = result.get("CBCString");

			// The outgoing body holds only the two values derived from the PlatformType string
			// above.
			jstringer = new JSONStringer().object().key("ParaHashCBC").value(ParaHashCBC).key("ParaHashMd5").value(ParaHashMd5).endObject();
			jsonObject = new JSONObject(jstringer.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;

	}

	private void doJsonRequest() {

		showLoading(getResources().getString(R.string.tip_init));

		// 获取url
		String Url = getRequestUrl();

		// 获取请求对象
		JSONObject jsonObject = getRequestObject();

		// The activity is passed as both the success and the error listener.
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(com.android.volley.Request.Method.POST, Url, jsonObject, this,
				this);
		jsonObjectRequest.setTag(ChoiceCityActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissLoading();
		MessShow(VolleyErrorHelper.getMessage(error, this));

	}

	@Override
	public void onResponse(JSONObject response) {

		dismissLoading();
		try {
			boolean istrue = false;
			// If IsSuccess is missing, getBoolean throws and the catch logs it, so the list
			// remains empty.
			if (response != null && !"".equals(response)) {
				istrue = response.getBoolean("IsSuccess");
			}

			if (istrue) {
				JSONArray jsonarray = response.getJSONArray("ReturnData");
				int arraySize = jsonarray.length();
				if (arraySize > 0) {
					JSONObject jsons;
					for (int i = 0; i < jsonarray.length(); i++) {
						jsons = jsonarray.getJSONObject(i);
						Cityinfo cityinfo = new Cityinfo();
						// Each entry needs AreaId and CityName as strings and HospitalCount as an
						// int; a missing key ends the loop, keeping the entries parsed before it.
						cityinfo.setCityID(jsons.getString("AreaId"));
						cityinfo.setName(jsons.getString("CityName"));
						cityinfo.setHospitalCount(jsons.getInt("HospitalCount"));
						list.add(cityinfo);
					}
				}
			}

		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}

		// Reached after failures too: for example, IsSuccess false leaves the size at 0 and shows
		// the no-data message, while three entries with a bad third still display two rows.
		if (list != null && !"".equals(list)) {
			if (list.size() > 0) {
				adapter = new MyAdapter(list);
				lv.setAdapter(adapter);
			} else {
				MessShow("没有数据！");
			}
		}

	}

	private class MyAdapter extends BaseAdapter {

		private List<Cityinfo> list;

		public MyAdapter(List<Cityinfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids; nothing in this screen reads them.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Cityinfo area = list.get(position);
			ViewHolder vh;

			// Only new rows inflate lv_txt3_item and look up both TextViews; recycled rows take
			// them from the ViewHolder tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(ChoiceCityActivity.this).inflate(R.layout.lv_txt3_item, null);
				vh.txt_item1 = (TextView) convertView.findViewById(R.id.txt_item1);
				vh.txt_item2 = (TextView) convertView.findViewById(R.id.txt_item2);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
				convertView.setTag(vh);
			}

			vh.txt_item1.setText(area.getName());
			// A HospitalCount of 12, for instance, is shown as （12家医院） next to the city name.
			vh.txt_item2.setText("（" + area.getHospitalCount() + "家医院）");

			return convertView;
		}

	}

	private class ViewHolder {
		private TextView txt_item1;
		private TextView txt_item2;
	}

}
