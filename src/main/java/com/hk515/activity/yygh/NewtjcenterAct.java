/*
 * Shows the details of one health-check institution, identified by the "hospitalID" extra. getdata
 * posts the institution id as an encrypted body and reads the detail fields from ReturnData. The
 * "PointsList" array is converted with Gson into NewtjcenterInfo rows. On success it posts message
 * 1 to the handler, which runs on the main thread. The handler binds the rows to a ListView,
 * resizes that list, and renders the description HTML in a WebView, or hides the description
 * section when there is none.
 */
package com.hk515.activity.yygh;

import android.annotation.SuppressLint;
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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.view.MyExpandableListView;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.NewtjcenterInfo;
import com.hk515.common.HKAppConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 预约体检机构详细
 * 
 */
public class NewtjcenterAct extends BaseActivity {
	private ListView lv;
	/**
	 * Read from the "hospitalID" extra with default 0 and sent as HospitalId.
	 */
	private long hosid;
	/**
	 * Starts empty and is replaced by the Gson result only when PointsList has entries, so the
	 * handler sees an empty list otherwise.
	 */
	private ArrayList<NewtjcenterInfo> list = new ArrayList<NewtjcenterInfo>();
	private tjlistAdapter hoslistadpter;
	private WebView hos_abouthos;
	/**
	 * Filled from ReturnData on success; withhos holds the HTML description that the handler
	 * renders.
	 */
	private String withhos, hospitalName, phone, address,way;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_tjcenter);
		initView();
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.tjcenter_list);
		hos_abouthos = (WebView) findViewById(R.id.hos_abouthos);
		setText(R.id.topMenuTitle, "机构详细");
		setnotsee(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		hosid = getIntent().getLongExtra("hospitalID", 0);
		showLoading("提示", "正在加载，请稍候！");
		getdata();
	}

	/**
	 * Uses the same request scheme as the package list: the plain JSON is reduced to its CBC
	 * ciphertext and MD5, and only those go in the POST body.
	 */
	private void getdata() {
		try {
			JSONStringer paraStringer = new JSONStringer().object()
					.key("HospitalId").value(hosid).key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			Map<String, String> mCBCString = Encryption
					.getEncryption(paraStringer.toString());
			String MD5String = Encryption.getMD5(paraStringer.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer hashStringer = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			JSONObject object = new JSONObject(hashStringer.toString());
			String URL = getString(R.string.request_url) + "AppointmentHealthCheck/GetHospitalDetail";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Method.POST,
					URL, object, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// The dialog is dismissed before parsing, so it closes even if parsing
							// throws.
							pdDialog.dismiss();
							JSONObject json = null;
							try {
								if (response == null || response.equals("")) {
								} else {
									json = response;
									boolean isSuccess = json
											.getBoolean("IsSuccess");
									if (isSuccess) {
										JSONObject returndata = json
												.getJSONObject("ReturnData");
										// getString throws when a key is missing; the catch below
										// then swallows it, no message is posted, and the screen
										// stays unfilled.
										withhos = returndata
												.getString("Description");
										hospitalName = returndata
												.getString("HospitalName");
										phone = returndata.getString("Telephone");
										address = returndata
												.getString("Address");
										way = returndata
												.getString("Way");
										JSONArray jsonArray = returndata
												.getJSONArray("PointsList");
										// The array is serialised back to text and parsed by Gson;
										// the TypeToken carries the generic element type, which a
										// plain class literal cannot.
										if (jsonArray != null
												&& jsonArray.length() > 0) {
											String result = jsonArray
													.toString();
											Type listType = new TypeToken<ArrayList<NewtjcenterInfo>>() {
											}.getType();
											Gson gson = new Gson();
											list = gson.fromJson(result,
													listType);
										}
										// The message is built only inside the success branch, so
										// msg.obj is always true when it arrives.
										Message msg = new Message();
										msg.obj = isSuccess;
										msg.what = 1;
										handler.sendMessage(msg);
									}
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error,
									NewtjcenterAct.this));
						}
					});
			request.setTag(NewtjcenterAct.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Unboxes the flag placed in msg.obj by the response listener.
				boolean isSuucess = (Boolean) msg.obj;
				if (isSuucess) {
					// An empty point list shows the no-data notice but still goes on to the
					// description below.
					if (list.isEmpty()) {
						MessShow("没有数据");
					} else {
						hoslistadpter = new tjlistAdapter(
								NewtjcenterAct.this, list);
						lv.setAdapter(hoslistadpter);
						// Runs after setAdapter, because the height is computed from the rows the
						// adapter provides.
						MyExpandableListView.setListViewHeight(lv);
					}
					// The literal text "null" is treated as absent too, since org.json returns it
					// for a JSON null value.
					if (withhos == null || "".equals(withhos)
							|| "null".equals(withhos)) {
						setGone(R.id.lay_hos);
					} else {
						// The fragment is wrapped in a minimal page declaring UTF-8, with no base
						// URL, so relative links in it do not resolve.
						hos_abouthos.setVisibility(View.VISIBLE);
						hos_abouthos
								.loadDataWithBaseURL(
										null,
										"<html><head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'>"
												+ "</head><body>" + withhos
												+ "</body></html>",
										"text/html", "UTF-8", null);
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(NewtjcenterAct.class.getSimpleName());
		}
	}

	/**
	 * Keeps the list passed in rather than a copy, so later changes to that list show after
	 * notifyDataSetChanged.
	 */
	private class tjlistAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<NewtjcenterInfo> listadapt;

		public tjlistAdapter(Context context,
				ArrayList<NewtjcenterInfo> listadapt) {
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			NewtjcenterInfo docactinfo = listadapt.get(position);
			// A fresh holder is created on every call; on the reuse path it is discarded in favour
			// of the tagged one.
			ViewHolder viewHolder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(NewtjcenterAct.this)
						.inflate(R.layout.new_tjcenterlist, null);
				viewHolder.txtname = (TextView) convertView
						.findViewById(R.id.tjcenter_name);
				viewHolder.txtphone = (TextView) convertView
						.findViewById(R.id.tjcenter_phone);
				viewHolder.txtaddress = (TextView) convertView
						.findViewById(R.id.tjcenter_address);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				convertView.setTag(viewHolder);
			}
			viewHolder.txtname.setText(docactinfo.getPointsName());
			// Phone and address get fixed label prefixes; a null value becomes the text "null".
			viewHolder.txtphone.setText("电话：" + docactinfo.getPointsTePhone());
			viewHolder.txtaddress.setText("地址:"
					+ docactinfo.getPointsAddress());
			return convertView;
		}
	}

	static class ViewHolder {
		TextView txtname;
		TextView txtphone;
		TextView txtaddress;
	}
}
