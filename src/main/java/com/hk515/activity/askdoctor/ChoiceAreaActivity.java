/*
 * Shows the areas returned by the server's GetProvince service and passes the tapped one on to
 * FindCityActivity. onCreate sets up the views, posts the request and installs the click listener.
 * The POST body carries only a ParaHashCBC and ParaHashMd5 pair, both computed from one small
 * PlatformType JSON string. onResponse fills the shared list field from ReturnData and only then
 * attaches MyAdapter, so the ListView stays empty until a reply arrives. The CityFlags value from
 * the starting intent is forwarded unchanged with the selection.
 */
package com.hk515.activity.askdoctor;

import android.annotation.SuppressLint;
import android.content.Intent;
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
 * The activity is both the success and the error listener for its own request, so whichever
 * callback Volley delivers closes the loading indicator opened in doJsonRequest.
 */
public class ChoiceAreaActivity extends BaseActivity implements Response.Listener<JSONObject>, Response.ErrorListener {

	private ListView lv;
	private List<Cityinfo> list;
	private MyAdapter adapter;

	/**
	 * Read once in initControll, defaulting to 1 when the starting intent has no CityFlags extra;
	 * it is never changed here, only forwarded.
	 */
	private int CityFlags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_lv);

		// initControll must run first because it creates list and finds lv, which onResponse and
		// initClick both use.
		initControll();
		doJsonRequest();
		initClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops pending requests tagged with this class name, so no response callback runs after
		// the screen is destroyed; the tag must match the one set in doJsonRequest.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(ChoiceAreaActivity.class.getSimpleName());
		}
	}

	private void initControll() {

		CityFlags = getIntent().getIntExtra("CityFlags", 1);

		setText(R.id.topMenuTitle, "选择区域");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);

		list = new ArrayList<Cityinfo>();
		lv = (ListView) findViewById(R.id.lv);

	}

	private void initClick() {

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// getItemAtPosition goes through MyAdapter.getItem, so the tapped row maps to the
				// same index in list.
				Cityinfo province = (Cityinfo) lv.getItemAtPosition(arg2);
				Intent i = new Intent(ChoiceAreaActivity.this, FindCityActivity.class);
				i.putExtra("SName", province.getName());
				i.putExtra("SID", province.getId());
				i.putExtra("CityFlags", CityFlags);
				startActivity(i);
				// Finishing here means that going back from FindCityActivity skips this screen.
				finish();

			}
		});
	}

	private void doJsonRequest() {

		showLoading(getResources().getString(R.string.tip_init));
		try {
			// This plain JSON is never sent itself; only the two values derived from its exact
			// text go into the body.
			JSONStringer jstringer = new JSONStringer().object().key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			Map<String, String> result = Encryption.getEncryption(jstringer.toString());
			String ParaHashMd5 = Encryption.getMD5(jstringer.toString());
			String ParaHashCBC = result.get("CBCString");

			jstringer = new JSONStringer().object().key("ParaHashCBC").value(ParaHashCBC).key("ParaHashMd5").value(ParaHashMd5).endObject();
			JSONObject jsonObject = new JSONObject(jstringer.toString());

			String Url = new StringBuilder(String.valueOf(getString(R.string.request_url))).append("UserServices/GetProvince").toString();
			MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(com.android.volley.Request.Method.POST, Url, jsonObject, this,
					this);
			jsonObjectRequest.setTag(ChoiceAreaActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);

		} catch (JSONException e) {
			e.printStackTrace();
		}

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
			// If IsSuccess is absent, getBoolean throws and the catch below logs it, leaving list
			// empty.
			if (response != null && !"".equals(response)) {
				istrue = response.getBoolean("IsSuccess");
			}

			if (istrue) {
				JSONArray jsonarray = response.getJSONArray("ReturnData");
				int arraySize = jsonarray.length();
				if (arraySize > 0) {
					JSONObject jsons;
					// Each entry must have an int Id and a Name; a bad entry throws mid-loop, and
					// the entries added before it stay in list.
					for (int i = 0; i < jsonarray.length(); i++) {
						jsons = jsonarray.getJSONObject(i);
						Cityinfo cityinfo = new Cityinfo();
						cityinfo.setId(jsons.getInt("Id"));
						cityinfo.setName(jsons.getString("Name"));
						list.add(cityinfo);
					}
				}
			}

		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}

		// Runs even after a parse failure: with zero entries the no-data message appears, while a
		// partial parse (say two of three entries) still shows those two rows.
		if (list != null && !"".equals(list)) {
			if (list.size() > 0) {
				// The adapter keeps a reference to this same list instance rather than a copy.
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
			// Row ids are plain positions, so the click listener's arg3 always equals arg2.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Cityinfo area = list.get(position);
			ViewHolder vh;

			// A new row is inflated only when there is no recycled view, and its TextView is
			// cached in a ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				vh = new ViewHolder();
				// Inflating with a null parent drops the root layout params from the XML, which is
				// what the suppressed lint warning refers to.
				convertView = LayoutInflater.from(ChoiceAreaActivity.this).inflate(R.layout.lv_txt1_item, null);
				vh.txt = (TextView) convertView.findViewById(R.id.item_txt);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
				convertView.setTag(vh);
			}

			vh.txt.setText(area.getName());

			return convertView;
		}

	}

	private class ViewHolder {
		private TextView txt;
	}

}
