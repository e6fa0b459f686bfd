/*
 * Lists cities from the server with their hospital counts. When one is picked, it saves the choice
 * in SharedPreferences and opens HospitalActivity for that city. onCreate prepares the views and
 * an empty list, then doJsonRequest builds the body with getRequestObject and queues a POST whose
 * reply comes back to onResponse or onErrorResponse on this activity. onResponse appends one
 * Cityinfo per ReturnData entry and attaches MyAdapter to the list. onDestroy cancels any
 * still-pending request by the tag set when it was queued.
 */
package com.hk515.activity.ask;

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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.Cityinfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/***
 * 选择城市
 */

public class ChoiceCityActivity extends BaseActivity implements
		Response.ErrorListener, Response.Listener<JSONObject> {
	private ListView lv;
	private List<Cityinfo> list;
	private MyAdapter adapter;
	// 本地缓存
	private SharedPreferences mPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_lv);
		initControll();
		// initControll must come first, because the response handler appends to list and sets the
		// adapter on lv, and both are created there.
		doJsonRequest();
		initClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same tag as doJsonRequest, so a reply that lands after destruction is not
		// delivered to this activity.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(ChoiceCityActivity.class.getSimpleName());
		}
	}

	/**
	 * 初始化控件
	 */
	private void initControll() {
		setText(R.id.topMenuTitle, "请选择城市");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		list = new ArrayList<Cityinfo>();
		lv = (ListView) findViewById(R.id.lv);
	}

	/**
	 * 点击事件
	 */
	private void initClick() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cityinfo item = (Cityinfo) lv.getItemAtPosition(position);
				// The preferences file is opened at click time. The city id, hospital count and
				// name are saved in hk_question_doc and also passed as extras. commit() writes
				// them synchronously before the next screen starts.
				mPreference = getSharedPreferences("hk_question_doc", MODE_PRIVATE);
				mPreference
						.edit()
						.putString("ChoiceCityID", item.getCityID())
						.putInt("HospitalCount", item.getHospitalCount())
						.putString("ChoiceCityName", item.getName())
						.commit();
				Intent intent = new Intent(ChoiceCityActivity.this,
						HospitalActivity.class);
				intent.putExtra("CityID", item.getCityID());
				intent.putExtra("HospitalCount", item.getHospitalCount());
				intent.putExtra("ChoiceCityName", item.getName());
				intent.putExtra("HospitalType", 1);
				startActivity(intent);
				// Finishing here means going back from HospitalActivity skips this list.
				finish();
			}
		});
	}

	/**
	 * 请求地址
	 * 
	 * @return
	 */
	private String getRequestUrl() {
		return "http://patientapi.example/OnlineHospitalService/GetOnlineHospitalCityList";
	}

	/**
	 * 获取请求的JSONobject
	 * 
	 * @return
	 */
	private JSONObject getRequestObject() {
		// Stays null if building the JSON throws, and doJsonRequest hands that null straight to
		// MyJsonObjectRequest.
		JSONObject object = null;
		try {
			// Only PlatformType 2 goes in. What is sent is the CBCString entry of
			// Encryption.getEncryption and the Encryption.getMD5 value, both computed from this
			// JSON text, under ParaHashCBC and ParaHashMd5.
			JSONStringer builder = new JSONStringer().object()
					.key("PlatformType").value(2).endObject();
			Map<String, String> mapEn = Encryption.getEncryption(builder
					.toString());
			String paraHashMD5 = Encryption.getMD5(builder.toString());
			String paraHashCBC = mapEn.get("CBCString");
			JSONStringer paramjsonbuilder = new JSONStringer().object()
					.key("ParaHashCBC").value(paraHashCBC).key("ParaHashMd5")
					.value(paraHashMD5).endObject();
			object = new JSONObject(paramjsonbuilder.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 提交请求
	 */
	private void doJsonRequest() {
		// The dialog shown here is dismissed by both callbacks through pdDialog.
		showLoading("提示", getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject object = getRequestObject();
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, object, this, this);
		jsonObjectRequest.setTag(ChoiceCityActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue()
				.add(jsonObjectRequest);
	}

	/**
	 * 错误返回
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		pdDialog.dismiss();
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}

	/**
	 * 正确返回
	 */
	@Override
	public void onResponse(JSONObject response) {
		pdDialog.dismiss();
		// A missing IsSuccess or any bad entry throws into the catch below. Entries parsed before
		// the failure remain in the list.
		try {
			boolean IsSuccess = false;
			if (response != null && !"".equals(response)) {
				IsSuccess = response.getBoolean("IsSuccess");
			}
			if (IsSuccess) {
				JSONArray array = response.getJSONArray("ReturnData");
				int arrayLength = array.length();
				if (arrayLength > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Cityinfo item = new Cityinfo();
						// Unlike the area list, the id comes from AreaId as a String and is stored
						// with setCityID, and HospitalCount is read as an int.
						item.setCityID(obj.getString("AreaId"));
						item.setName(obj.getString("CityName"));
						item.setHospitalCount(obj.getInt("HospitalCount"));
						list.add(item);
					}
				}
			}
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}
		// Reached even after a parse failure. An empty result, for example IsSuccess false, shows
		// the no-data message instead of an adapter.
		if (list != null && !"".equals(list)) {
			if (list.size() > 0) {
				adapter = new MyAdapter(list);
				lv.setAdapter(adapter);
			} else {
				MessShow("没有数据！");
			}
		}
	}

	/**
	 * Adapts the Cityinfo list to two-text rows. getItemId returns the position, and clicks read
	 * items through getItemAtPosition.
	 */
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			Cityinfo item = list.get(position);
			// Inflates only when there is no recycled view. Otherwise the ViewHolder kept in the
			// view's tag is reused, so lookups happen once per row view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ChoiceCityActivity.this)
						.inflate(R.layout.lv_txt3_item, null);
				viewHolder.txt_item1 = (TextView) convertView
						.findViewById(R.id.txt_item1);
				viewHolder.txt_item2 = (TextView) convertView
						.findViewById(R.id.txt_item2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				convertView.setTag(viewHolder);
			}
			viewHolder.txt_item1.setText(item.getName());
			// The second line shows the count in full-width parentheses, for example HospitalCount
			// 12 gives （12家医院）.
			viewHolder.txt_item2.setText("（" + item.getHospitalCount() + "家医院"
					+ "）");
			return convertView;
		}
	}

	/**
	 * Holds a row's two TextViews and is stored as the row view's tag.
	 */
	private class ViewHolder {
		private TextView txt_item1;
		private TextView txt_item2;
	}
}
