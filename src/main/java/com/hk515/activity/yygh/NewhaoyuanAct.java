/*
 * Shows one doctor's schedule as a paged, pull-to-refresh list of bookable time slots, under a
 * header built from the doctor details passed in the launching Intent. onCreate reads the extras,
 * builds the header and adapter, and requests the first page. getdata sends an encrypted POST for
 * a 20-row window, parses the returned slots into the list it is given, and sends a message to the
 * handler. The handler appends or replaces the adapter rows depending on the message code, shows
 * or hides the footer, and advances pageIndex. Requests are tagged so onStop can cancel them, and
 * onRestart reloads from page one.
 */
package com.hk515.activity.yygh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.util.Encryption;
import com.hk515.view.MListView;
import com.hk515.view.MListView.IXListViewListener;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.NewhaoyuanInfo;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 预约挂号，专家排班
 */
public class NewhaoyuanAct extends BaseActivity implements
		IXListViewListener {
	private Button btn_back, btn_more;
	private MListView lv;
	private View header;// 头
	private TextView txt_doctorName;
	private HYlistAdapter hyadpter;
	/**
	 * Staging buffer used only by refresh: onRefresh fills it through getdata with code 1, then
	 * the handler copies it into the adapter and clears it, so old rows are replaced rather than
	 * appended to.
	 */
	private ArrayList<NewhaoyuanInfo> list;
	private ImageView img_pic;
	/**
	 * One-based number of the next page to request; getdata turns it into a 20-row window and the
	 * handler increments it after each successful response.
	 */
	private int pageIndex = 1;
	private String doctorTitleName, doctorName, picPath, hospitalName,
			KSname, hobby;
	/**
	 * isFind becomes true when a page comes back with an empty PaiBanList, which makes the handler
	 * hide the footer on later pages; onRefresh resets it.
	 */
	private boolean hasOPenWorkstation, IsSpecialHospital, isFind = false;
	private String SupplieNumber;
	private String doctorId;
	private String UserId;
	/**
	 * Filled from each successful response's ReturnData and passed on to the booking screen.
	 */
	public int ShowOrderUI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_haoyuan);
		// getData must run before initView, because initView reads these fields to fill the header
		// and to decide whether the workstation button is shown.
		getData();
		initView();
		setclick();
	}
	
	/**
	 * Copies the doctor and hospital details out of the Intent extras; a missing string extra
	 * leaves its field null, and a missing HasOPenWorkstation reads as false.
	 */
	private void getData() {
		try {
			Intent intent = getIntent();
			if (!intent.equals("") && intent != null) {
				KSname = intent.getStringExtra("KSname");
				doctorTitleName = intent.getStringExtra("doctorTitleName");
				hobby = intent.getStringExtra("Hobby");
				doctorName = intent.getStringExtra("DoctorName");
				picPath = intent.getStringExtra("PicPath");
				hasOPenWorkstation = intent.getBooleanExtra(
						"HasOPenWorkstation", false);
				hospitalName = intent.getStringExtra("HospitalName");
				SupplieNumber = intent.getStringExtra("SupplieNumber");
				doctorId = intent.getStringExtra("doctorId");
				UserId = intent.getStringExtra("UserId");
			} else {
				MessShow("没有获取到数据");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		lv = (MListView) findViewById(R.id.haoyuan_list);
		// Inflated without a parent and added as a list header, so it scrolls with the rows;
		// setclick later makes a tap on it open the doctor detail screen.
		header = LayoutInflater.from(this).inflate(R.layout.new_haoyuan_header, null);

		lv.addHeaderView(header);
		txt_doctorName = (TextView) header.findViewById(R.id.docgroup_name);
		setText(R.id.btnTopMore, "Ta工作站");
		btn_more = (Button) findViewById(R.id.btnTopMore);
		img_pic = (ImageView) findViewById(R.id.docgroup_image);
		try {
			// The literal text "null" is treated as a missing value, so those views keep their
			// layout defaults.
			if (doctorName != null && !doctorName.equals("null")) {
				setText(R.id.topMenuTitle, doctorName);
				txt_doctorName.setText(doctorName);
			}
			if (doctorTitleName != null && !doctorTitleName.equals("null")) {
				setText(R.id.docgroup_content, doctorTitleName);
			}
			if (hobby != null && !hobby.equals("null")) {
				setText(R.id.docgoup_contentlast, hobby);
			}
			setClickBackListener(R.id.btn_back);
			if (picPath != null && !picPath.equals("")
					&& !"null".equals(picPath)) {
				ImageLoader.getInstance().displayImage(picPath, img_pic,
						getOptionsdoctor());
			} else {
				img_pic.setImageResource(R.drawable.defaultt);
			}
			// Without a workstation the top-right button is hidden, so its click handler can never
			// fire.
			if (!hasOPenWorkstation) {
				setnotsee(R.id.btnTopMore);
			}

			hyadpter = new HYlistAdapter(this);
			lv.setAdapter(hyadpter);
			lv.setXListViewListener(NewhaoyuanAct.this);
			showLoading("提示", "正在加载，请稍候！");
			// The first load appends directly into the adapter's own list with code 0; the loading
			// dialog is dismissed in both the success and the error listener.
			getdata(hyadpter.listadapt, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setclick() {
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		header.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewhaoyuanAct.this,
						NewaboutdocAct.class);
				intent.putExtra("doctorId", doctorId);
				intent.putExtra("HasOPenWorkstation", hasOPenWorkstation);
				intent.putExtra("UserId", UserId);
				startActivity(intent);
			}
		});
		btn_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewhaoyuanAct.this,
						DoccenterAct.class);
				intent.putExtra("UserID", UserId);
				startActivity(intent);
			}
		});
	}

	private void getdata(final ArrayList<NewhaoyuanInfo> listInfo,
			final int what) {
		// The window is one-based and inclusive: pageIndex 1 asks for rows 1 to 20, and pageIndex
		// 3 asks for rows 41 to 60.
		int startIndex = (pageIndex - 1) * 20 + 1;
		int endIndex = pageIndex * 20 ;
		 try {
			JSONStringer v = new JSONStringer().object()
					.key("DoctorId")
					.value(doctorId)
					.key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("StartIndex")
					.value(startIndex)
					.key("EndIndex")
					.value(endIndex)
					.endObject();
			// The plain JSON is both encrypted and MD5-hashed; only the CBCString entry of the
			// returned map is used, and the two values travel as ParaHashCBC and ParaHashMd5.
			Map<String, String> mCBCString = Encryption.getEncryption(v
					.toString());
			String MD5String = Encryption.getMD5(v.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			JSONObject object = new JSONObject(vehicle.toString());
			String URL = getString(R.string.request_url) + "AppointmentRegisters/GetDoctorPaiBan";
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Method.POST, URL, object,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject res) {
							pdDialog.dismiss();
							try {
								// This default is shown unless the server sends a non-empty
								// ReturnMessage.
								String ReturnMessage = "您的网络不太给力，请稍后再试";
								if (!res.equals("") && res != null) {
									boolean isSuccess = res
											.getBoolean("IsSuccess");
									String rm = res.getString("ReturnMessage");
									if (!rm.equals("") && rm != null) {
										ReturnMessage = rm;
									}
									if (isSuccess) {
										JSONObject ob = res
												.getJSONObject("ReturnData");
										IsSpecialHospital = ob
												.getBoolean("IsSpecialHospital");
										ShowOrderUI = ob.getInt("ShowOrderUI");
										JSONArray array = ob
												.getJSONArray("PaiBanList");
										// Each PaiBanList entry becomes one NewhaoyuanInfo
										// appended to listInfo; an empty array sets isFind
										// instead, and the handler message is sent in both cases.
										if(array.length() > 0 && array != null){
											for(int i = 0; i < array.length(); i++){
												JSONObject js = array.getJSONObject(i);
												NewhaoyuanInfo info = new NewhaoyuanInfo(js.getString("PbId"),js.getString("WorkDate"), js.getString("DayOrWeek"), js.getString("StrTimeType"),
														js.getInt("ResetCount"), js.getLong("DoctorId"), js.getInt("TimeType"));
												listInfo.add(info);
											}
										}else{
											isFind = true;
										}
										// The what value chosen by the caller tells the handler to
										// keep the appended rows (0) or to swap in the staging
										// list (1).
										handler.sendEmptyMessage(what);
									} else {
										// On a failure reply, the server message is shown and the
										// refresh and loading indicators are stopped; the handler
										// does not run, so pageIndex stays the same and the same
										// page is requested again next time.
										MessShow(ReturnMessage);
										lv.stopRefresh();
										lv.dismissLoading();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							lv.stopRefresh();
							lv.dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(
									error, NewhaoyuanAct.this));
						}
					});
			// The tag is the simple class name, which is the same key onStop passes to cancelAll.
			request.setTag(NewhaoyuanAct.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (VolleyTool.getInstance(NewhaoyuanAct.this).getmRequestQueue() != null) {
			VolleyTool.getInstance(NewhaoyuanAct.this).getmRequestQueue()
					.cancelAll(NewhaoyuanAct.class.getSimpleName());
		}
	}

	@Override
	public void onLoadMore() {
		lv.showLoading();
		getdata(hyadpter.listadapt, 0);
	}

	@Override
	public void onRefresh() {
		// Refresh restarts at page one and loads into the staging list with code 1, so the visible
		// rows are swapped only after a successful reply.
		pageIndex = 1;
		isFind = false;
		if (list == null) {
			list = new ArrayList<>();
		}
		getdata(list, 1);
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Code 0: the rows are already in the adapter; on the first page this also stamps the
			// refresh time and reports an empty result.
			if (msg.what == 0) {
				if(pageIndex == 1){
					lv.setRefreshTime();
				}
				if (hyadpter.listadapt.size() == 0) {
					MessShow("没有数据");
				}
				hyadpter.notifyDataSetChanged();
			}
			// Code 1: the adapter contents are replaced by the staging list, which is then cleared
			// so the next refresh starts empty.
			if (msg.what == 1) {
				hyadpter.listadapt.clear();
				hyadpter.listadapt.addAll(list);
				hyadpter.notifyDataSetChanged();
				lv.stopRefresh();
				list.clear();
				lv.setRefreshTime();
			}
			// On the first page the footer is offered only when at least 20 rows arrived. On later
			// pages it stays only while the total is a multiple of 20 and no empty page was seen:
			// 40 rows keep it, and 35 rows hide it.
			if (pageIndex == 1) {
				if (hyadpter.listadapt.size() >= 20) {
					lv.showFooterView();
				} else {
				    lv.dismissFooterView();
				}
			} else {
				lv.dismissLoading();
				if (hyadpter.listadapt.size() % 20 == 0
						&& !isFind) {
					;
				} else {
					lv.dismissFooterView();
				}
			}
			// Runs for both message codes, so each handled response moves the next request to the
			// following window.
			pageIndex++;

		};
	};

	private class HYlistAdapter extends BaseAdapter {
		private ArrayList<NewhaoyuanInfo> listadapt;
		private Context mcontext;

		public HYlistAdapter(Context context) {
			mcontext = context;
			listadapt = new ArrayList<NewhaoyuanInfo>();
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
			ViewHolder holder;
			// Rows are reused through the ViewHolder stored in the view's tag, so the findViewById
			// lookups run only when a new row is inflated.
			final NewhaoyuanInfo docactinfo = listadapt.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.ysyyitem, null);
				holder.txttime = (TextView) convertView
						.findViewById(R.id.txtDate);
				holder.txtsize = (TextView) convertView.findViewById(R.id.txtsd);
				holder.btn = (Button) convertView.findViewById(R.id.img01);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				convertView.setTag(holder);
			}
			holder.txttime.setText(docactinfo.getWorkDate() + " "
					+ docactinfo.getDayOrWeek() + " "
					+ docactinfo.getStrTimeType());
			holder.txtsize.setText(docactinfo.getResetCount() + "个号源");
			holder.btn.setText("预约");
			// Booking needs a logged-in user. A user with experience state "2" goes to the confirm
			// screen with this slot's PbId, TimeType and WorkDate plus the doctor data; any other
			// logged-in user gets the real-name dialog; a user who is not logged in is sent to the
			// login screen.
			holder.btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					manage = new PropertiesManage();
					if (manage.IsLogin()) {
						info = manage.GetUser();
						if (info.getIsExperienceState().equals("2")) {
							Intent intent = new Intent(NewhaoyuanAct.this,
									NewyyafirmAct.class);
							intent.putExtra("PbId", docactinfo.getPbId() + "");
							intent.putExtra("DocName", doctorName);
							intent.putExtra("HosName", hospitalName);
							intent.putExtra("KsName", KSname);
							intent.putExtra("TimeType", docactinfo
									.getTimeType());
							intent.putExtra("SupplieNumber", SupplieNumber);
							intent.putExtra("IsSpecialHospital",
									IsSpecialHospital);
							intent.putExtra("ShowOrderUI", ShowOrderUI);
							intent.putExtra("DoctorId", doctorId);
							intent.putExtra("WorkDate", docactinfo.getWorkDate());
							startActivity(intent);
						} else {
							showDialogtosmrz("实名认证提示", "需要实名认证才能预约！");
						}
					} else {
						Intent intent = new Intent(NewhaoyuanAct.this,
								UserLoginActivity.class);
						startActivity(intent);
					}
				}
			});
			// 按下时白色文字，其余时候蓝色文字
			final ViewHolder holder1 = holder;
			// Returning false leaves the touch unconsumed, so the click listener above still
			// fires.
			holder.btn.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						holder1.btn.setTextColor(getResources().getColor(
								R.color.white));
					} else {
						holder1.btn.setTextColor(getResources().getColor(
								R.color.btn_blue));
					}
					return false;
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds the views of one row so getView can refill them without looking them up again.
	 */
	static class ViewHolder {
		TextView txttime, txtsize;
		Button btn;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Whenever the stopped activity comes back, the schedule is reloaded from page one so the
		// slot counts are current.
		onRefresh();
	}
}
