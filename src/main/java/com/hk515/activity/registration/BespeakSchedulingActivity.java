/*
 * Shows one doctor's appointment schedule as a paged list under a header with the doctor's name,
 * title, specialty and photo, all loaded from the GetDoctorPaiBan endpoint. getData reads the
 * intent extras and initView then requests page 1 straight into the adapter's list. Each
 * successful response stores the doctor fields and posts a message to the handler, which refreshes
 * the header, decides whether the footer stays and advances pageIndex. Pull-to-refresh loads into
 * the separate list, which the handler copies into the adapter. The shared isLoading flag keeps
 * one request in flight, and each row's button sends the user to booking or to login.
 */
package com.hk515.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.entity.BespeakSchedulingInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class BespeakSchedulingActivity extends BaseActivity implements MListView.IXListViewListener{
	private HYlistAdapter hyadpter;
	private MListView lv;
	private Button btn_back;
	private Button btn_more;
	private ImageView img_pic;
	private String KSname,doctorName,doctorId;
	private String picPath;
	private String doctorTitleName;
	private ArrayList<BespeakSchedulingInfo> list;
	private String hobby,SupplieNumber,UserId;
	private String hospitalName;
	private boolean hasOPenWorkstation;// 是否开通工作站
	private boolean IsSpecialHospital;
	private TextView txt_doctorName;
	/**
	 * Read from each successful response and passed unchanged to BespeakConfirmActivity when a
	 * slot is booked.
	 */
	public int ShowOrderUI;
	private View headerView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bespeak_scheduling);
		// Must run before initView, because initView reads hasOPenWorkstation and the first
		// request sends doctorId.
		getData();
		initView();
		// Runs after initView, since it attaches listeners to btn_back, headerView and btn_more,
		// which initView assigns.
		setclick();
	}

	private void getData() {
		try {
			Intent intent = getIntent();
			if (!intent.equals("") && intent != null) {
				KSname=intent.getStringExtra("KSname");
				hasOPenWorkstation = intent.getBooleanExtra("HasOPenWorkstation",false);
				hospitalName=intent.getStringExtra("HospitalName");
				SupplieNumber=intent.getStringExtra("SupplieNumber");
				doctorId=intent.getStringExtra("doctorId");
				UserId=intent.getStringExtra("UserId");
			} else {
				MessShow("没有获取到数据");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void initView() {
		btn_back=(Button) findViewById(R.id.btn_back);
		lv=(MListView) findViewById(R.id.haoyuan_list);
		// The header is a list header, so it scrolls with the rows and is the view that setclick
		// makes open the doctor detail screen.
		headerView=LayoutInflater.from(this).inflate(R.layout.new_haoyuan_header, null);
		lv.addHeaderView(headerView);
		txt_doctorName=(TextView) headerView.findViewById(R.id.docgroup_name);
		setText(R.id.btnTopMore, "Ta工作站");
		btn_more=(Button) findViewById(R.id.btnTopMore);
		img_pic=(ImageView) findViewById(R.id.docgroup_image);
		try {
			// The extra defaults to false, so the workstation button stays hidden when the extra
			// is missing.
			if(!hasOPenWorkstation){
				setnotsee(R.id.btnTopMore);
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		hyadpter = new HYlistAdapter(this);
		lv.setAdapter(hyadpter);
		lv.setXListViewListener(this);
		showLoading();
		// The first load appends directly into the adapter's list with what 0, and with pageIndex
		// at 1 it asks for rows 1 to 20.
		getdata(hyadpter.listadapt,0);

	}

	/**
	 * The page the next request asks for; the handler raises it after every message and onRefresh
	 * resets it to 1.
	 */
	private int pageIndex = 1;
	/**
	 * Set when a response carries an empty schedule array, so later page loads drop the footer;
	 * onRefresh clears it.
	 */
	private boolean isFind = false;
	/**
	 * Created on the main thread during activity setup, so it handles response messages on the UI
	 * thread. The message's what is the value passed to getdata: 0 means rows were appended to the
	 * adapter, and 1 means a refresh whose rows sit in list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				// The response fields were stored before the message was sent, so the header can
				// be filled from them here.
				getInfo();
				if (pageIndex == 1) {
					lv.setRefreshTime();
				}
				if (hyadpter.listadapt != null
						&& hyadpter.listadapt.size() == 0) {
					setVisible(R.id.txt_noData);
				}
				hyadpter.notifyDataSetChanged();
			}
			if (msg.what == 1) {
				// A refresh replaces the shown rows with the new ones and then empties list, so
				// the next refresh can reuse it.
				hyadpter.listadapt.clear();
				hyadpter.listadapt.addAll(list);
				hyadpter.notifyDataSetChanged();
				lv.stopRefresh();
				list.clear();
				lv.setRefreshTime();
			}

			// On page 1 exactly 20 rows means a full page, so more may exist and the footer is
			// shown. On later pages a total that is not a multiple of 20 marks a short last page:
			// 45 rows after page 3 gives 45 % 20 = 5, so the footer is removed.
			if (pageIndex == 1) {
				if (hyadpter.listadapt.size() >= 20) {
					lv.showFooterView();
				} else {
					if (hyadpter.listadapt != null) {
						if (hyadpter.listadapt.size() == 0) {
							setVisible(R.id.txt_noData);
						} else {
							setGone(R.id.txt_noData);
						}
					}
					lv.dismissFooterView();
				}
			} else {
				lv.dismissLoading();
				if (hyadpter.listadapt.size() % 20 != 0 || isFind) {
					lv.dismissFooterView();
				}
			}
			// Raised after refreshes too, so after a refresh pageIndex is 2 and the next load asks
			// for rows 21 to 40.
			pageIndex++;
		}
	};

	/**
	 * The text "null" counts as absent, because org.json's getString returns that text for a JSON
	 * null.
	 */
	private void getInfo() {

		try {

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
			// Falls back to the bundled default image when the URL is null, empty or the text
			// "null".
			if(picPath!=null&&!picPath.equals("")&&!"null".equals(picPath)){
				ImageLoader.getInstance().displayImage(picPath, img_pic,
						getOptionsdoctor());
			}else{
				img_pic.setImageResource(R.drawable.defaultt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setclick() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		headerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(BespeakSchedulingActivity.this,BespeakDoctorDetailActivity.class);
				intent.putExtra("doctorId", doctorId);
				intent.putExtra("HasOPenWorkstation", hasOPenWorkstation);
				intent.putExtra("UserId", UserId);
				startActivity(intent);
			}
		});

		btn_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(BespeakSchedulingActivity.this,DoctorDataActivity.class);
				intent.putExtra("UserID", UserId);
				intent.putExtra("from", 1);
				startActivity(intent);
			}
		});

	}

	private boolean isLoading = false;

	/**
	 * Posts one page request; listInfo receives the parsed rows and what picks the handler branch.
	 * The plain JSON parameters are sent only as the CBCString from Encryption plus their MD5
	 * hash.
	 */
	private void getdata(final ArrayList<BespeakSchedulingInfo> listInfo, final int what) {
		// Drops the call while a request is in flight; isLoading is reset in both the success and
		// error listeners.
		if (isLoading) {
			return;
		}
		isLoading = true;
		// Rows are numbered from 1 with 20 per page, so pageIndex 3 asks for rows 41 to 60.
		int startIndex = (pageIndex - 1) * 20 + 1;
		int endIndex = pageIndex * 20;
		try {
			JSONStringer paramsJson = new JSONStringer()
		    .object()
		    .key("DoctorId").value(doctorId)
		    .key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
		    .key("StartIndex").value(startIndex)
		    .key("EndIndex").value(endIndex)
		    .endObject();
		    Map<String, String> mCBCString = Encryption.getEncryption(paramsJson.toString());
		    String MD5String = Encryption.getMD5(paramsJson.toString());
		    String CBCString = mCBCString.get("CBCString");
		    JSONStringer signedJson = new JSONStringer()
		    .object()
		    .key("ParaHashCBC").value(CBCString)
		    .key("ParaHashMd5").value(MD5String)
		    .endObject();
			JSONObject requestJson = new JSONObject(signedJson.toString());
			String URL = getString(R.string.request_url)+ "AppointmentRegisters/GetDoctorPaiBan";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, requestJson, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject res) {
							dismissLoading();
							isLoading = false;
							
							try {
								// This default message is shown on failure only when the server's
								// ReturnMessage is empty.
								String ReturnMessage = "您的网络不太给力，请稍后再试";
								if (!res.equals("")&&res != null) {
									boolean isSuccess =res.getBoolean("IsSuccess");
									String rm = res.getString("ReturnMessage");
									if(!rm.equals("")&&rm != null){
										ReturnMessage = rm;
									}
									if (isSuccess) {
										JSONObject ob = res.getJSONObject("ReturnData");
										// Stored on the activity before the handler runs, because
										// getInfo and the booking extras read these fields.
										IsSpecialHospital = ob.getBoolean("IsSpecialHospital");
										ShowOrderUI=ob.getInt("ShowOrderUI");
										hobby = ob.getString("Hobby");
										doctorTitleName = ob.getString("JopName");
										picPath=ob.getString("IconUrl");
										doctorName=ob.getString("DoctorName");
										JSONArray array=ob.getJSONArray("PaiBanList");
										// An empty array still sends the message, so pageIndex
										// advances, but isFind stops further footer loading.
										if(array.length()>0&&array!=null){
											for(int i=0;i<array.length();i++){
												JSONObject js=array.getJSONObject(i);
												BespeakSchedulingInfo info=new BespeakSchedulingInfo(
														js.getString("PbId"),js.getString("WorkDate"),js.getString("DayOrWeek"),
														js.getString("StrTimeType"),js.getInt("ResetCount"),js.getLong("DoctorId"),js.getInt("TimeType"));
												listInfo.add(info);
											}
										}else{
											isFind = true;
										}
										handler.sendEmptyMessage(what);
									}else{
										// On failure no message is posted, so pageIndex stays
										// unchanged and the same page is asked for next time.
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
								// Clears the flag first, so a later refresh or load more can send
								// a new request.
								isLoading = false;
								dismissLoading();
								MessShow(VolleyErrorHelper.getMessage(error,BespeakSchedulingActivity.this));
								lv.stopRefresh();
								lv.dismissLoading();
							}
						});
			// The tag lets onDestroy cancel every request this screen has queued.
			request.setTag(BespeakSchedulingActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels by the same tag set on each request, so responses cannot arrive after the screen
		// is gone.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(
					BespeakSchedulingActivity.class.getSimpleName());
		}
	}
	
	/**
	 * The adapter holds listadapt, but getdata and the handler fill and replace it directly, then
	 * call notifyDataSetChanged.
	 */
	private class HYlistAdapter extends BaseAdapter {
		private Context mcontext;
		private ArrayList<BespeakSchedulingInfo> listadapt;

		public HYlistAdapter(Context context) {
			this.mcontext = context;
			listadapt = new ArrayList<BespeakSchedulingInfo>();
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
			// Uses the row position as its id, because the rows carry no numeric key of their own
			// here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BespeakSchedulingInfo docactinfo = listadapt.get(position);
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so the child views are looked up
			// only once for each inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mcontext).inflate(R.layout.bespeak_scheduling_item, null);
				holder.txttime = (TextView) convertView.findViewById(R.id.txtDate);
				holder.txtsize = (TextView) convertView.findViewById(R.id.txtsd);
				holder.btn = (Button) convertView.findViewById(R.id.img01);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				convertView.setTag(holder);

			}
			holder.txttime.setText(docactinfo.getWorkDate()+" "+docactinfo.getDayOrWeek()+" "+docactinfo.getStrTimeType());
			holder.txtsize.setText(docactinfo.getResetCount()+"个号源");
			holder.btn.setText("预约");
			// Set again on every bind, so the listener captures this position's docactinfo and not
			// the one from the row's earlier use.
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login is checked when the button is tapped, not when the row is bound, so a
					// login made in between is seen.
					manage = new PropertiesManage();
					try {
						if (manage.IsLogin()) {

							info = manage.GetUser();
							// Only the experience state "2" goes on to booking; any other value
							// shows the verification dialog.
							if (info.getIsExperienceState().equals("2")) {
							// The slot's own values come from docactinfo, and the doctor, hospital
							// and department values come from the activity's fields.
							Intent intent = new Intent(BespeakSchedulingActivity.this,BespeakConfirmActivity.class);
							intent.putExtra("PbId", docactinfo.getPbId()
									+ "");
							intent.putExtra("DocName", doctorName);
							intent.putExtra("HosName", hospitalName);
							intent.putExtra("KsName", KSname);
							intent.putExtra("TimeType", docactinfo.getTimeType());
							intent.putExtra("StrTimeType", docactinfo.getStrTimeType());
							intent.putExtra("SupplieNumber", SupplieNumber);
							intent.putExtra("IsSpecialHospital",IsSpecialHospital);
							intent.putExtra("ShowOrderUI",ShowOrderUI);
							intent.putExtra("DoctorId", doctorId);
							intent.putExtra("WorkDate", docactinfo.getWorkDate());
							startActivity(intent);
							} else {
								showDialogtosmrz(
										"实名认证提示",
										"需要实名认证才能预约！");
							}

						 } else {
							// A user who is not logged in is sent to the login screen.
							Intent intent = new Intent(
									BespeakSchedulingActivity.this,
									UserLoginActivity.class);
							startActivity(intent);
						 }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			final ViewHolder holder1 = holder;
			// Turns the text white while pressed and back to blue on any other action; returning
			// false lets the click still fire.
			holder.btn.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						holder1.btn.setTextColor(getResources().getColor(R.color.white));
					}else{
						holder1.btn.setTextColor(getResources().getColor(R.color.btn_blue));
					}
					return false;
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

	/**
	 * 
	 * @Method: onLoadMore
	 * @Description: 加载
	 * @see com.hk515.view.MListView.IXListViewListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		// Appends the next page to the adapter's list using the current pageIndex.
		lv.showLoading();
		getdata(hyadpter.listadapt,0);
	}

	/**
	 * 
	 * @Method: onRefresh
	 * @Description: 刷新
	 * @see com.hk515.view.MListView.IXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		// Ends the pull animation at once if a load is in flight, since getdata would ignore the
		// call.
		if (isLoading) {
			lv.stopRefresh();
			return;
		}
		pageIndex = 1;
		isFind = false;
		// Created on the first refresh and kept afterwards, because the handler empties it after
		// copying.
		if (list == null) {
			list = new ArrayList<BespeakSchedulingInfo>();
		}
		getdata(list,1);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

}
