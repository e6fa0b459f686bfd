/*
 * Lets the user pick one city from a server-supplied list and saves the choice into one of three
 * SharedPreferences files. The integer extra CityFlags (default 0) chooses the mode for the whole
 * screen: which preferences preselect a city, which endpoint and parameters the request uses,
 * which JSON keys name each city, and where the confirm button writes. Tapping a row only updates
 * the in-memory CityID and CityName. Nothing is saved until the confirm button passes its check.
 * The request is sent once, from onCreate, and any pending request is cancelled in onStop.
 */
package com.hk515.activity.ask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.Cityinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FindCityActivity extends BaseActivity implements Response.Listener<JSONObject>,Response.ErrorListener {
	/**城市的ID*/
	private String CityID;
	/**城市*/
	private String CityName;
	/**城市列表数据*/
	private List<Cityinfo> list;
	/**
	 * Created only when the response holds at least one city, so the row click handler can use it.
	 */
	private MyAdapter adapter;
	private ListView lv;
	private Button btn_back,btnTopMore;
	/**哪里使用*/
	private int CityFlags;
	/**SID*/
	private int SID;
	/**SID名*/
	private String SName;
	/**医院类型*/
	private int HospitalType = 0;
	/**是否付费,HospitalType为1时为false*/
	private boolean IsPay = false;
	/**登陆账号*/
	private String loginName="";
	/**登陆密码*/
	private String passWord="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_lv);
		initControll();
		doJsonRequest();
		initClick();
	}

	/**
	 * Cancels any request tagged with this class name; onCreate is the only place that sends one.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(FindCityActivity.class.getSimpleName());
		}
	}

	/**
	 * 控件初始化
	 */
	private void initControll() {
		setText(R.id.topMenuTitle, "选择城市");
		this.setText(R.id.btnTopMore, "确定");
		btn_back = (Button) findViewById(R.id.btn_back);
		btnTopMore = (Button) findViewById(R.id.btnTopMore);
		lv = (ListView) findViewById(R.id.lv);
		// 城市数据集合
		this.list = new ArrayList<Cityinfo>();
		
		Intent intent = getIntent();
		// Missing extra means mode 0.
		CityFlags = intent.getIntExtra("CityFlags", 0);
		switch (CityFlags) {
		case 0:
			// IsPay is the reverse of "HospitalType equals 1": type 1 gives false, any other value
			// gives true.
			HospitalType = intent.getIntExtra("HospitalType", 0);
			if(HospitalType==1){
				IsPay = false;
			}else{
				IsPay = true;
			}
			// Mode 0 preselects from "hk_question_doc". Missing values default to ID "0" and an
			// empty name, which the confirm check rejects.
			SharedPreferences mPerferences = getSharedPreferences("hk_question_doc", Context.MODE_PRIVATE);
			CityID = mPerferences.getString("CityID", "0");
			CityName = mPerferences.getString("CityName", "");
			break;
		case 1:
			//获得传过来的数据
			SID = intent.getIntExtra("SID", 0);
			SName = intent.getStringExtra("SName");
			// Mode 1 reads and later writes the keys "CID" and "City" instead of CityID and
			// CityName.
			SharedPreferences mPerferencesq = getSharedPreferences("myPerfectDossier", Context.MODE_PRIVATE);
			CityID = mPerferencesq.getString("CID", "0");
			CityName = mPerferencesq.getString("City", "");
			break;
		case 2:
			//读取缓存数据
			SharedPreferences mPerferencessv = getSharedPreferences("hk_yy_search", Context.MODE_PRIVATE);
			// Mode 2 uses the same key names as mode 0 but a separate "hk_yy_search" file.
			CityID = mPerferencessv.getString("CityID", "0");
			CityName = mPerferencessv.getString("CityName", "");
			break;

		default:
			break;
		}
		// The credentials are sent only by the mode 0 request; when logged out they stay empty
		// strings.
		if (isLogin) {
			info = manage.GetUser();
			loginName = info.getLoginName();
			passWord = info.getPasswordDecrypt();
		}
		
	}

	/**
	 * 初始化点击事件
	 */
	private void initClick() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In mode 1, back goes to ChoiceAreaActivity before closing; other modes just
				// close.
				if(CityFlags==1){
					Intent intent = new Intent(FindCityActivity.this,ChoiceAreaActivity.class);
					startActivity(intent);
					finish();
				}else{
					finish();
				}
				
			}
		});
		btnTopMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rejects null, empty and the literal text "null", so confirm without a valid pick
				// writes nothing.
				if(null==CityName||("".equals(CityName) || "null".equals(CityName))){
					MessShow("没有选择城市！");
				}else{
					
					switch (CityFlags) {
					case 0:
						SharedPreferences mPreference = getSharedPreferences("hk_question_doc", Context.MODE_PRIVATE);  
						// commit writes synchronously before finish, so the calling screen can
						// read the value on resume.
						mPreference.edit().putString("CityID", CityID).putString("CityName", CityName).commit();
						finish();
						break;
					case 1:
						String cityString;
						// Avoids repeating the name: SName "X" with CityName "Y" saves "XY", but
						// equal names save just one copy.
						if(CityName.equals(SName)){
							cityString = CityName;
						}else{
							cityString = SName+CityName;
						}
						SharedPreferences mPreferenceDossier = getSharedPreferences("myPerfectDossier", Context.MODE_PRIVATE);  
						mPreferenceDossier.edit().putString("CID", CityID).putInt("SID",SID).putString("City", cityString).commit();
						finish();
						break;
					case 2:
						SharedPreferences mPreferenceSV = getSharedPreferences("hk_yy_search", Context.MODE_PRIVATE);  
						mPreferenceSV.edit().putString("CityID", CityID).putString("CityName", CityName).commit();
						finish();
						break;

					default:
						break;
					}
				}
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Emulates single choice by writing true for the tapped index and false for every
				// other index; the radio buttons follow on redraw.
				for (int i = 0; i < list.size(); i++) {
					if (position == i) {
						adapter.isSelected.put(position, true);
					} else {
						adapter.isSelected.put(i, false);
					}
				}
				adapter.notifyDataSetChanged();
				Cityinfo item = (Cityinfo) lv
						.getItemAtPosition(position);
				// Held in memory only; the confirm button persists these.
				CityID = item.getCityID();
				CityName = item.getName();
			}
		});
	}
	/**
	 * 请求数据
	 */
	private void doJsonRequest() {
		showLoading("提示", getResources().getString(R.string.tip_init));
		try {
			// 网路请求地址
			String Url = "";
			//请求的参数
			JSONStringer isPublicdrugs = null;
			
			switch (CityFlags) {
			// Mode 0 sends the login credentials and the pay flag with the platform type.
			case 0:
				// 网路请求地址
				Url = "http://patientapi.medapp.example/PrivateDoctorService/GetAskDoctorCityList";
				//请求的参数
				isPublicdrugs= new JSONStringer().object()
				.key("LoginName").value(loginName)
				.key("PassWord").value(passWord)
				.key("IsPay").value(IsPay)
				.key("PlatformType").value(2).endObject();
				break;
			// Mode 1 asks for the cities under the chosen SID.
			case 1:
				// 网路请求地址
				Url = "http://patientapi.medapp.example/UserServices/GetCity";
				//请求的参数
				isPublicdrugs= new JSONStringer().object()
				.key("SID").value(SID)
				.key("PlatformType").value(2).endObject();
				break;
			// Mode 2 sends fixed range and filter values.
			case 2:
				Url = "http://patientapi.medapp.example/AppointmentRegisters/GetOpenCityList";
				//请求的参数
				isPublicdrugs= new JSONStringer().object()
				.key("StartIndex").value(0)
				.key("EndIndex").value(0)
				.key("IsRecommend").value(false)
				.key("IsShowSelectlAll").value(true)
				.key("PlatformType").value(2).endObject();
				break;
			default:
				break;
			}
			
			
			// Same envelope as the department list: the encrypted "CBCString" and the MD5 of the
			// same plaintext.
			Map<String, String> mCBCString=Encryption.getEncryption(isPublicdrugs.toString());
			String MD5String=Encryption.getMD5(isPublicdrugs.toString());
			String CBCString=mCBCString.get("CBCString");
			
			
			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String).endObject();
			
			JSONObject object = new JSONObject(vehicle.toString());

			// POST Json请求
			MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
					Request.Method.POST, Url, object, this, this);
			jsonObjectRequest.setTag(FindCityActivity.class.getSimpleName());
			// 将请求添加到请求队列Volley
			VolleyTool.getInstance(this).getmRequestQueue()
					.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		pdDialog.dismiss();
		MessShow(VolleyErrorHelper.getMessage(error, FindCityActivity.this));
	}
	@Override
	public void onResponse(JSONObject jsonObject) {
		// Closes the dialog from showLoading before parsing, whatever the outcome.
		pdDialog.dismiss();
		try {
			boolean IsSuccess = false;
			// A null response leaves IsSuccess false and skips parsing.
			if((null!=jsonObject&&!"".equals(jsonObject))){
				IsSuccess = jsonObject.getBoolean("IsSuccess");
			}
			if (IsSuccess) {
				// ReturnData here is the city array itself, not an object wrapping it.
				JSONArray returnData = jsonObject
						.getJSONArray("ReturnData");
				int arrayLength = returnData.length();
				if(arrayLength>0){
					// Mode 0 responses name fields "CityId"/"CityName", and the other modes use
					// "Id"/"Name".
					if(CityFlags==0){
						for (int i = 0; i < returnData.length(); i++) {
							JSONObject obj2 = returnData
									.getJSONObject(i);
							Cityinfo item = new Cityinfo();
							item.setCityID(obj2.getString("CityId"));
							item.setName(obj2.getString("CityName"));
							list.add(item);
						}
					}else{
						for (int i = 0; i < returnData.length(); i++) {
							JSONObject obj2 = returnData
									.getJSONObject(i);
							Cityinfo item = new Cityinfo();
							item.setCityID(obj2.getString("Id"));
							item.setName(obj2.getString("Name"));
							list.add(item);
						}
					}
				}
				
			}
		} catch (Exception e) {
			// After a logged exception, the cities parsed so far are still shown below.
			ErrorLog.W("Activity", e);
		}
		// 有数据时显示城市列表
		if (null != list && !"".equals(list)) {
			
			// An empty result only shows a message; no adapter is created.
			if (list.size() > 0) {
				adapter = new MyAdapter(list, FindCityActivity.this);
				lv.setAdapter(adapter);
				// Row clicks go to the item listener rather than child views. Checked state is
				// drawn from isSelected, not from the ListView's own choice state.
				lv.setItemsCanFocus(false);
				lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}else{
				MessShow("没有数据！");
			}
		}
	}
	class MyAdapter extends BaseAdapter {
		private List<Cityinfo> list = new ArrayList<Cityinfo>();
		private Context mContent;
		public Map<Integer, Boolean> isSelected;
		/**
		 * init runs here so isSelected has an entry for every index before the first getView.
		 */
		public MyAdapter(List<Cityinfo> list, Context mContent) {
			this.list = list;
			this.mContent = mContent;
			init();
		}

		private void init() {
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				Cityinfo item = list.get(i);
				// Marks rows whose ID equals the preselected CityID. With the default "0", nothing
				// is marked unless a city has that ID.
				if (item.getCityID().equals(CityID)) {
					isSelected.put(i, true);
				} else {
					isSelected.put(i, false);

				}
			}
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
			ViewHolder viewHolder;
			Cityinfo item = list.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContent).inflate(
						R.layout.lv_btn1_item, null);
				viewHolder = new ViewHolder();
				viewHolder.item_txt = (TextView) convertView
						.findViewById(R.id.item_txt);// 名称

				viewHolder.item_rdo = (RadioButton) convertView
						.findViewById(R.id.item_rdo);
				viewHolder.rl_item = convertView.findViewById(R.id.rl_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.item_txt.setText(item.getName());
			// Unboxing is safe because init and the click loop write a value for every index in
			// the list.
			viewHolder.item_rdo.setChecked((isSelected.get(position)));

			return convertView;
		}
	}

	class ViewHolder {
		TextView item_txt;
		RadioButton item_rdo;
		View rl_item;
	}
}
