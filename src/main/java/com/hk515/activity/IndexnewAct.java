/*
 * Shows a two-column grid of cities that the server opens for appointments and, when one is
 * tapped, stores that city and opens the hospital screen for it. Creating the activity builds the
 * views and calls getdata, which sends an encrypted POST through Volley. The response callback
 * parses the cities with Gson, replaces the list field, builds a new adapter and attaches the
 * content to the pull scroll view. The list and adapter fields are shared by that callback,
 * refresh and loadMore.
 */
package com.hk515.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk515.activity.yygh.NewyyghHosAct;
import com.hk515.util.Encryption;
import com.hk515.view.MyGridView;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.view.PullScrollView;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.NewIndexInfo;
import com.hk515.common.HKAppConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Pull callbacks arrive through OnPullListener, which is registered only after a non-empty list
 * has loaded.
 */
public class IndexnewAct extends BaseActivity implements com.hk515.view.PullScrollView.OnPullListener {
	private PullScrollView pullScrollView;
	private LinearLayout contentLayout;
	/**
	 * Replaced as a whole by each successful response, so an adapter holds whichever list instance
	 * it was built with.
	 */
	private ArrayList<NewIndexInfo> list = new ArrayList<NewIndexInfo>();
	private IndexAdapter indexadpter;
	private MyGridView gridview;
	private ArrayList<NewIndexInfo> tempList;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.initcity_main);
		initView();
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reapplies the bottom bar's selected style when the user comes back to this screen.
		this.initBottomPao();
	}

	private void initView() {
		this.setGone(R.id.btnTopBack);
		pullScrollView = (PullScrollView) findViewById(R.id.scroll);
		// Hidden until the first non-empty city list arrives.
		pullScrollView.setVisibility(View.GONE);
		// Inflated without a parent and attached as the scroll body only once data exists.
		contentLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.initcity_content, null);
		gridview = (MyGridView) contentLayout.findViewById(R.id.ListViewTest);
		gridview.setNumColumns(2);
		initBottomClickListener();
		// 设置底部选中样式
		initBottomPao();
		this.setBackgroundDrawable(R.id.btnGoHome_wb, R.drawable.menu01b);
		setText(R.id.topMenuTitle, "选择预约城市");
		
		// 判断网络类型
		int typeValue = connectionType();
		// Values 1 and 2 show the mobile-network warning, and the request is sent either way.
		if (typeValue == 1 || typeValue == 2) {
			Toast.makeText(IndexnewAct.this, "当前为2G网络或是3G网络，为确保您能正常使用该软件请在WIFI下运行！",
					Toast.LENGTH_SHORT).show();
		}
		getdata();
	}
	@Override
	public void refresh() {
		// Only starts a new request, so the adapter built below uses the list held now; the
		// response installs its own adapter when it arrives.
		getdata();
		pullScrollView.setheaderViewReset();
		pullScrollView.footerView.hide();
		indexadpter = new IndexAdapter(list);
		gridview.setAdapter(indexadpter);
	}
	@Override
	public void loadMore() {
		tempList = new ArrayList<NewIndexInfo>();
		list.addAll(tempList);
		indexadpter.notifyDataSetChanged();
		pullScrollView.footerView.hide();
		// An empty batch hides the footer, and a non-empty one resets it for another pull.
		if(tempList.size()==0){
			pullScrollView.setfooterViewGone();	
		}else{
			pullScrollView.setfooterViewReset();
		}
	}
	private void getdata() {
		// 获取初始化城市
		showLoading("提示", getResources().getString(R.string.tip_init));
		try {
			// Plain parameters with both indexes 0, which are never sent as they are.
			JSONStringer vehicle = new JSONStringer()
					.object()
					.key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("StartIndex")
					.value(0)
					.key("endIndex")
					.value(0)
					.endObject();
			// The server receives only the encrypted CBC string and the MD5 of the same JSON text,
			// under ParaHashCBC and ParaHashMd5.
			Map<String, String> mCBCString = Encryption.getEncryption(vehicle.toString());
			String MD5String = Encryption.getMD5(vehicle.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle2 = new JSONStringer()
			.object()
			.key("ParaHashCBC")
			.value(CBCString)
			.key("ParaHashMd5")
			.value(MD5String)
			.endObject();
	JSONObject task = new JSONObject(vehicle2.toString());
    String URL = getString(R.string.request_url) + "AppointmentRegisters/GetOpenCityList";
	MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST,URL, task,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Dismissed first so the loading dialog closes on every path, including parse
				// failures.
				pdDialog.dismiss();
				try {
					if(!response.equals("")&&response!=null){
						// ReturnData is read only when IsSuccess is true, and a missing or empty
						// array changes nothing.
						if(!response.getBoolean("IsSuccess")){
							MessShow("获取城市列表失败");
						}else{
							JSONArray dataArray = response.getJSONArray("ReturnData");
							if (dataArray != null && dataArray.length() > 0) {
							String arraya = dataArray.toString();
							Type type = new TypeToken<ArrayList<NewIndexInfo>>(){}.getType();
							Gson gson = new Gson();
							// Gson maps each array element to a NewIndexInfo by field name.
							list = gson.fromJson(arraya, type);
							if (list.isEmpty()) {
								MessShow("没有数据");
							} else {
								pullScrollView.setVisibility(View.VISIBLE);
								indexadpter = new IndexAdapter(list);
								gridview.setAdapter(indexadpter);
								// Content and pull handling are attached only in this branch, once
								// there is data to show.
								pullScrollView.addBodyView(contentLayout);
								pullScrollView.setOnPullListener(IndexnewAct.this);
								gridview.setFocusable(false);
								pullScrollView.footerView.hide();
								pullScrollView.smoothScrollTo(0, 90);
							}
							}

						}
								
					}
					
				} catch (Exception e) {
					// Any JSON problem, such as a missing key, ends here with the same failure
					// message.
					e.printStackTrace();
					MessShow("获取城市列表失败");
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pdDialog.dismiss();
				MessShow(VolleyErrorHelper.getMessage(error, IndexnewAct.this));
			}
		});
			// A tag equal to the class name lets Volley cancel this screen's pending requests as a
			// group.
			request.setTag(IndexnewAct.class.getSimpleName());
			VolleyTool.getInstance(IndexnewAct.this).getmRequestQueue().add(request);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Binds each NewIndexInfo to one grid cell, and position doubles as the item id.
	 */
	private class IndexAdapter extends BaseAdapter {
		private ArrayList<NewIndexInfo> listadapt;

		public IndexAdapter(ArrayList<NewIndexInfo> listadapter) {
			this.listadapt = listadapter;
		}

		@Override
		public int getCount() {
			return listadapt.size();
		}

		@Override
		public Object getItem(int position) {
			return listadapt.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final NewIndexInfo docactinfo = listadapt.get(position);
			// Reuses the holder kept in the recycled view's tag, so findViewById runs only when a
			// cell is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(IndexnewAct.this).inflate(R.layout.main_updatelist, null);
				holder.txtnameone = (TextView) convertView.findViewById(R.id.city_name);
				holder.txtcityone = (TextView) convertView.findViewById(R.id.num_yiyuan);
				holder.txtdocone = (TextView) convertView.findViewById(R.id.num_doc);
				holder.view_one = convertView.findViewById(R.id.rl_informationone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				convertView.setTag(holder);
			}
			holder.txtnameone.setText(docactinfo.getName());
			holder.txtnameone.getPaint().setFakeBoldText(true);
			// A count of 12, for example, shows as "12 家医院".
			holder.txtcityone.setText(docactinfo.getHospitalCount() + " 家医院");
			holder.txtdocone.setText(docactinfo.getDoctorCount() + " 名医生");
			final ViewHolder holder1 = holder;
			final PropertiesManage manage = new PropertiesManage();
			holder.view_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder1.view_one.setBackgroundResource(R.color.colorless);
					// Saves the name and id through both Savecity and Savecityid, and the id is
					// also passed on as the cityId extra.
					manage.Savecity(docactinfo.getName(),docactinfo.getId()+"");
					manage.Savecityid(docactinfo.getName(),docactinfo.getId()+"");
					Intent intent = new Intent(IndexnewAct.this, NewyyghHosAct.class);
					intent.putExtra("cityId", docactinfo.getId());
					startActivity(intent);
					// Finishing removes the picker, so Back from the hospital screen does not
					// return to it.
					finish();
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the three text views and the clickable row of one grid cell.
	 */
	static class ViewHolder {
		TextView txtnameone,txtcityone,txtdocone;
		View view_one;
	}
}
