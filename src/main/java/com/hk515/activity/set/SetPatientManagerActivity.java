/*
 * Shows the signed-in user's patients (their own record plus family members) that the server
 * returns for the user's credentials. onCreate reads the credentials and sends the list request,
 * then sets the listeners. The response callback fills the shared list, works out how many more
 * patients may be added and attaches the adapter. Tapping a row opens the own-profile screen, or
 * hands a family member's details to another screen through the "userRelation" preferences.
 * onRestart clears and reloads the list, and onStop cancels pending requests tagged with this
 * class's name.
 */
package com.hk515.activity.set;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.entity.NewPatientInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 就诊人管理
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class SetPatientManagerActivity extends BaseActivity {	
	private ListView lv;
	private List<NewPatientInfo> list;
	private MyAdapter adapter;
	private View ll_progress,ll_list;
	private Button btn_add,btn_back;
	private TextView txt_num;
	private SharedPreferences mPerferences;
	private String UserID = "";
	// The number of patients that may still be added. It starts at 4 and is recomputed after each
	// load as 4 - (count - 1), so the user's own record is not counted. For example, three entries
	// give 4 - 2 = 2.
	private int size = 4;
	private String loginName = "", loginPwd = "";
	private long FamilyID;
	private PropertiesManage manage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_patient_manager);
		initControll();
		initClick();
	}
	
	private void initControll() {
		setText(R.id.topMenuTitle, "就诊人管理");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			// info comes from BaseActivity. When the user is not logged in, the request below is
			// sent with empty name and password.
			UserID = info.getUserID();
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		lv =(ListView)findViewById(R.id.lv_lv);
		// 数据列表
		list = new ArrayList<NewPatientInfo>();
		ll_progress = findViewById(R.id.ll_progress);
		ll_list = findViewById(R.id.ll_list);
		btn_add = (Button) findViewById(R.id.btn_add);
		txt_num = (TextView) findViewById(R.id.txt_num);
		btn_back = (Button) findViewById(R.id.btn_back);
		setClickBackListener(R.id.btn_back);
		// 注册SharedPreferences
		mPerferences = getSharedPreferences("userRelation",Context.MODE_PRIVATE);
		// The request is queued before initClick runs, so the listeners are set before any
		// response can fill the list.
		patientManagerList();
	}
	
	private void initClick() {
		// 返回
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//添加就诊人
		btn_add.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// Adding is allowed only while size is positive. After a load that reaches the
				// limit, the button is also hidden.
				if (size > 0) {
					Intent intent = new Intent(SetPatientManagerActivity.this, SetAddPatientActivity.class);
					startActivity(intent);
				}
				
			}
		});
		// Returning false leaves the event unconsumed, so the click listener above still fires.
		// The text is white only on ACTION_DOWN and blue for every other action, move included.
		btn_add.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn_add.setTextColor(getResources().getColor(R.color.white));
				} else {
					btn_add.setTextColor(getResources().getColor(R.color.btn_blue));
				}

				return false;
			}
		});
		//list点击
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				try {
					// A ParentFamilyUserID of 0 marks the user's own record, which is edited on
					// the personal data screen.
					NewPatientInfo p = (NewPatientInfo) lv.getItemAtPosition(arg2);
					// 编辑本人的
					if (p.getParentFamilyUserID() == 0) {

						Intent intent = new Intent(SetPatientManagerActivity.this,SetUpIndividualDataActivity.class);
						startActivity(intent);
					}
					// 编辑本人以外的
					else {
						// The member's fields reach the next screen only through these preference
						// entries, because the Intent carries no extras. The "UserID" key holds
						// the member's FamilyID. commit() writes them before startActivity is
						// called.
						SharedPreferences.Editor mEditor = mPerferences.edit();
						mEditor.putString("RealUserName", p.getRealName()).putString("CardTypeNum", p.getCardTypeNum()).putString("CardName", p.getCardName()).putInt("CardTypeID", p.getCardTypeID()).
						   	putLong("UserID", p.getFamilyID()) .putString("BirthDate", p.getBirthDate()) .putInt("Sex", p.getSex()).commit();
						Intent intent = new Intent(SetPatientManagerActivity.this,
								SetSeePatientActivity.class);
						startActivity(intent);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	//就诊人管理列表
	private void patientManagerList() {
		try {
			// This inner JSON holds the login name, password and platform type. It is never sent
			// as it is; only the two values derived from it are sent.
			JSONStringer jsonObject = new JSONStringer().object().key("LoginName").value(loginName)
					.key("PassWord").value(loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			
			Map<String, String> encodeMap = Encryption.getEncryption(jsonObject.toString());
			String paraHashMd5 = Encryption.getMD5(jsonObject.toString());
			String paraHashCBC = encodeMap.get("CBCString");
			
			// The request body carries only the CBCString entry of Encryption.getEncryption and
			// the MD5 of the inner JSON.
			JSONStringer jsonStringer = new JSONStringer().object()
					.key("ParaHashCBC").value(paraHashCBC)
					.key("ParaHashMd5").value(paraHashMd5).endObject();
			JSONObject root = new JSONObject(jsonStringer.toString());
			String url = getString(R.string.request_url)
					+ "SetupManagementServices/GetFamilyOfPatientList";
			MyJsonObjectRequest jsObjRequest = new MyJsonObjectRequest(Request.Method.POST, url, root, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						String returnMessage = "您的网络不太给力，请稍候再试！";
						if (response != null && !response.equals("")) {
							boolean isSuccess = response.getBoolean("IsSuccess");
							String rm = response.getString("ReturnMessage");
							// An empty server message keeps the default network-error text for the
							// failure branch.
							if (!rm.equals("") && rm != null) {
								returnMessage = rm;
							}
							// 判断数据
							if (isSuccess) {
								JSONArray array = response.getJSONArray("ReturnData");
								int arrayLength = array.length();
								// 判断数组的长度
								if(arrayLength > 0){
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										NewPatientInfo pif = new NewPatientInfo();
										pif.setFamilyID(obj.getLong("FamilyID"));
										pif.setUserID(obj.getLong("UserId"));
										pif.setCardTypeID(obj.getInt("CardTypeID"));
										pif.setCardTypeNum(obj.getString("CardTypeNum"));
										pif.setRealName(obj.getString("RealName"));
										pif.setSex(obj.getInt("Sex"));
										pif.setParentFamilyUserID(obj.getLong("ParentFamilyUserID"));
										pif.setCardName(obj.getString("CardName"));
										pif.setBirthDate(obj.getString("BirthDate"));
										
										//所在地区
										pif.setCityId(obj.getLong("CityId"));
										pif.setCityName(obj.getString("CityName"));
										pif.setProvinceId(obj.getLong("ProvinceId"));
										pif.setPrivinceName(obj.getString("ProvinceName"));
										// Entries are appended to the activity's list, the same
										// instance the adapter wraps. So the list must be cleared
										// before every reload, or rows would repeat.
										list.add(pif);
									}
								}
								// The progress view is hidden here on the success path and in the
								// catch below.
								ll_progress.setVisibility(View.GONE);
								int mSize = list.size();
								if (mSize > 0) {
									// With the own record plus four members (five entries), size
									// becomes 0 and both the add button and the hint are hidden.
									size = 4 - (mSize - 1);
									if (size == 0) {
										btn_add.setVisibility(View.GONE);
										txt_num.setVisibility(View.GONE);
									} else {
										btn_add.setVisibility(View.VISIBLE);
										txt_num.setVisibility(View.VISIBLE);
									}
									
									// The hint text is set even when the hint is hidden. It only
									// reads right while size is positive.
									txt_num.setText("（还可以添加"+ size + "个就诊人）");
								}

								// On an empty result no adapter is created and ll_list keeps its
								// layout visibility. This is why onRestart checks adapter for
								// null.
								if (mSize == 0) {
									MessShow("没有数据");
								} else {
									ll_list.setVisibility(View.VISIBLE);
									// Each successful load builds a new adapter around the same
									// list object.
									adapter = new MyAdapter(list);
									lv.setAdapter(adapter);
								}
								
							} else {
								MessShow(returnMessage);
							}

						}
						
					} catch (Exception e) {
						e.printStackTrace();
						ll_progress.setVisibility(View.GONE);
						MessShow("您的网络不太给力，请稍候再试！");
					}
					
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					MessShow(VolleyErrorHelper.getMessage(error, SetPatientManagerActivity.this));
				}
			});
			// 设置Tag标签
			jsObjRequest.setTag(SetPatientManagerActivity.class.getSimpleName());
			// 将请求添加到队列中
			VolleyTool.getInstance(this).getmRequestQueue().add(jsObjRequest);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("static-access")
	@Override
	protected void onRestart() {
		super.onRestart();

		// The credentials are re-read because the user may have logged in or out while another
		// screen was open.
		manage = new PropertiesManage();
		if (manage.IsLogin()) {
			UserID = info.getUserID();
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}

		// The list is emptied before the reload so the response does not append to the old
		// entries. Notifying the adapter keeps the ListView from holding counts for rows that are
		// gone.
		list.clear();
		// 首次加载失败或无数据时适配器尚未创建
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		patientManagerList();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (VolleyTool.getInstance(SetPatientManagerActivity.this).getmRequestQueue() != null) {
			// Cancelling pending requests keeps a late response from touching this screen's views
			// after it stops. onRestart queues a fresh request.
			VolleyTool.getInstance(SetPatientManagerActivity.this).getmRequestQueue().cancelAll(SetPatientManagerActivity.class.getSimpleName());
		}
	}

	// Caches the row's TextView so recycled rows skip findViewById.
	private class ViewHolder {
		private TextView txt_area;
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Refers to the activity's list rather than a copy, so clearing it in onRestart empties
		 * the rows shown.
		 */
		private List<NewPatientInfo> list;

		public MyAdapter(List<NewPatientInfo> list) {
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
			// Rows have no stable ids; the position itself serves as the id.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			NewPatientInfo p = list.get(position);
			// A null convertView means a new row must be inflated and its holder stored as the
			// tag. Otherwise the recycled row's holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SetPatientManagerActivity.this).inflate(R.layout.lv_item_text, null);
				holder.txt_area = (TextView) convertView.findViewById(R.id.txt_area);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row shows only the patient's real name.
			holder.txt_area.setText(p.getRealName());
			return convertView;
		}
	}

}
