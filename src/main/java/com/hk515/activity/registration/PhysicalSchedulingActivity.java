/*
 * Lists the bookable check-up dates for one health-check package, loaded in pages of 20. onCreate
 * reads the package from the intent, fills a clickable header with it, and requests the first
 * page. getdata posts an encrypted range query. Each returned row is appended to the list getdata
 * was given, and the request's mode is then sent on to the handler. A mode of 0 appends pages to
 * the adapter, and a mode of 1 refreshes into a separate buffer. The handler shows the rows,
 * toggles the footer and the no-data text, and advances pageIndex. isLoading keeps requests from
 * overlapping, and onDestroy cancels pending requests by tag.
 */
package com.hk515.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.entity.PhysicalScheulingInfo;
import com.hk515.entity.PhysicalSetMealInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.common.HKAppConstant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/****
 * 新体检排班时间列表界面
 * 
 */
public class PhysicalSchedulingActivity extends BaseActivity implements MListView.IXListViewListener {
	private MListView lv;
	private HYlistAdapter hyAdapter;
	/**
	 * Refresh buffer, created on the first onRefresh; the handler copies it into the adapter and
	 * then clears it.
	 */
	private ArrayList<PhysicalScheulingInfo> list;
	private PhysicalSetMealInfo newtjlistInfo;
	private LinearLayout lay_haoyuan;
	private FrameLayout fl_doc;
	private TextView docgoup_contentlast;
	/**
	 * The next page to request; the handler increments it after every delivered message.
	 */
	private int pageIndex = 1;
	private SimpleDateFormat format;
	/**
	 * Set when a page comes back with no rows, which makes the handler hide the load-more footer;
	 * onRefresh clears it.
	 */
	private boolean isFind = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bespeak_scheduling);
		// getData must run before initView, because initView and getdata read newtjlistInfo;
		// setclick must follow initView, because v is inflated there.
		getData();
		initView();
		setclick();
	}

	private void getData() {
		try {
			Intent intent = this.getIntent();
			if (intent.equals("")||intent==null) {
				MessShow("没有获取到数据");
			}else{
				// The cast throws if the extra has another type, which the catch below swallows,
				// leaving newtjlistInfo null.
				newtjlistInfo = (PhysicalSetMealInfo) intent.getSerializableExtra("physicalExamination");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View v;

	private void initView() {

		lv = (MListView) findViewById(R.id.haoyuan_list);
		// The header is added before setAdapter, as ListView requires on older platform versions.
		v = LayoutInflater.from(this).inflate(R.layout.new_haoyuan_header, null);
		lv.addHeaderView(v);
		fl_doc = (FrameLayout) findViewById(R.id.fl_doc);
		lay_haoyuan = (LinearLayout) findViewById(R.id.lay_haoyuan);
		lay_haoyuan.setBackgroundResource(R.color.white);
		findViewById(R.id.docgroup_content).setVisibility(View.GONE);
		findViewById(R.id.docgroup_contentPrice).setVisibility(View.VISIBLE);
		docgoup_contentlast = (TextView) findViewById(R.id.docgoup_contentlast);
		docgoup_contentlast.setPadding(0, 20, 0, 0);
		// Each header field is set only when non-empty; the try also absorbs a null newtjlistInfo.
		try {
			if (newtjlistInfo.getTitle() != null && !newtjlistInfo.getTitle().equals("")) {
				setText(R.id.docgroup_name, newtjlistInfo.getTitle());
			}
			if (newtjlistInfo.getStrVipPrice() != null && !newtjlistInfo.getStrVipPrice().equals("")) {
				setText(R.id.docgroup_contentPrice, newtjlistInfo.getStrVipPrice());
			}
			if (newtjlistInfo.getAdaptCrowd() != null && !newtjlistInfo.getAdaptCrowd().equals("")) {
				docgoup_contentlast.setText("适合人群：" + newtjlistInfo.getAdaptCrowd());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		fl_doc.setVisibility(View.GONE);
		setClickBackListener(R.id.btn_back);
		setGone(R.id.btnTopMore);
		hyAdapter = new HYlistAdapter(this);
		lv.setAdapter(hyAdapter);
		lv.setXListViewListener(this);
		showLoading();

		// The first load appends straight into the adapter's own list with mode 0 while pageIndex
		// is 1, which requests rows 1 to 20.
		getdata(hyAdapter.listadapt, 0);

	}

	public void setclick() {
		// Tapping the header opens the package detail screen for the same TCID.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhysicalSchedulingActivity.this, PhysicalSetMealDetailActivity.class);
				intent.putExtra("ID", newtjlistInfo.getTCID());
				startActivity(intent);
			}
		});
	}

	private boolean isLoading = false;

	private void getdata(final ArrayList<PhysicalScheulingInfo> listInfo, final int what) {
		// While a request is in flight, further refresh and load-more calls are dropped.
		if (isLoading) {
			return;
		}
		isLoading = true;
		// Refresh always asks for page 1, i.e. rows 1 to 20; with mode 0 and pageIndex 3, start is
		// (3-1)*20+1=41 and end is 60.
		int page = what == 1 ? 1 : pageIndex;
		int start = (page - 1) * 20 + 1;
		int end = page * 20;
		try {
			JSONStringer user1 = new JSONStringer().object().key("CheckUpId").value(newtjlistInfo.getTCID()).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("StartIndex")
					.value(start).key("EndIndex").value(end).endObject();
			// 加密请求参数
			Map<String, String> map1 = Encryption.getEncryption(user1.toString());
			String md51 = Encryption.getMD5(user1.toString());
			String cbc1 = map1.get("CBCString");
			JSONStringer user = new JSONStringer().object().key("ParaHashCBC").value(cbc1).key("ParaHashMd5").value(md51).endObject();
			JSONObject jsonObject = new JSONObject(user.toString());
			String url = getString(R.string.request_url) + "AppointmentHealthCheck/GetPaiBanList";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					dismissLoading();
					// Cleared before parsing, so a malformed response does not block later loads.
					isLoading = false;
					try {
						// 解析
						String ReturnMessage = "您的网络不太给力，请稍后再试";
						if (response.equals("") || response == null) {
							return;
						}
						boolean isSuccess = response.getBoolean("IsSuccess");
						String rm = response.getString("ReturnMessage");
						// The server's message replaces the fallback text only when it is
						// non-empty.
						if (!rm.equals("") && rm != null) {
							ReturnMessage = rm;
						}
						if (isSuccess == true) {
							JSONObject jsons = response.getJSONObject("ReturnData");
							// 得到新体检排班
							JSONArray jsonarray = jsons.getJSONArray("PaiBanList");
							PhysicalScheulingInfo info_new = null;
							// An empty page still sends the message, so the handler runs its
							// footer logic with isFind set.
							if (jsonarray.length() > 0 && jsonarray != null) {
								for (int i = 0; i < jsonarray.length(); i++) {
									JSONObject newjsonob = jsonarray.getJSONObject(i);
									info_new = new PhysicalScheulingInfo(newjsonob.getString("WeekDay"), newjsonob.getString("PbDate"), newjsonob.getLong("PbId"),
											newjsonob.getInt("SurplusSum"));
									// For mode 0, listInfo is the adapter's own list, so rows
									// appear in place; for mode 1 it is the refresh buffer.
									listInfo.add(info_new);
								}
							} else {
								isFind = true;
							}
							handler.sendEmptyMessage(what);
						} else {

							// On a refused request only a refresh stops its header spinner here;
							// nothing is sent to the handler, so pageIndex does not advance.
							MessShow(ReturnMessage);
							if (what == 1) {
								lv.stopRefresh();
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					isLoading = false;
					dismissLoading();
					MessShow(VolleyErrorHelper.getMessage(error, PhysicalSchedulingActivity.this));
					// The indicator that gets stopped matches the mode: the refresh header for 1,
					// the load-more footer for 0.
					if (what == 1) {
						lv.stopRefresh();
					} else {
						lv.dismissLoading();
					}
				}
			});
			request.setTag(PhysicalSchedulingActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class HYlistAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<PhysicalScheulingInfo> listadapt;

		public HYlistAdapter(Context context) {
			this.context = context;
			listadapt = new ArrayList<PhysicalScheulingInfo>();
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
			final PhysicalScheulingInfo docactinfo = listadapt.get(position);
			// Row 0 never reuses a recycled view and is always inflated anew.
			if (position == 0) {
				convertView = null;
			}
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.bespeak_scheduling_item, null);
				holder.txttime = (TextView) convertView.findViewById(R.id.txtDate);
				holder.txtsize = (TextView) convertView.findViewById(R.id.txtsd);
				holder.btn = (Button) convertView.findViewById(R.id.img01);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txttime.setText(docactinfo.getPbDate() + docactinfo.getWeekDay());

			holder.txtsize.setText(docactinfo.getSurplusSum() + "个号源");
			holder.btn.setText("预订");
			// The listener is rebound on every bind, so it captures this row's docactinfo rather
			// than a recycled row's.
			holder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					manage = new PropertiesManage();
					info = manage.GetUser();
					try {
						// A user who is not logged in is sent to login. A logged-in user with
						// IsExperienceState "2" goes to the confirm screen with this row's pbId.
						// Anyone else gets the real-name dialog.
						if (manage.IsLogin()) {
							if (info.getIsExperienceState().equals("2")) {// 已经实名认证
								Intent intent = new Intent(PhysicalSchedulingActivity.this,PhysicalConfirmActivity.class);
								intent.putExtra("pbId", docactinfo.getPbId());
								startActivity(intent);

							} else {
								showDialogtosmrz("实名认证提示", "需要实名认证才能预约！");
							}
						} else {
							Intent intent = new Intent(PhysicalSchedulingActivity.this, UserLoginActivity.class);
							startActivity(intent);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
			return convertView;
		}
	}

	static class ViewHolder {
		TextView txttime;
		TextView txtsize;
		Button btn;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(PhysicalSchedulingActivity.class.getSimpleName());
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Mode 0: the rows are already in the adapter's list, so the list only needs to be
			// redrawn.
			if (msg.what == 0) {
				if (pageIndex == 1) {
					lv.setRefreshTime();
				}
				if (hyAdapter.listadapt.size() == 0) {
					setVisible(R.id.txt_noData);
				}
				hyAdapter.notifyDataSetChanged();
			}

			// Mode 1: the adapter's contents are swapped for the refresh buffer, and pageIndex is
			// reset so the increment below makes it 2.
			if (msg.what == 1) {
				pageIndex = 1;
				hyAdapter.listadapt.clear();
				hyAdapter.listadapt.addAll(list);
				hyAdapter.notifyDataSetChanged();
				lv.stopRefresh();
				list.clear();
				// 设置刷新时间
				lv.setRefreshTime();
			}
			// On the first page, 20 or more rows mean more may follow, so the footer is shown; 13
			// rows, for example, hide the footer, and 0 rows also show the no-data text.
			if (pageIndex == 1) {
				if (hyAdapter.listadapt.size() >= 20) {
					lv.showFooterView();
				} else {
					if (hyAdapter.listadapt.size() == 0) {
						setVisible(R.id.txt_noData);
					}else{
						setGone(R.id.txt_noData);
					}
					lv.dismissFooterView();
				}
			} else {
				lv.dismissLoading();
				// On a later page, a total that is not a multiple of 20 means the last page
				// arrived: 20+7=27, 27%20=7, so the footer is hidden; an exact 40 followed by an
				// empty page is caught by isFind.
				if ((hyAdapter.listadapt.size() % 20 != 0) || isFind) {
					// 说明已经没有数据了
					lv.dismissFooterView();
				}
			}

			// Runs for both modes, so every delivered page moves the next request one page on.
			pageIndex = pageIndex + 1;
		};
	};

	@Override
	public void onLoadMore() {
		lv.showLoading();
		// Load-more appends the page given by pageIndex directly into the adapter's list.
		getdata(hyAdapter.listadapt, 0);
	}

	@Override
	public void onRefresh() {
		// A refresh asks for rows 1..20; pageIndex is reset once the refreshed page arrives.
		if (isLoading) {
			// A refresh that arrives during a load is refused, and its spinner is closed at once.
			lv.stopRefresh();
			return;
		}
		isFind = false;
		if (list == null) {
			list = new ArrayList<PhysicalScheulingInfo>();
		}
		// Refresh fills the separate buffer, so the rows on screen stay until the new first page
		// arrives.
		getdata(list, 1);

	}

	@Override
	protected void onRestart() {
		// Only the base behaviour runs; nothing is reloaded when the screen returns.
		super.onRestart();
	}
}
