/*
 * Lists the cities of the region passed in by UserAreaActivity and saves one chosen city together
 * with that region. onCreate reads the region Id and Name from the intent, posts the region Id as
 * SID to UserServices/GetCity, and fills MyAdapter with the Id/Name rows that come back. Each row
 * has a RadioButton, and the city stored earlier under "CID" in the "userRegister" preferences is
 * checked first. The adapter writes the current pick into the City and CityId fields, and the
 * confirm button reads them. Back, whether the button or the key, starts a new region list and
 * finishes this screen.
 */
package com.hk515.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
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

public class UserChoiceCityActivity extends BaseActivity {
	private SharedPreferences mPerferences;
	private MyAdapter adapter;
	private ListView lv;
	private Button btn_back, btn_ok;
	/**
	 * City and CityId hold the current pick and stay null until a row is preselected or tapped.
	 * Area and AreaId come from the intent, and MCityId is the previously saved city id, or "" if
	 * none was saved.
	 */
	private String City,CityId,Area,AreaId,MCityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_lv);
		initControll();
		// AreaId is only set inside initControll, so the order of these two calls matters.
		getCityListNew(AreaId);
		initClick();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is handled here, and super is skipped for it, so the default back behaviour
		// never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this,UserAreaActivity.class);
			startActivity(intent);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initControll() {
		Intent intent = getIntent();
		Area = intent.getStringExtra("Name");
		AreaId = intent.getStringExtra("Id");
		setText(R.id.topMenuTitle, Area);
		setText(R.id.btnTopMore, "确定");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_ok = (Button) findViewById(R.id.btnTopMore);
		lv = (ListView) findViewById(R.id.lv);
		// The same preferences are read for the preselected city and written by the confirm
		// button.
		mPerferences = getSharedPreferences("userRegister", MODE_PRIVATE);
		MCityId = mPerferences.getString("CID", "");

	}

	private void initClick() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent intent = new Intent(UserChoiceCityActivity.this,UserAreaActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// 确定按钮
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// All four values must be non-empty. City and CityId are filled only by a
				// preselected match or by tapping a row.
				if (City != null && !"".equals(City) && CityId != null && !"".equals(CityId)
						&& Area != null && !"".equals(Area) && AreaId != null && !"".equals(AreaId)) {
					SharedPreferences.Editor mEditor = mPerferences.edit();
					mEditor.putString("City", City);
					mEditor.putString("CID", CityId);
					mEditor.putString("Area", Area);
					mEditor.putString("SID", AreaId);
					// commit writes synchronously, so the values are stored before the screen
					// closes.
					mEditor.commit();
					// UserAreaActivity already finished itself, so this returns to whatever screen
					// opened the region list.
					finish();
				}else{
					MessShow("请选择城市！");
				}
			}
		});
		
	}

	/**
	 * 获得城市列表方法
	 */
	private void getCityListNew(String id){
		String cbcString = "";
		try {
			// SID carries the region Id taken from the intent, alongside the platform type, before
			// the body is encrypted the same way as the region request.
			JSONStringer data = new JSONStringer().object()
					.key("SID")
					.value(id)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.endObject();
			Map<String, String> mas = Encryption.getEncryption(data.toString());
			String _md5Str = Encryption.getMD5(data.toString());

			cbcString = mas.get("CBCString");
			data = new JSONStringer().object().key("ParaHashCBC").value(cbcString)
					.key("ParaHashMd5").value(_md5Str).endObject();

			JSONObject jsonobj = new JSONObject(data.toString());
			String url = getString(R.string.request_url)
					+ "UserServices/GetCity";
			MyJsonObjectRequest jr = new MyJsonObjectRequest(
					Method.POST, url, jsonobj,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								String mes = "您的网络不太给力，请稍候再试！";
								List<Map<String, String>> citylist = new ArrayList<>();
								if (!jsonObject.equals("")
										&& jsonObject != null) {
									boolean IsSuccess = jsonObject.getBoolean("IsSuccess");
									String sm = jsonObject.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
										mes = sm;
									}
									if(!IsSuccess){
										MessShow(mes);
									}else {
										JSONArray array = jsonObject.getJSONArray("ReturnData");
										int length = array.length();
										if(length>0){
											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array.getJSONObject(i);
												Map<String, String> map = new HashMap<>();
												map.put("Id", obj.getString("Id"));
												map.put("Name", obj.getString("Name"));
												citylist.add(map);
											}
										}
										// With no progress view on this screen, an empty list only
										// shows a message.
										if (citylist == null || "".equals(citylist)
												|| citylist.size() == 0) {
											MessShow("网络不给力请稍候再试！");
										} else {
											adapter = new MyAdapter(citylist);
											lv.setAdapter(adapter);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								MessShow("您的网络不太给力，请稍候再试！");
							}
						}
					}, null);
			jr.setTag(UserChoiceCityActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue() .add(jr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 自定义适配器
	private class MyAdapter extends BaseAdapter {
		private List<Map<String, String>> list;
		/**
		 * -1 means no row is checked. Otherwise it holds the position of the checked row, which is
		 * also that RadioButton's id.
		 */
		private int checkedPosition = -1;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are always inflated anew; recycled views are not reused
			View view = null;
			final Map<String, String> map = list.get(position);
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(UserChoiceCityActivity.this).inflate(R.layout.rdio_item, null);
				holder.txt_city = (TextView) view.findViewById(R.id.item_txt);
				holder.rdo_city = (RadioButton) view.findViewById(R.id.item_rdo);
				holder.rl_item = view.findViewById(R.id.rl_item);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			// The RadioButtons sit in separate rows rather than one group. Using the position as
			// the id lets findViewById(checkedPosition) reach the previous button to uncheck it.
			holder.rdo_city.setId(position);
			holder.rdo_city.setFocusable(true);
			holder.rl_item.setFocusable(false);
			holder.txt_city.setText(map.get("Name"));
			String compare = map.get("Id");
			// Preselection happens only while nothing is checked, so the saved city cannot
			// override a later tap. For example, with MCityId "12" and row 3 having Id "12",
			// drawing row 3 checks it, sets City and CityId, and sets checkedPosition to 3.
			if (checkedPosition == -1 && compare.equals(MCityId)) {
				holder.rdo_city.setChecked(true);
				City = map.get("Name");
				CityId = map.get("Id");
				checkedPosition = position;
			}
			// This is attached after the preselection, so checking the preselected row does not
			// run it.
			holder.rdo_city.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							if (isChecked) {
								if (checkedPosition != -1) {
									// This searches the whole activity for a view whose id equals
									// the old position. A row that has scrolled off is not found,
									// and null is skipped.
									RadioButton tempButton = (RadioButton) findViewById(checkedPosition);
									if (tempButton != null)
										tempButton.setChecked(false);
								}
								checkedPosition = buttonView.getId();
							}
						}
					});
			final ViewHolder holderRef = holder;
			holder.rdo_city.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// By the time onClick runs, tapping a RadioButton has already checked it, and
					// a second tap does not uncheck it, so this records the tapped city.
					if (holderRef.rdo_city.isChecked()) {
						City = map.get("Name");
						CityId = map.get("Id");
					}
				}
			});
			// Item的点击事件
			holder.rl_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Checking the button runs the listener above, which unchecks the previous row
					// and moves checkedPosition here.
					holderRef.rdo_city.setChecked(true);
					City = map.get("Name");
					CityId = map.get("Id");
				}
			});

			// Every call inflates a fresh, unchecked button, so this restores the mark when the
			// checked row is drawn again.
			if (checkedPosition == position) {
				holder.rdo_city.setChecked(true);
			}

			return view;
		}

	}
	/**
	 * Keeps each row's text, radio button and clickable container together so the listeners can
	 * reach them.
	 */
	private class ViewHolder{
		private TextView txt_city;
		private RadioButton rdo_city;
		private View rl_item;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			// Pending requests with this tag are dropped so their callbacks do not touch the list
			// after the screen stops.
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(UserChoiceCityActivity.class.getSimpleName());
		}
	}
}
