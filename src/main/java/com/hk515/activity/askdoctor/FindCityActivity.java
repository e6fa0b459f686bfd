/*
 * Lets the user pick one city from a server-supplied list and saves the pick into the shared
 * preferences file that the calling screen reads. The "CityFlags" extra selects the endpoint, the
 * request body and the preferences file that holds the current city. onCreate posts an encrypted
 * request, and onResponse fills the list and builds MyAdapter, whose isSelected map marks the row
 * matching CityID. Row taps move that mark and update CityID and MyCityName, and the confirm
 * button writes them out and finishes. CityFlags is set once in initControll, so every later
 * switch on it takes the matching branch.
 */
package com.hk515.activity.askdoctor;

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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.entity.Cityinfo;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 选择城市
 */
public class FindCityActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener {

	/**
	 * Read only for flag 0. A value of 1 sends IsPay as false, and any other value, including the
	 * default 0, sends true.
	 */
	private int HospitalType = 0;
	private boolean IsPay = false;

	private String url = "";

	private Button btn_back;
	private Button btnTopMore;

	/**
	 * Holds the id of the current pick, first loaded from preferences with "0" as the default,
	 * then replaced on each row tap.
	 */
	private String CityID;
	private String CityName;
	/**
	 * Pending name from the last tap. Flags 0 and 2 start it from the stored name, while flags 1
	 * and 3 leave it null, so confirm is refused until a row is tapped.
	 */
	private String MyCityName;

	private String loginName = "";
	private String passWord = "";
	private ListView lv;
	private List<Cityinfo> list;
	private MyAdapter adapter;
	private int CityFlags;// 0 问医生 1完善信息 2 挂号找医生 3 注册时

	/**
	 * Set from intent extras only for flags 1 and 3. SID goes into the request body and SName is
	 * used when composing the saved city text.
	 */
	private int SID;
	private String SName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_lv);
		initControll();
		// Must run after initControll, which sets url, CityFlags and the login credentials used in
		// the body.
		doJsonRequest();
		initClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels queued requests carrying this class's simple name, the tag set in doJsonRequest.
		if (VolleyTool.getInstance(FindCityActivity.this).getmRequestQueue() != null) {
			VolleyTool.getInstance(FindCityActivity.this).getmRequestQueue()
					.cancelAll(FindCityActivity.class.getSimpleName());
		}
	}

	private void initControll() {
		setText(R.id.topMenuTitle, "选择城市");
		setText(R.id.btnTopMore, "确定");
		btn_back = (Button) findViewById(R.id.btn_back);
		btnTopMore = (Button) findViewById(R.id.btnTopMore);
		lv = (ListView) findViewById(R.id.lv);
		list = new ArrayList<Cityinfo>();

		Intent intent = this.getIntent();
		CityFlags = intent.getIntExtra("CityFlags", 0);

		// Each flag has its own endpoint and preferences file. A flag outside 0 to 3 leaves url
		// empty and CityID null.
		switch (CityFlags) {
		case 0:
			url = getString(R.string.request_url)
					+ "PrivateDoctorService/GetAskDoctorCityList";
			HospitalType = intent.getIntExtra("HospitalType", 0);
			if (HospitalType == 1) {
				IsPay = false;
			} else {
				IsPay = true;
			}
			SharedPreferences mPerferences = getSharedPreferences("ask_find_doc",
					Context.MODE_PRIVATE);
			CityID = mPerferences.getString("CityID", "0");
			CityName = mPerferences.getString("CityName", "");
			MyCityName = CityName;
			break;
		case 1:
			url = getString(R.string.request_url) + "UserServices/GetCity";
			SID = intent.getIntExtra("SID", 0);
			SName = intent.getStringExtra("SName");
			SharedPreferences Perferences1 = getSharedPreferences("myPerfectDossier",
					Context.MODE_PRIVATE);
			CityID = Perferences1.getString("CID", "0");
			CityName = Perferences1.getString("City", "");
			break;
		case 2:
			url = getString(R.string.request_url)
					+ "AppointmentRegisters/GetOpenCityList";
			SharedPreferences Perferences2 = getSharedPreferences("hk_yy_search",
					Context.MODE_PRIVATE);
			CityID = Perferences2.getString("CityID", "0");
			CityName = Perferences2.getString("CityName", "");
			MyCityName = CityName;
			break;
		case 3:
			url = getString(R.string.request_url) + "UserServices/GetCity";
			SID = intent.getIntExtra("SID", 0);
			SName = intent.getStringExtra("SName");
			SharedPreferences Perferences3 = getSharedPreferences("userRegister",
					Context.MODE_PRIVATE);
			CityID = Perferences3.getString("CID", "0");
			CityName = Perferences3.getString("City", "");
			break;

		}

		// isLogin, info and manage come from BaseActivity. Without a login the empty-string
		// defaults are sent, and only the flag 0 body uses them.
		if (isLogin) {
			info = manage.GetUser();
			loginName = info.getLoginName();
			passWord = info.getPasswordDecrypt();
		}
	}

	private void initClick() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flags 1 and 3 reopen ChoiceAreaActivity when going back, while the other flags
				// just close.
				if (CityFlags == 1 || CityFlags == 3) {
					Intent intent = new Intent(FindCityActivity.this,
							ChoiceAreaActivity.class);
					startActivity(intent);
					finish();
				} else {
					finish();
				}
			}
		});

		btnTopMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Treats null, empty and the literal text "null" alike as no selection.
				if (MyCityName == null
						|| (("".equals(MyCityName) || "null".equals(MyCityName)))) {
					MessShow("没有选择城市！");
				} else {
					CityName = MyCityName;
					switch (CityFlags) {
					case 0:
						SharedPreferences mPreferences = getSharedPreferences(
								"ask_find_doc", Context.MODE_PRIVATE);
						mPreferences.edit()
								.putString("CityID", CityID)
								.putString("CityName", CityName)
								.commit();
						finish();
						break;
					case 1:// 完善个人信息
						// 城市名以省份名开头时不再重复拼接省份名
						String cityString;
						if (CityName.equals(SName)) {
							// 表示同一名字，
							cityString = CityName;
						} else {// 不同
							// Example: SName "AB" with CityName "ABC" matches on the first two
							// characters, so SName is cleared and "ABC" is saved. CityName "XY"
							// saves "ABXY". A CityName no longer than SName always gets the
							// prefix.
							int clength = SName.length();
							if (CityName.length() > clength) {
								String str = CityName
										.subSequence(0, clength).toString();
								if (str.equals(SName)) {
									SName = "";
								}
							}
							cityString = SName + CityName;
						}
						SharedPreferences prefssMe = getSharedPreferences(
								"myPerfectDossier", Context.MODE_PRIVATE);
						prefssMe.edit()
								.putString("CID", CityID)
								.putInt("SID", SID)
								.putString("City",
										cityString).commit();
						finish();
						break;
					case 2:// 挂号
						SharedPreferences prefrs = getSharedPreferences(
								"hk_yy_search", Context.MODE_PRIVATE);
						prefrs.edit()
								.putString("CityID", CityID)
								.putString("CityName", CityName)
								.commit();
						finish();
						break;

					case 3:// 普通用户
						SharedPreferences prefssUser = getSharedPreferences(
								"userRegister", Context.MODE_PRIVATE);
						// Unlike flag 1, SID is stored here as a string, and the region name is
						// saved separately under "Area".
						prefssUser.edit()
								.putString("CID", CityID)
								.putString("SID",
										SID + "")
								.putString("Area",
										SName)
								.putString("City",
										CityName).commit();
						finish();
						break;
					}
				}
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rewrites every position so that only the tapped row maps to true before the list
				// redraws.
				for (int i = 0; i < list.size(); i++) {
					if (position == i) {// 当选择项与遍历项相等时
						adapter.isSelected.put(position, true);
					} else {
						adapter.isSelected.put(i, false);
					}
				}
				adapter.notifyDataSetChanged();

				// Reads through the adapter, which shares this activity's list, so the position
				// matches the row the user tapped.
				Cityinfo item = (Cityinfo) lv.getItemAtPosition(position);
				CityID = item.getCityID();
				MyCityName = item.getName();

			}

		});
	}

	private void doJsonRequest() {
		// 1 显示加载进度
		showLoading(getResources().getString(R.string.tip_init));
		try {
			JSONStringer br = null;
			switch (CityFlags) {
			case 0:
				br = new JSONStringer()
						.object()
						.key("LoginName")
						.value(loginName)
						.key("PassWord")
						.value(passWord)
						.key("PlatformType")
						.value(HKAppConstant.PLATFORMTYPE_VAULE)
						.key("IsPay")
						.value(IsPay).endObject();
				break;

			case 2:
				br = new JSONStringer()
						.object()
						.key("StartIndex")
						.value(0L)
						.key("EndIndex")
						.value(0L)
						.key("IsRecommend")
						.value(false)
						.key("IsShowSelectlAll")
						.value(true)
						.key("PlatformType")
						.value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
				break;

			case 1:
			case 3:
				br = new JSONStringer()
						.object()
						.key("SID")
						.value(SID)
						.key("PlatformType")
						.value(HKAppConstant.PLATFORMTYPE_VAULE)
						.endObject();
				break;
			}

			// The plain JSON body is not sent directly. Encryption yields a CBC form under
			// "CBCString" and an MD5 of the same text, and both are wrapped as ParaHashCBC and
			// ParaHashMd5.
			Map<String, String> mCBCString = Encryption.getEncryption(br
					.toString());
			String MD5String = Encryption.getMD5(br.toString());
			String CBCString = mCBCString.get("CBCString");

			JSONStringer paraJson = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			JSONObject object = new JSONObject(paraJson.toString());

			MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
					Method.POST, url, object, this, this);
			// The tag lets onDestroy cancel this request. A response arriving after the activity
			// is destroyed would otherwise touch its views.
			jsonObjectRequest.setTag(FindCityActivity.class.getSimpleName());
			// 请求加入请求消息队列
			VolleyTool.getInstance(FindCityActivity.this).getmRequestQueue()
					.add(jsonObjectRequest);
		} catch (JSONException e1) {
			// A failure while building JSON is only printed, and no request is queued.
			e1.printStackTrace();
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissLoading();
		MessShow(VolleyErrorHelper.getMessage(error, FindCityActivity.this));
	}

	@Override
	public void onResponse(JSONObject response) {
		dismissLoading();

		try {
			// 1 解析IsSuccess字段，
			boolean IsSuccess = false;
			// A null response leaves IsSuccess false, so nothing is parsed and the empty list
			// leads to the no-data message below.
			if (response != null && !"".equals(response)) {
				IsSuccess = response.getBoolean("IsSuccess");
			}
			// 2 数据请求成功
			if (IsSuccess) {
				// 2-1数据为ReturnData中
				JSONArray array = response.getJSONArray("ReturnData");
				int arrayLength = array.length();
				if (arrayLength > 0) {
					// The flag 0 endpoint names its fields CityId and CityName, and every other
					// endpoint uses Id and Name.
					if (CityFlags == 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Cityinfo item = new Cityinfo();
							item.setCityID(object.getString("CityId"));
							item.setName(object.getString("CityName"));
							list.add(item);
						}
					} else {
						// 2-2 数据项：Id,Name
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							Cityinfo item = new Cityinfo();
							item.setCityID(object.getString("Id"));
							item.setName(object.getString("Name"));
							list.add(item);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Items added before a parse failure stay in the list, so a partial list can still be
			// shown.
			ErrorLog.W("Activity", ex);
		}
		// Runs after both success and failure. An empty list shows a message instead of an
		// adapter.
		if (list != null && !"".equals(list)) {
			if (list.size() > 0) {
				adapter = new MyAdapter(list, this);
				lv.setAdapter(adapter);
				lv.setItemsCanFocus(false);
				lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			} else {
				MessShow("没有数据！");
			}
		}
	};

	class MyAdapter extends BaseAdapter {

		/**
		 * The constructor replaces this initial list with the activity's own list instance, so
		 * both see the same items.
		 */
		private List<Cityinfo> list = new ArrayList<Cityinfo>();
		private Context mContent;
		/**
		 * Maps each row position to its checked state. getView reads it, and the activity's item
		 * click listener rewrites it.
		 */
		public Map<Integer, Boolean> isSelected;

		public MyAdapter(List<Cityinfo> list, Context mContent) {
			this.list = list;
			this.mContent = mContent;
			init();
		}

		private void init() {
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				Cityinfo item = list.get(i);
				// Marks the row whose id equals the stored CityID. If none matches, no row starts
				// checked, and several rows with that id would all be checked.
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
			ViewHolder viewHolder = null;
			Cityinfo item = list.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContent).inflate(
						R.layout.lv_btn1_item, null);
				viewHolder = new ViewHolder();
				viewHolder.item_txt = (TextView) convertView
						.findViewById(R.id.item_txt);
				viewHolder.item_rdo = (RadioButton) convertView
						.findViewById(R.id.item_rdo);
				viewHolder.rl_item = convertView.findViewById(R.id.rl_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.item_txt.setText(item.getName());
			// init filled an entry for every position from 0 to size minus 1, so the lookup is
			// never null when it is unboxed.
			viewHolder.item_rdo.setChecked(isSelected.get(position));
			return convertView;
		}

	}

	/**
	 * Caches a row's child views in the convertView tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView item_txt;
		RadioButton item_rdo;
		View rl_item;
	}

}
