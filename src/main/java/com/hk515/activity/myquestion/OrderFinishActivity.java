/*
 * Shows the signed-in user's completed doctor-service orders as a list, loaded by POST in pages of
 * 20 rows through Volley, with pull-to-refresh and load-more. Each request body is built as plain
 * JSON and then sent as a wrapper that holds an encrypted form of that JSON and its MD5 digest.
 * The first page arrives in the activity's own onResponse and onErrorResponse; refresh, load-more,
 * delete and the renewal check use inline listeners. Every request is tagged with the class's
 * simple name so that onStop can cancel them all. Rows let the user open the conversation or
 * dossier screen, start a renewal after a server check, or delete an expired entry with a long
 * press.
 */
package com.hk515.activity.myquestion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.AskDocIndexActivity;
import com.hk515.activity.askdoctor.ChoicePayActivity;
import com.hk515.activity.askdoctor.PerfectDossierActivity;
import com.hk515.entity.OrderDoctorInfo;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.view.MListView.IXListViewListener;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 
 * @Description 完成医生界面
 */
public class OrderFinishActivity extends BaseActivity implements IXListViewListener, Listener<JSONObject>, ErrorListener {
	/**
	 * Empty-state view. It is shown when a load returns no rows or when the first load fails.
	 */
	private View ll_noDate;
	private MListView lv;
	private List<OrderDoctorInfo> list;
	private Button btn_confirm;
	private MyAdapter adapter;
	/**
	 * Position of the row chosen for deletion, set on long press. The delete response removes this
	 * index only while it is still below the list size.
	 */
	private int DelFlags = -1;// 第几条数据需要删除的标记
	/**
	 * Rows returned by a successful delete response; they are appended after the deleted row is
	 * removed.
	 */
	private List<OrderDoctorInfo> deleteList;
	/**
	 * Doctor id of the row chosen for deletion, sent as DoctorUserId by deleteMsg.
	 */
	private String aDocUserID = "";
	private String IsMedicalRecords;
	/**
	 * canRequest is set false before a renewal check is sent and set back to true by both of that
	 * request's listeners and by onStop. Volley does not deliver callbacks for a cancelled
	 * request, so without the reset in onStop the renewal button would stay dead after the screen
	 * returns.
	 */
	private boolean isRemoveLine = false, canRequest = true;// 底部视图是否已移除；是否允许发起续费校验
	/**
	 * Holds one load-more page before it is appended to list.
	 */
	private List<OrderDoctorInfo> tempList;
	private SimpleDateFormat format;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_topmenu_lv);
		initControll();
		// Page indexes are 1-based and inclusive, so 1 to 20 asks for the first 20 rows. The
		// result goes to onResponse below.
		doJsonRequest(1, 20);
		initClick();
	};

	@Override
	protected void onStop() {
		super.onStop();
		// All requests on this screen share one tag, so this one call cancels the first load,
		// refresh, load-more, delete and renewal-check requests together.
		if(VolleyTool.getInstance(this).getmRequestQueue() != null){
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(OrderFinishActivity.class.getSimpleName());
		}
		// A renewal check cancelled here never reaches its listeners, so the guard is re-armed
		// here instead.
		canRequest = true;
		dismissLoading();
	}
	
	private void initControll() {
		btn_confirm = (Button) findViewById(R.id.btn_ok);
		ll_noDate = findViewById(R.id.ll_noDate);
		lv = (MListView) findViewById(R.id.lv);
		// The list starts empty. No adapter exists until a load returns at least one row.
		list = new ArrayList<OrderDoctorInfo>();
	}

	private void initClick() {
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderFinishActivity.this, AskDocIndexActivity.class);
				// CLEAR_TOP removes any activities above an existing AskDocIndexActivity in the
				// task. This screen is then finished as well.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Re-adds the footer only if an earlier call removed it. The isRemoveLine flag keeps the
	 * footer from being added twice.
	 */
	private void isAddFooterView() {
		if (isRemoveLine) {
			lv.addFooterView();
			isRemoveLine = false;
		}
	}

	/**
	 * Adds the footer first when it is missing, so that dismissFooterView and removeFooterView
	 * always act on an attached footer. Afterwards the flag records that the footer is gone.
	 */
	private void isRemoveFooterView() {
		isAddFooterView();
		lv.dismissFooterView();
		lv.removeFooterView();
		isRemoveLine = true;
	}

	/**
	 * 返回list数据
	 * 
	 * @param response
	 * @return
	 */
	private List<OrderDoctorInfo> getList(JSONObject response) {
		// Returns an empty list if the response is null, IsSuccess is false or ReturnData is
		// empty. If an exception is thrown partway through the array, the rows parsed before it
		// are still returned.
		List<OrderDoctorInfo> list = new ArrayList<OrderDoctorInfo>();
		boolean IsSuccess = false;
		try {
			if (response != null && !"".equals(response)) {
				IsSuccess = response.getBoolean("IsSuccess");
			}
			if (IsSuccess) {
				JSONArray array = response.getJSONArray("ReturnData");
				int arrayLength = array.length();
				if (arrayLength > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						OrderDoctorInfo item = getOrderDoctorInfo(obj);
						list.add(item);
					}
				}
			}
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}
		return list;
	}

	/**
	 * 获取一个OrderDoctorInfo
	 * 
	 * @param obj
	 * @return
	 */
	private OrderDoctorInfo getOrderDoctorInfo(JSONObject obj) {
		// Each getter throws JSONException when its key is absent. The exception is caught here,
		// so the item keeps the fields set before the missing key, keeps its defaults for the
		// rest, and is still returned and listed.
		OrderDoctorInfo item = new OrderDoctorInfo();
		try {
			item.setUserId(obj.getString("DoctorUserId"));
			item.setRealName(obj.getString("DoctorName"));
			item.setSmallUserIconUrl(obj.getString("DoctorIcon"));
			item.setDoctorTitleName(obj.getString("PositionalName"));
			item.setHospitalName(obj.getString("HospitalAndDepartmentName"));
			item.setDoctorServiceId(obj.getLong("DoctorServiceId"));
			item.setServicePrice(obj.getString("ServicePrice"));
			item.setSurplusPeopleAmount(obj.getInt("RemainPeopleCount"));
			item.setAvgScore(obj.getString("Grade"));
			item.setRemainServiceDay(obj.getInt("RemainServiceDay"));
			item.setDoctorServiceType(obj.getInt("PrivateDoctorCurrentServiceType"));
			item.setIsRenew(obj.getBoolean("IsRenew"));
			item.setDescription(obj.getString("Hobby"));
			item.setNewServicePrice(obj.getString("NewServicePrice"));
			item.setServicePriceHasChanged(obj.getBoolean("ServicePriceHasChanged"));
			item.setDoctorLastServiceType(obj.getInt("DoctorLastServiceType"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public void onRefresh() {
		// Reloads the first page (rows 1 to 20) and replaces both the list and the adapter.
		String Url = getRequestUrl();
		JSONObject object = getRequestObject(1, 20);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Method.POST, Url, object, new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (list != null && !"".equals(list) && list.size() > 0) {
						// Empties the old list, which the current adapter still refers to, before
						// list is pointed at the newly parsed rows.
						list.clear();
					}
					list = getList(response);
					onLoad();
					ll_noDate.setVisibility(View.GONE);
					// Footer rule: 0 rows shows the empty state, 1 to 19 rows means this is the
					// last page so the footer is removed, and 20 rows keeps the footer so more can
					// be loaded.
					if (list.size() == 0) {
						isRemoveFooterView();
						ll_noDate.setVisibility(View.VISIBLE);
					} else if (list.size() < 20) {
						isRemoveFooterView();
					} else {
						isAddFooterView();
						lv.showFooterView();
					}
					adapter = new MyAdapter(OrderFinishActivity.this, list);
					lv.setAdapter(adapter);
					// The load-more listener is registered only after an adapter has been created,
					// so onLoadMore in the shown code always finds a non-null adapter.
					lv.setXListViewListener(OrderFinishActivity.this);
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onLoad();
					MessShow(VolleyErrorHelper.getMessage(error, OrderFinishActivity.this));
				}
		});
		req.setTag(OrderFinishActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}

	@Override
	public void onLoadMore() {
		lv.showLoading();
		tempList = new ArrayList<OrderDoctorInfo>();
		String Url = getRequestUrl();
		// The next range follows on from the current row count. With 20 rows loaded, StartIndex is
		// 21 and EndIndex is 40.
		int StartIndex = list.size() + 1;
		int EndIndex = StartIndex + 20 - 1;
		JSONObject object = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Method.POST, Url, object, new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					tempList = getList(response);
					// The adapter holds this same list object, so appending to it and notifying
					// the adapter is enough to show the new rows.
					list.addAll(tempList);
					adapter.notifyDataSetChanged();
					onLoad();
					if (tempList.size() == 0) {
						isRemoveFooterView();
					} else if (tempList.size() < 20) {
						isRemoveFooterView();
					} else {
						isAddFooterView();
						lv.showFooterView();
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// On failure only the footer spinner stops. Because list is unchanged, the
					// next load-more asks for the same range again.
					lv.dismissLoading();
					MessShow(VolleyErrorHelper.getMessage(error, OrderFinishActivity.this));
				}
		});
		req.setTag(OrderFinishActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}
	

	private void onLoad() {
		// Time is formatted as year, month, day, hour and minute, with Chinese unit characters
		// after the date parts. The result is shown as the last refresh time in the list header.
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		lv.stopRefresh();
		lv.setRefreshTime(date);
		lv.dismissLoading();
	}

	private String getRequestUrl() {
		// Builds the endpoint from the base request_url string resource.
		return new StringBuilder(getString(R.string.request_url)).append("PrivateDoctorService/GetNewServiceOrderedRecordList").toString();
	}

	private JSONObject getRequestObject(int StartIndex, int EndIndex) {
		JSONObject object = null;
		try {
			// The plain JSON holds the login name, the decrypted password, the platform type and
			// the inclusive row range.
			JSONStringer json = new JSONStringer().object().key("LoginName").value(info.getLoginName()).key("PassWord").value(info.getPasswordDecrypt()).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("StartIndex").value(StartIndex).key("EndIndex").value(EndIndex).endObject();
			// The encryption result is a map, and only its "CBCString" entry is sent. It goes out
			// as ParaHashCBC together with the MD5 of the same plaintext as ParaHashMd5.
			Map<String, String> mCBCString = Encryption.getEncryption(json.toString());
			String MD5String = Encryption.getMD5(json.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer wrapper = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
			object = new JSONObject(wrapper.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns null if building the JSON threw; that null is then passed on as the request
		// body.
		return object;
	}

	/**
	 * 请求数据
	 */
	private void doJsonRequest(int StartIndex, int EndIndex) {
		// A loading dialog stays up until onResponse or onErrorResponse dismisses it.
		showLoading(getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject object = getRequestObject(StartIndex, EndIndex);
		// The activity itself is both listeners, so results come back through onResponse and
		// onErrorResponse below.
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, Url, object, this, this);
		jsonObjectRequest.setTag(OrderFinishActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissLoading();
		MessShow(VolleyErrorHelper.getMessage(error, this));
		// Only the first load reaches this handler. The empty state is shown, while list and
		// adapter are left as they were.
		ll_noDate.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResponse(JSONObject response) {
		dismissLoading();
		// The first page replaces list. Unlike onRefresh, this handler also makes the list view
		// visible when rows arrive.
		list = getList(response);
		if (list.size() == 0) {
			isRemoveFooterView();
			ll_noDate.setVisibility(View.VISIBLE);
			if (adapter != null && !"".equals(adapter)) {
				adapter.notifyDataSetChanged();
			}
		} else {
			lv.setVisibility(View.VISIBLE);
			ll_noDate.setVisibility(View.GONE);
			if (list.size() < 20) {
				isRemoveFooterView();
			} else {
				isAddFooterView();
				lv.showFooterView();
			}
			// A new adapter is bound to the freshly parsed list, and the load-more listener is
			// registered only from this point.
			adapter = new MyAdapter(OrderFinishActivity.this, list);
			lv.setAdapter(adapter);
			lv.setXListViewListener(OrderFinishActivity.this);
		}
	}

	/**
	 * The adapter keeps its own reference to the rows. Right after construction this is the
	 * activity's list object, and setList repoints it after a deletion.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context mcontext;
		private List<OrderDoctorInfo> list;

		public void setList(List<OrderDoctorInfo> list) {
			this.list = list;
		}

		public MyAdapter(Context mcontext, List<OrderDoctorInfo> list) {
			this.mcontext = mcontext;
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
			// The item id is simply the row position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final OrderDoctorInfo item = list.get(position);
			// 每次都重新创建视图，不复用convertView
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.lv_img2_item, null);
			holder = new ViewHolder();
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_zc = (TextView) convertView.findViewById(R.id.txt_zc);
			holder.txt_hospital = (TextView) convertView.findViewById(R.id.txt_hospital);
			holder.txt_score = (TextView) convertView.findViewById(R.id.txt_score);
			holder.txt_money = (TextView) convertView.findViewById(R.id.txt_money);
			holder.btn_order = (Button) convertView.findViewById(R.id.btn_order);
			holder.img_doc = (ImageView) convertView.findViewById(R.id.img_doc);
			
			holder.rl_data = convertView.findViewById(R.id.rl_data);
			convertView.setTag(holder);
			// Name, title and hospital are trimmed before display, and the remaining service days
			// are shown as a count of days.
			holder.txt_name.setText(item.getRealName().trim());
			holder.txt_zc.setText(item.getDoctorTitleName().trim());
			holder.txt_hospital.setText(item.getHospitalName().trim());
			holder.txt_money.setText("服务时间：" + item.getRemainServiceDay() + "天");
			holder.btn_order.setText("续费");
			
			// The score is shown only when it is not null, empty, "null", "0" or "0.0". For
			// example "4.5" is shown as "4.5分", while "0.0" falls back to the fixed "8.0分".
			if (item.getAvgScore() != null && !"".equals(item.getAvgScore()) && !"null".equals(item.getAvgScore()) && !"0".equals(item.getAvgScore()) && !"0.0".equals(item.getAvgScore())) {
				holder.txt_score.setText(item.getAvgScore().trim() + "分");
			} else {
				holder.txt_score.setText("8.0分");
			}
			String PicPath = item.getSmallUserIconUrl();
			holder.btn_order.setFocusable(false);
			// A null or empty icon URL shows the default drawable. Any other URL is loaded
			// asynchronously through ImageLoader with the doctor display options.
			if (PicPath == null || PicPath.equals("")) {
				holder.img_doc.setImageResource(R.drawable.defaultt);
			} else {
				ImageLoader.getInstance().displayImage(PicPath, holder.img_doc,getOptionsdoctor());
			}
			// Fewer than 7 remaining days turns the renewal button red. Every row is freshly
			// inflated, so no other row inherits this style.
			if (item.getRemainServiceDay() < 7) {
				holder.btn_order.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_red_btn));
				holder.btn_order.setTextColor(getResources().getColor(R.color.red));
			}
			
			holder.btn_order.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Renewal decision: service type 0 or 4 means the service is closed.
					// Otherwise, IsRenew false asks the user to wait until next month, and a last
					// service type other than 1 or 2 cannot be renewed. Only types 1 and 2 go on
					// to the server check.
					if (item.getDoctorServiceType() == 0 || item.getDoctorServiceType() == 4) {
						showSingleBtn(v, "医生已关闭该项服务，不能再续费！", "知道了");
					} else {
						if (item.isIsRenew()) {
							if (item.getDoctorLastServiceType() == 1 || item.getDoctorLastServiceType() == 2) {
								// Only one renewal check can be pending at a time. Further taps
								// are ignored until that request answers, fails, or is cancelled
								// in onStop.
								if (canRequest) {
									canRequest = false;
									validatorPatient(item,v);
								}
							} else {
								showSingleBtn(v,"暂不能续费","知道了");
							}
						} else {
							showSingleBtn(v, "请下个月再续！", "知道了");
						}
					}
					
				}
			});
			
			holder.rl_data.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean jumpPerfectDossier = false;
					// The conversation screen opens directly if the user's IsMedicalRecords is
					// "true" or the "firstDossier" preference is set. Otherwise the dossier screen
					// opens first, with isQuestion set to true.
					IsMedicalRecords = info.getIsMedicalRecords();
					if(IsMedicalRecords != null && !"".equals(IsMedicalRecords) && IsMedicalRecords.equals("true")){
						jumpPerfectDossier = false;//已完善档案
					}else{
						boolean firstDossier = getSharedPreferences("hk_question_doc", Context.MODE_PRIVATE).getBoolean("firstDossier", false);
						if (firstDossier) {
							jumpPerfectDossier = false;
						} else {
							jumpPerfectDossier = true;
						}	
					}
					if (jumpPerfectDossier) {
						Intent intent = new Intent(mcontext, PerfectDossierActivity.class);
						intent.putExtra("DoctorUserID", item.getUserId());
						intent.putExtra("DoctorUserName", item.getRealName());
						intent.putExtra("isQuestion", true);
						intent.putExtra("ValidateEntry", 0);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mcontext, MyQuestionDetailActivity.class);
						intent.putExtra("DoctorUserID", item.getUserId());
						intent.putExtra("DoctorUserName", item.getRealName());
						intent.putExtra("ValidateEntry", 0);
						startActivity(intent);
					}		
				}
			});
			
			holder.rl_data.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Deletion is offered only for rows with 0 remaining days. Returning true
					// consumes the long press so that the click does not fire as well, and other
					// rows return false.
					if (item.getRemainServiceDay() == 0) {
						aDocUserID = item.getUserId();
						DelFlags = position;
						showDialog("您确定要删除吗？");
						btn_ok.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Both indexes are the current row count, so with 35 rows the
								// request sends 35 and 35.
								deleteMsg(list.size(), list.size());
								alDialog.dismiss();
							}
						});
						return true;
					}
					return false;
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds the row's views. It is stored as the row tag, but getView inflates a new row each time
	 * instead of reading it back.
	 */
	private class ViewHolder {
		Button btn_order;// 续费
		TextView txt_name; // 名字
		TextView txt_zc; // 职称
		TextView txt_hospital; // 医院
		TextView txt_money; // 服务时间
		TextView txt_score; // 评分
		ImageView img_doc; // 头像
		View rl_data;
	}
	
	/**
	 * 删除请求
	 */
	private void deleteMsg(int StartIndex,int EndIndex){
		// 请求数据
		showLoading(getResources().getString(R.string.tip_delet));
		// The body is built the same way as in getRequestObject, with the doctor id of the
		// long-pressed row added.
		JSONObject object=null;
		try {
			JSONStringer json = new JSONStringer().object().key("LoginName").value(info.getLoginName()).key("PassWord").value(info.getPasswordDecrypt()).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("DoctorUserId").value(aDocUserID).key("StartIndex").value(StartIndex).key("EndIndex").value(EndIndex).endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(json.toString());
			String MD5String = Encryption.getMD5(json.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer wrapper = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
			object = new JSONObject(wrapper.toString());
			/**
			 * 删除的接口地址
			 */
			String URL=new StringBuilder(getString(R.string.request_url)).append("PrivateDoctorService/DeleteServiceOrderedRecord").toString();
			MyJsonObjectRequest request=new MyJsonObjectRequest(Method.POST, URL, object, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							dismissLoading();
							boolean IsSuccess = false;
							// Falls back to the request_faild string unless the server sends a
							// non-empty ReturnMessage.
							String ReturnMessage = getResources().getString(R.string.request_faild);
							if (response.equals("") || response == null) {
								return;
							} else {
								IsSuccess = response.getBoolean("IsSuccess");
								String sm = response.getString("ReturnMessage");
								if (sm != null && !"".equals(sm)) {
									ReturnMessage = sm;
								}
								if (IsSuccess) {
									// On success, the ReturnData rows are parsed into deleteList
									// so they can be appended after the removal below.
									JSONArray array = response.getJSONArray("ReturnData");
									int arrayLength = array.length();
									deleteList = new ArrayList<OrderDoctorInfo>();
									if (arrayLength > 0) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array.getJSONObject(i);
											OrderDoctorInfo item = getOrderDoctorInfo(obj);
											deleteList.add(item);
										}
									}
									// The update runs only while DelFlags is a valid index into
									// the current list.
									if (list != null && !"".equals(list)&& list.size() > 0 && list.size()>DelFlags) {
										list.remove(DelFlags);
										if (deleteList.size()>0) {
											list.addAll(deleteList);
										}
										// The footer is only removed here and never re-added. An
										// empty list also brings back the empty state.
										if (list.size() == 0) {
											isRemoveFooterView();
											ll_noDate.setVisibility(View.VISIBLE);
										} else if (list.size() < 20) {
											isRemoveFooterView();
										}
										// Repoints the adapter at list and redraws, so the removed
										// row disappears and any returned rows appear.
										adapter.setList(list);
										adapter.notifyDataSetChanged();
									}
								} else {
									// On failure the server's message, or the default text, is
									// shown and the list is left unchanged.
									MessShow(ReturnMessage);
								}
							}
						}catch (Exception e) {
							e.getStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						MessShow(VolleyErrorHelper.getMessage(error,OrderFinishActivity.this));
					}
				});
			request.setTag(OrderFinishActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 判断是否可以续费
	 */
	private void validatorPatient(final OrderDoctorInfo item, final View parent){
		// The body sends the doctor id, and ServiceType is the row's last service type, which has
		// already been checked to be 1 or 2.
		showLoading(getResources().getString(R.string.tip_init));
		JSONObject object=null;
		try {
			JSONStringer json = new JSONStringer().object().key("LoginName").value(info.getLoginName()).key("PassWord").value(info.getPasswordDecrypt()).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("DoctorUserId").value(item.getUserId()).key("ServiceType").value(item.getDoctorLastServiceType()).endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(json.toString());
			String MD5String = Encryption.getMD5(json.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer wrapper = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
			object = new JSONObject(wrapper.toString());
			/**
			 * 是否可以续费的接口地址
			 */
			String URL=new StringBuilder(getString(R.string.request_url)).append("QAService/NewCheckCanRenewalService").toString();
			MyJsonObjectRequest request=new MyJsonObjectRequest(Method.POST, URL, object, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The guard is re-armed before any parsing, so it is also released when
						// the parsing below throws.
						canRequest = true;
						try {
							dismissLoading();
							boolean IsSuccess = false;
							String ReturnMessage = getResources().getString(R.string.request_faild);
							if (response.equals("") || response == null) {
								return;
							} else {
								IsSuccess = response.getBoolean("IsSuccess");
								String sm = response.getString("ReturnMessage");
								if (sm != null && !"".equals(sm)) {
									ReturnMessage = sm;
								}
								// On success the payment-choice screen opens as a renewal, with
								// the doctor id and service type. On failure the server's message
								// is shown in a single-button dialog anchored to the tapped
								// button.
								if (IsSuccess) {
									Intent intent = new Intent(OrderFinishActivity.this,ChoicePayActivity.class);
									intent.putExtra("DocUserID",item.getUserId());
									intent.putExtra("ServiceType", item.getDoctorLastServiceType());
									intent.putExtra("IsRenew", true);
									startActivity(intent);
								} else {
									showSingleBtn(parent,ReturnMessage,"知道了");
								}
							}
						}catch (Exception e) {
							e.getStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error also re-arms the guard, so the user can tap the renewal
						// button again.
						canRequest = true;
						dismissLoading();
						MessShow(VolleyErrorHelper.getMessage(error,OrderFinishActivity.this));
					}
				});
			request.setTag(OrderFinishActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
