/*
 * Lists the projects of one health-check package, fetched from the server 20 rows per page into a
 * pull-to-refresh list. Each request serialises the paging parameters, sends only their CBC
 * ciphertext and MD5, and on success appends parsed NewtjaboutInfo rows to a target list before
 * signalling the handler. The first load and load-more append straight into the adapter's list
 * (message 0). Pull-to-refresh fills a separate staging list, and the handler swaps it in (message
 * 1). The handler advances pageIndex and decides whether the load-more footer stays, using the row
 * count and isFind.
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
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.view.MListView;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.NewtjaboutInfo;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 预约体检已选套餐
 * 
 */
@SuppressLint("HandlerLeak")
public class NewtjaboutAct extends BaseActivity implements MListView.IXListViewListener {
	private MListView lv;
	/**
	 * Taken from the "ID" extra with default 0 and sent as CheckUpId.
	 */
	private long ID;
	private KSlistAdapter ksadpter;
	/**
	 * Staging list used only by refresh; created lazily in onRefresh and cleared once copied into
	 * the adapter.
	 */
	private ArrayList<NewtjaboutInfo> list;
	/**
	 * 1-based page number, advanced only by the handler after a successful response and reset to 1
	 * by onRefresh.
	 */
	private int pageIndex = 1;
	/**
	 * Set when a successful page returns no rows, so the handler hides the footer on later pages.
	 */
	private boolean isFind = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_yygh_ks);
		initView();
	};

	private void initView() {
		ID = getIntent().getLongExtra("ID", 0);
		findViewById(R.id.lay_ks).setBackgroundResource(R.color.setmain_gray);
		setText(R.id.topMenuTitle, "套餐详情");
		setClickBackListener(R.id.btn_back);

		lv = (MListView) findViewById(R.id.ks_list);
		ksadpter = new KSlistAdapter(this);
		lv.setAdapter(ksadpter);
		lv.setXListViewListener(this);
		showLoading("提示", "正在加载，请稍候！");
		// The initial load appends directly into the adapter's list, using handler branch 0.
		getData(ksadpter.listadapt, 0);
		setnotsee(R.id.btnTopMore);
	}

	/**
	 * listinfo is the list that receives parsed rows; what selects the handler branch that
	 * publishes them.
	 */
	private void getData(final ArrayList<NewtjaboutInfo> listinfo, final int what) {
		// Page 1 asks for rows 1 to 20; page 3 asks for StartIndex 41 and EndIndex 60.
		int startIndex = (pageIndex - 1) * 20 + 1;// 起始下标
		int endIndex = pageIndex * 20;// 结束下标
		try {
			JSONStringer paraStringer = new JSONStringer().object()
					.key("CheckUpId").value(ID).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("StartIndex").value(startIndex).key("EndIndex")
					.value(endIndex).endObject();
			// Only the "CBCString" entry of the returned map is used; the MD5 is taken over the
			// same plain JSON, and the request body carries just these two hashes.
			Map<String, String> mCBCString = Encryption
					.getEncryption(paraStringer.toString());
			String MD5String = Encryption.getMD5(paraStringer.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer hashStringer = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			JSONObject object = new JSONObject(hashStringer.toString());
			String URL = getString(R.string.request_url) + "AppointmentHealthCheck/GetCheckUpProjectList";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Method.POST,
					URL, object, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// The progress dialog is dismissed on every response, whatever its
							// content.
							pdDialog.dismiss();
							JSONObject json = null;
							try {
								if (response.equals("")
										|| response == null) {
								} else {
									json = response;
									boolean isSuccess = json
											.getBoolean("IsSuccess");
									if (isSuccess) {
										JSONArray returndata = json
												.getJSONArray("ReturnData");
										// An empty ReturnData still reaches the handler, so
										// pageIndex advances and isFind marks the end.
										if (returndata.length() > 0
												&& returndata != null) {
											for (int i = 0; i < returndata
													.length(); i++) {
												JSONObject js = returndata
														.getJSONObject(i);
												// A missing field throws JSONException, which is
												// caught below; rows already added stay in listinfo
												// and no handler message is sent.
												NewtjaboutInfo info = new NewtjaboutInfo(
														js.getLong("ContentId"),
														js.getString("ProjectContentName"),
														js.getString("Aim"),
														js.getInt("OrderNumber"));
												listinfo.add(info);
											}
										}else{
											isFind = true;
										}
										handler.sendEmptyMessage(what);
									} else {
										// When IsSuccess is false, only the indicators stop; no
										// message is sent, so pageIndex stays the same.
										lv.stopRefresh();
										lv.dismissLoading();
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
							lv.stopRefresh();
							lv.dismissLoading();
							MessShow(VolleyErrorHelper
									.getMessage(error, NewtjaboutAct.this));
						}
					});
			// The tag lets onDestroy cancel requests still queued for this screen.
			request.setTag(NewtjaboutAct.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Branch 0 shows rows already appended in place; the no-data notice appears only when
			// the whole adapter list is empty.
			if (msg.what == 0) {
				if (pageIndex == 1) {
					lv.setRefreshTime();
				}
				if (ksadpter.listadapt.size() == 0) {
					MessShow("没有数据");
				}
				ksadpter.notifyDataSetChanged();
			}
			// Branch 1 replaces the visible rows with the staging list, then clears it so the next
			// refresh starts empty.
			if (msg.what == 1) {
				ksadpter.listadapt.clear();
				ksadpter.listadapt.addAll(list);
				ksadpter.notifyDataSetChanged();
				lv.stopRefresh();
				list.clear();
				lv.setRefreshTime();
			}
			// On page 1 a full page of 20 or more rows keeps the footer. On later pages, 45 rows
			// (45 % 20 = 5) or an empty page hides it, while exactly 40 rows keeps it.
			if (pageIndex == 1) {
				if (ksadpter.listadapt.size() >= 20) {
					lv.showFooterView();
				} else {
					lv.dismissFooterView();
				}
			} else {
				lv.dismissLoading();
				if (ksadpter.listadapt.size() % 20 != 0 || isFind) {
					lv.dismissFooterView();
				}
			}
			// After a refresh pageIndex goes from 1 to 2, so the next load-more asks for rows 21
			// to 40.
			pageIndex++;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(NewtjaboutAct.class.getSimpleName());
		}
	}

	@Override
	public void onLoadMore() {
		// Uses the current pageIndex, which the handler already advanced past the last page shown.
		lv.showLoading();
		getData(ksadpter.listadapt, 0);
	}

	@Override
	public void onRefresh() {
		// Paging restarts while the old rows stay visible until the staging list replaces them.
		pageIndex = 1;
		isFind = false;
		if (list == null) {
			list = new ArrayList<NewtjaboutInfo>();
		}
		getData(list, 1);
	}

	/**
	 * The activity mutates listadapt directly, so each change must be followed by
	 * notifyDataSetChanged.
	 */
	private class KSlistAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<NewtjaboutInfo> listadapt;

		public KSlistAdapter(Context context) {
			this.context = context;
			listadapt = new ArrayList<NewtjaboutInfo>();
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
			NewtjaboutInfo docactinfo = listadapt.get(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.new_tjabout, null);
				viewHolder.txtname = (TextView) convertView
						.findViewById(R.id.ksText);
				viewHolder.txtaim = (TextView) convertView
						.findViewById(R.id.hosname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
				convertView.setTag(viewHolder);
			}
			// String concatenation turns a null name or aim into the text "null" rather than
			// throwing.
			viewHolder.txtname.setText(docactinfo.getProjectContentName()
					+ "");
			viewHolder.txtaim.setText(""
					+ docactinfo.getAim());
			return convertView;
		}
	}

	static class ViewHolder {
		TextView txtname;
		TextView txtaim;
	}
}
