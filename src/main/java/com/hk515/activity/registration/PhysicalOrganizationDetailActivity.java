/*
 * Loads and shows the details of one health-check institution. initView reads the hospital ID from
 * the launching intent and starts one request through getdata. getdata posts an encrypted JSON
 * body with Volley. Its listener stores the returned intro text in a field, fills list with the
 * institution's service points, and sends the handler a message. The handler then binds list to
 * the adapter and either renders the intro in the WebView or hides that section. Requests carry
 * the class name as their tag so that onDestroy can cancel them.
 */
package com.hk515.activity.registration;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.entity.PhysicalOrganizationInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MyExpandableListView;
import com.hk515.common.HKAppConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/*
 * 体检机构详情
 */
public class PhysicalOrganizationDetailActivity extends BaseActivity {

	/**
	 * Read from the intent extra "hospitalID", defaulting to 0 when absent, and sent as
	 * HospitalId.
	 */
	private long hosid;
	private ListView lv;
	private tjlistAdapter hoslistadpter;
	/**
	 * Starts empty so the handler's isEmpty check shows the no-data message when PointsList is
	 * empty; a successful parse replaces the whole reference with Gson's list.
	 */
	private ArrayList<PhysicalOrganizationInfo> list = new ArrayList<PhysicalOrganizationInfo>();
	/**
	 * All five are filled from ReturnData; description is the one the handler uses, deciding
	 * whether the intro section is shown.
	 */
	private String hospitalName, phone, address, way, description;
	private WebView hos_abouthos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.physical_organization_detail);
		initView();
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.tjcenter_list);

		hos_abouthos = (WebView) findViewById(R.id.hos_abouthos);
		setText(R.id.topMenuTitle, "机构详细");
		setnotsee(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		hosid = getIntent().getLongExtra("hospitalID", 0);
		// Both listeners call dismissLoading, so the spinner closes on success, on failure and on
		// a null response.
		showLoading();
		getdata();

	}

	private void getdata() {
		try {
			// The plain parameters are serialized once, and both the CBC string and the MD5 are
			// computed from that same text; the outer body carries only those two values.
			JSONStringer user1 = new JSONStringer().object().key("HospitalId").value(hosid).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			// 加密请求参数
			Map<String, String> map1 = Encryption.getEncryption(user1.toString());
			String md51 = Encryption.getMD5(user1.toString());
			String cbc1 = map1.get("CBCString");
			JSONStringer user = new JSONStringer().object().key("ParaHashCBC").value(cbc1).key("ParaHashMd5").value(md51).endObject();
			JSONObject jsonObject = new JSONObject(user.toString());
			String url = getString(R.string.request_url) + "AppointmentHealthCheck/GetHospitalDetail";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					dismissLoading();
					// A null response ends here with no message, so the list and intro stay
					// unfilled.
					if (response == null || response.equals("")) {
						return;
					}
					try {

						// getBoolean and the getString calls below throw when a key is missing;
						// the catch then swallows it, no message is posted and the screen stays
						// empty.
						boolean isSuccess = response.getBoolean("IsSuccess");
						if (isSuccess) {
							JSONObject jsonobject = response.getJSONObject("ReturnData");
							description = jsonobject.getString("Description");// 简介
							hospitalName = jsonobject.getString("HospitalName");// 医院名称
							phone = jsonobject.getString("Telephone");// 电话
							address = jsonobject.getString("Address");
							way = jsonobject.getString("Way");
							// 开始解析list集合
							JSONArray jsonArray = jsonobject.getJSONArray("PointsList");
							// Gson runs only for a non-empty array; otherwise list keeps its
							// initial empty value and the handler reports "没有数据".
							if (null != jsonArray && jsonArray.length() > 0) {
								// json数组转list
								String listjsonString = jsonArray.toString();
								Type listtype = new TypeToken<ArrayList<PhysicalOrganizationInfo>>() {
								}.getType();
								Gson gson = new Gson();
								list = gson.fromJson(listjsonString, listtype);

							}
							// The parsed fields are stored on the activity before posting, because
							// the handler reads list and description directly. msg.obj only carries
							// the success flag.
							Message mes = new Message();
							mes.obj = isSuccess;
							mes.what = 1;
							// The UI update is queued on the handler's looper instead of being
							// done inside the network callback.
							handler.sendMessage(mes);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					// VolleyErrorHelper turns the error into a user-facing text; no message is
					// sent, so the handler never runs.
					MessShow(VolleyErrorHelper.getMessage(error, PhysicalOrganizationDetailActivity.this));
				}
			});
			// The tag must match the one in onDestroy, or pending requests survive the screen.
			request.setTag(PhysicalOrganizationDetailActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check guards the queue lookup before cancelAll is called with the same tag used
		// in getdata.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(PhysicalOrganizationDetailActivity.class.getSimpleName());
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only what 1 is handled; msg.obj is unboxed from the Boolean set in onResponse.
			if (msg.what == 1) {
				boolean isSuccess = (Boolean) msg.obj;
				if (isSuccess == true) {

					if (list.isEmpty()) {
						MessShow("没有数据");
					} else {
						hoslistadpter = new tjlistAdapter(PhysicalOrganizationDetailActivity.this, list);
						lv.setAdapter(hoslistadpter);
						// Called after setAdapter, so the list view's height is set once the new
						// rows are in place.
						MyExpandableListView.setListViewHeight(lv);
					}
					// The literal text "null" is treated as empty too, which covers a JSON null
					// coming back as a string; in any of these cases the whole intro block is
					// hidden.
					if (description == null || "".equals(description) || "null".equals(description)) {
						setGone(R.id.lay_hos);
					} else {
						hos_abouthos.setVisibility(View.VISIBLE);
						// The description is wrapped in a minimal HTML page that declares UTF-8,
						// and is loaded with no base URL.
						hos_abouthos.loadDataWithBaseURL(null, "<html><head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'></head><body>"+description+"</body></html>",
								"text/html", "UTF-8", null);
					}

				}
			}
		};
	};

	/**
	 * Holds the list reference it is given rather than a copy, so it shows exactly what the
	 * handler passed in.
	 */
	private class tjlistAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<PhysicalOrganizationInfo> listadapt;

		public tjlistAdapter(Context context, ArrayList<PhysicalOrganizationInfo> listadapt) {
			this.context = context;
			this.listadapt = listadapt;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			
			PhysicalOrganizationInfo docactinfo = listadapt.get(position);
			// A new holder is made on every call; for a recycled view it is replaced by the one
			// stored in the tag.
			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(PhysicalOrganizationDetailActivity.this).inflate(R.layout.physical_organization_detail_item,
						null);
				holder.txtname = (TextView) convertView.findViewById(R.id.tjcenter_name);
				holder.txtphone = (TextView) convertView.findViewById(R.id.tjcenter_phone);
				holder.txtaddress = (TextView) convertView.findViewById(R.id.tjcenter_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				convertView.setTag(holder);
			}
			// Each row shows the point's name, phone and address.
			holder.txtname.setText(docactinfo.getPointsName());
			holder.txtphone.setText(docactinfo.getPointsTePhone());
			holder.txtaddress.setText(docactinfo.getPointsAddress());

			return convertView;
		}
	}

	static class ViewHolder {
		TextView txtname;
		TextView txtphone;
		TextView txtaddress;
	}
}
