/*
 * Shows the regions returned by the server as a list and hands the tapped region on to
 * UserChoiceCityActivity. onCreate binds the views, sends the region request, then attaches the
 * row click listener. getAreaList encrypts a small JSON body, posts it to
 * UserServices/GetProvince, and turns the ReturnData array into Id/Name maps that MyAdapter shows
 * by Name. Requests are tagged with the class's simple name, which is what lets onStop cancel any
 * still pending.
 */
package com.hk515.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UserAreaActivity extends BaseActivity {
	/**
	 * Created only in the response callback, after a successful reply with at least one region.
	 */
	private MyAdapter adapter;
	private ListView lv;
	/**
	 * ll_progress stays visible until a reply with IsSuccess true arrives, and ll_area is shown
	 * only when that reply holds at least one region.
	 */
	private View ll_progress,ll_area;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ur_choice_list);
		// Must run before initClick, which dereferences lv straight away, and before the reply
		// callback uses lv, ll_progress and ll_area.
		initControll();
		getAreaList();
		initClick();

	}
	
	private void initControll(){
		setText(R.id.topMenuTitle, "选择区域");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		lv = (ListView) findViewById(R.id.lv_lv);
		ll_progress = findViewById(R.id.ll_progress);
		ll_area = findViewById(R.id.ll_list);

	}
	
	private void initClick(){

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				// getItemAtPosition returns MyAdapter.getItem, which is one of the HashMap rows
				// built in getAreaList, so the cast holds.
				HashMap<String, String> map = (HashMap)lv.getItemAtPosition(i);
				String Id = map.get("Id");
				String Name = map.get("Name");
				final Intent intent = new Intent(UserAreaActivity.this,UserChoiceCityActivity.class);
				intent.putExtra("Id", Id);
				intent.putExtra("Name", Name);
				startActivity(intent);
				// The region screen leaves the back stack, which is why the city screen's back
				// paths start a fresh UserAreaActivity instead of returning to this one.
				finish();
			}
		});
	}

	/**
	 * 获得区域
	 */
	private void getAreaList(){
		String cbcString = "";
		try {
			// The plain body carries only the platform type, and it is never sent as is: only the
			// CBCString from Encryption.getEncryption and the getMD5 hash of the same text go out.
			JSONStringer data = new JSONStringer().object()
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.endObject();
			Map<String, String> mas = Encryption.getEncryption(data.toString());
			String _md5Str = Encryption.getMD5(data.toString());

			cbcString = mas.get("CBCString");
			data = new JSONStringer().object().key("ParaHashCBC").value(cbcString)
					.key("ParaHashMd5").value(_md5Str).endObject();

			// The body is parsed back into a JSONObject because MyJsonObjectRequest takes its
			// payload in that form.
			JSONObject jsonobj = new JSONObject(data.toString());
			String url = getString(R.string.request_url) + "UserServices/GetProvince";
			MyJsonObjectRequest jr = new MyJsonObjectRequest(
					Method.POST, url, jsonobj,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								// Fallback text, replaced by ReturnMessage whenever the server
								// sends a non-empty one.
								String mes = "您的网络不太给力，请稍候再试！";
								List<Map<String, String>> arealist = new ArrayList<>();
								if (!jsonObject.equals("")
										&& jsonObject != null) {
									// A missing IsSuccess or ReturnMessage key throws and is
									// reported by the catch below, leaving the progress view
									// visible.
									boolean IsSuccess = jsonObject.getBoolean("IsSuccess");
									String sm = jsonObject.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
										mes = sm;
									}
									if(!IsSuccess){
										MessShow(mes);
									}else {
										// Each element must carry Id and Name; a missing key
										// throws into the catch below, and rows parsed before it
										// are dropped.
										JSONArray array = jsonObject.getJSONArray("ReturnData");
										int length = array.length();
										if(length>0){
											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array.getJSONObject(i);
												Map<String, String> map = new HashMap<>();
												map.put("Id", obj.getString("Id"));
												map.put("Name", obj.getString("Name"));
												arealist.add(map);
											}
										}
										// Hidden as soon as IsSuccess is true, even when the list
										// then turns out to be empty.
										ll_progress.setVisibility(View.GONE);
										if (arealist == null || "".equals(arealist)
												|| arealist.size() == 0) {
											MessShow("网络不给力请稍候再试！");
										} else {
											ll_area.setVisibility(View.VISIBLE);
											adapter = new MyAdapter(arealist);
											lv.setAdapter(adapter);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								MessShow("您的网络不太给力，请稍候再试！");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Transport or HTTP failures only show a message, so the progress view
							// stays on screen.
							MessShow(VolleyErrorHelper.getMessage(error,UserAreaActivity.this));
						}
					});
			// Must match the tag passed to cancelAll in onStop.
			jr.setTag(UserAreaActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(jr);
		} catch (JSONException e) {
			// A failure while building the body means no request is queued, and the progress view
			// remains visible.
			e.printStackTrace();
		}

	}
	
	// 自定义适配器
	private class MyAdapter extends BaseAdapter{
		private List<Map<String,String>> list;
		public MyAdapter(List<Map<String, String>> list) {
			super();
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
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, String> map = list.get(position);
			ViewHolder holder;
			// Only new rows are inflated; a recycled row reuses the TextView stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(UserAreaActivity.this).inflate(R.layout.lv_item_text, null);
				holder.txt_area = (TextView) convertView.findViewById(R.id.txt_area);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
				convertView.setTag(holder);
			}
			holder.txt_area.setText(map.get("Name"));
			return convertView;
		}
		
	}
	/**
	 * Holds the row's TextView so findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		private TextView txt_area;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pending requests are cancelled so their callbacks do not update this screen after it
		// stops.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(UserAreaActivity.class.getSimpleName());
		}
	}
	
	
}
