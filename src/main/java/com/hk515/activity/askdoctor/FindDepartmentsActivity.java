/*
 * Lets the user pick one department from a list fetched from the server, saves it to one of three
 * SharedPreferences files, then closes. The "DepartmentsFlags" extra (0, 1 or 2) decides the
 * preferences file and keys, the endpoint and request body, and the response field names. onCreate
 * reads the flag and any saved choice, then posts an encrypted request. onResponse turns the
 * returned array into DepartmentsInfo rows, and the adapter marks the row whose id equals the
 * saved DepartmentID. Row clicks move that mark and update the chosen id and name; the confirm
 * button writes them back under the keys they were read from.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.entity.DepartmentsInfo;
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

public class FindDepartmentsActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener {
	private ListView lv;
	private List<DepartmentsInfo> list;
	private MyAdapter adapter;
	/**
	 * Currently chosen department: loaded from preferences in initControll, replaced on each row
	 * click, 0 when nothing was saved.
	 */
	private long DepartmentID = 0L;
	private String DepartmentName;
	private Button btnTopMore;
	/**
	 * Each switch in this class handles only the values 0, 1 and 2.
	 */
	private int DepartmentsFlags;
	private int HospitalType = 0;
	/**
	 * Sent only in the flag-0 request body.
	 */
	private boolean IsPay = false;
	/**
	 * Both credentials go into the flag-0 and flag-2 bodies exactly as initialised here; nothing
	 * in this class assigns them.
	 */
	private String loginName = "";
	private String passWord = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_lv);
		initControll();
		doJsonRequest();
		initClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests carrying the tag set in doJsonRequest, so a late response is not
		// delivered after the activity is gone.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(FindDepartmentsActivity.class.getSimpleName());
		}
	}

	private void initControll() {
		setText(R.id.topMenuTitle, "选择科室");
		Intent mIntent = getIntent();
		// With no extra the flag defaults to 0, which gives the find-doctor behaviour.
		DepartmentsFlags = mIntent.getIntExtra("DepartmentsFlags", 0);
		switch (DepartmentsFlags) {
		case 0: // 找医生
			HospitalType = mIntent.getIntExtra("HospitalType", 0);
			// HospitalType 1 gives IsPay false; 0 (the default) or any other value gives true.
			if (HospitalType == 1)// 免费医生
				IsPay = false;
			else
				IsPay = true;
			// 获取SharedPreferences对象
			SharedPreferences mPerferences = getSharedPreferences("ask_find_doc",
					Context.MODE_PRIVATE);
			// A previously saved choice becomes the preselected row once the adapter is built, and
			// it can be confirmed without a click.
			DepartmentID = mPerferences.getLong("DepartmentID", 0L);
			DepartmentName = mPerferences.getString("DepartmentName", "");
			break;
		case 1:// 完善我的档案
			SharedPreferences mPerferences1 = getSharedPreferences(
					"myPerfectDossier", Context.MODE_PRIVATE);
			// This file uses the keys "DepartmentsID" and "Departments", unlike the other two
			// files; the confirm handler must write the same keys.
			DepartmentID = mPerferences1.getLong("DepartmentsID", 0L);
			DepartmentName = mPerferences1.getString("Departments", "");
			break;
		case 2:// 预约挂号
			SharedPreferences mPerferences2 = getSharedPreferences(
					"hk_yy_search", Context.MODE_PRIVATE);
			DepartmentID = mPerferences2.getLong("DepartmentID", 0L);
			DepartmentName = mPerferences2.getString("DepartmentName", "");
			break;
		}

		setText(R.id.btnTopMore, "确定");
		setClickBackListener(R.id.btn_back);
		btnTopMore = (Button) findViewById(R.id.btnTopMore);
		lv = (ListView) findViewById(R.id.lv);
		// The list is created before the request is sent so that onResponse can append to it.
		list = new ArrayList<DepartmentsInfo>();
	}

	private void initClick() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sets only the clicked position to true and every other to false, which keeps the
				// choice to a single row.
				for (int i = 0; i < list.size(); i++) {
					if (position == i) {
						adapter.isSelected.put(position, true);
					} else {
						adapter.isSelected.put(i, false);
					}
				}

				adapter.notifyDataSetChanged();

				DepartmentsInfo mInfo = (DepartmentsInfo) lv
						.getItemAtPosition(position);
				// The choice is kept only in fields until the confirm button saves it.
				DepartmentID = mInfo.getDepartmentsId();
				DepartmentName = mInfo.getDepartmentsName();
			}
		});

		btnTopMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rejects null, empty and the literal text "null", so a missing choice shows a
				// message instead of being saved.
				if (DepartmentName != null
						&& (!"".equals(DepartmentName) && !"null"
								.equals(DepartmentName))) {
					switch (DepartmentsFlags) {
					case 0:
						SharedPreferences mPreference = getSharedPreferences(
								"ask_find_doc", Context.MODE_PRIVATE);
						mPreference
								.edit()
								.putLong("DepartmentID", DepartmentID)
								.putString("DepartmentName", DepartmentName)
								.commit();
						// commit() writes synchronously before finish, so the caller sees the new
						// values when it reads the same file on restart.
						FindDepartmentsActivity.this.finish();
						break;
					case 1:// 完善我的档案
						SharedPreferences mPreference1 = getSharedPreferences(
								"myPerfectDossier", Context.MODE_PRIVATE);
						mPreference1.edit()
								.putLong("DepartmentsID", DepartmentID)
								.putString("Departments", DepartmentName)
								.commit();
						FindDepartmentsActivity.this.finish();
						break;
					case 2:// 预约挂号
						SharedPreferences mPreference2 = getSharedPreferences(
								"hk_yy_search", Context.MODE_PRIVATE);
						mPreference2.edit()
								.putLong("DepartmentID", DepartmentID)
								.putString("DepartmentName", DepartmentName)
								.commit();
						FindDepartmentsActivity.this.finish();
						break;
					}
				} else {
					MessShow("没有选择科室！");
				}
			}
		});
	}

	private void doJsonRequest() {
		showLoading(getResources().getString(R.string.tip_init));
		String Url = "";
		JSONStringer paraJson = null;
		try {
			switch (DepartmentsFlags) {
			case 0:
				// Flags 0 and 2 send credential fields in the body; flag 1 sends only the platform
				// type.
				Url = new StringBuilder().append(getString(R.string.request_url)).append("PrivateDoctorService/GetAskDoctorProDepartmentList").toString();
				 paraJson = new JSONStringer().object().key("IsPay").value(IsPay).
						key("LoginName").value(loginName).
						key("PassWord").value(passWord).
						key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).
						endObject();
				break;
				
			case 1:
				Url = new StringBuilder().append(getString(R.string.request_url)).append("MedicalRecordService/GetHospitalDepartments").toString();
				paraJson = new JSONStringer().object().key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
				break;
				
			case 2:
				Url = new StringBuilder().append(getString(R.string.request_url)).append("AppointmentRegisters/GetPreDepartmentList").toString();
				paraJson = new JSONStringer().object()
						.key("IsShowSelectlAll").value(true)
						.key("LoginName").value(loginName)
						.key("PassWord").value(passWord)
						.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
						.endObject(); 
				break;
				
			}
			
			
			// The plain JSON body is not sent as is: its encrypted form (the "CBCString" map
			// entry) and its MD5 hash are wrapped under ParaHashCBC and ParaHashMd5.
			Map<String, String> mCBCString = Encryption.getEncryption(paraJson.toString());
			String MD5String = Encryption.getMD5(paraJson.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String)
					.endObject();
			JSONObject object = new JSONObject(vehicle.toString());
			
			MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
					Request.Method.POST, Url, object, this, this);
			// This tag matches the cancelAll call in onDestroy.
			jsonObjectRequest.setTag(FindDepartmentsActivity.class
					.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue()
					.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {
			// Hides the indicator shown by doJsonRequest before the error message appears.
			dismissLoading();
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}

	@Override
	public void onResponse(JSONObject response) {
		dismissLoading();
		try {
			boolean IsSuccess = false;
			if (response != null && !"".equals(response)) {
				// A null response leaves IsSuccess false; a missing key throws, which the catch
				// below logs.
				IsSuccess = response.getBoolean("IsSuccess");
			}
			if (IsSuccess) {
				JSONArray arrays = response.getJSONArray("ReturnData");
				int arrayLength = arrays.length();
				if (arrayLength > 0) {
					// Each flag reads id and name from different fields
					// (ProfessionDepartmentId/Name, ID/DepartmentsName, Id/DeptName) into the same
					// DepartmentsInfo shape.
					if (DepartmentsFlags == 0) {// 找医生
						for (int i = 0; i < arrays.length(); i++) {
							JSONObject obj = arrays.getJSONObject(i);
							DepartmentsInfo info = new DepartmentsInfo();
							info.setDepartmentsId(obj
									.getLong("ProfessionDepartmentId"));
							info.setDepartmentsName(obj
									.getString("ProfessionDepartmentName"));
							list.add(info);
						}
					} else if (DepartmentsFlags == 1) {// 完善我的档案
						for (int i = 0; i < arrays.length(); i++) {
							JSONObject obj = arrays.getJSONObject(i);
							DepartmentsInfo info = new DepartmentsInfo();
							info.setDepartmentsId(obj.getLong("ID"));
							info.setDepartmentsName(obj.getString("DepartmentsName"));
							list.add(info);
						}
					} else if (DepartmentsFlags == 2) {// 预约挂号
						for (int i = 0; i < arrays.length(); i++) {
							JSONObject obj = arrays.getJSONObject(i);
							DepartmentsInfo info = new DepartmentsInfo();
							info.setDepartmentsId(obj.getLong("Id"));
							info.setDepartmentsName(obj.getString("DeptName"));
							list.add(info);
						}
					}
				}
			}
		} catch (Exception e) {
			// If parsing fails part way, the rows added before the failure stay in the list and
			// are still shown below.
			ErrorLog.W("Activity", e);
		}
		if (list != null && !"".equals(list)) {
			// The adapter is built only when at least one row exists; otherwise a no-data message
			// is shown and adapter stays null.
			if (list.size() > 0) {
				adapter = new MyAdapter(list, this);
				lv.setAdapter(adapter);
				lv.setItemsCanFocus(false);
				// Multiple choice mode is set, but the isSelected map decides which radio button
				// is checked, and the click handler keeps only one row true.
				lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			} else {
				MessShow("没有数据！");
			}
		}
	}

	/**
	 * Keeps the selection per position in isSelected. It reads the outer DepartmentID only once,
	 * when built, to choose the starting row.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<DepartmentsInfo> list = new ArrayList<DepartmentsInfo>();
		private Context mContent;
		public Map<Integer, Boolean> isSelected;

		public MyAdapter(List<DepartmentsInfo> list, Context context) {
			this.list = list;
			this.mContent = context;

			init();
		}

		private void init() {
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				DepartmentsInfo info = list.get(i);
				// Example: with saved id 12 and row 3 holding id 12, only row 3 starts checked;
				// with nothing saved (0), no row is checked unless a row's id is 0.
				if (info.getDepartmentsId() == DepartmentID) {
					isSelected.put(i, true);
				} else {
					isSelected.put(i, false);
				}
			}
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			DepartmentsInfo info = list.get(position);
			View view = convertView;
			ViewHolder holder;
			// Inflates only when there is no recycled view; otherwise it reuses the views cached
			// in the tag.
			if (view == null) {
				view = LayoutInflater.from(mContent).inflate(
						R.layout.lv_btn1_item, null);
				holder = new ViewHolder();
				holder.item_txt = (TextView) view.findViewById(R.id.item_txt);
				holder.item_rdo = (RadioButton) view.findViewById(R.id.item_rdo);
				holder.rl_item = view.findViewById(R.id.rl_item);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.item_txt.setText(info.getDepartmentsName());
			// The checked state comes from the map, not from the recycled view, so reused rows
			// show the correct selection.
			holder.item_rdo.setChecked(isSelected.get(position));
			return view;
		}
	}

	class ViewHolder {
		TextView item_txt;
		RadioButton item_rdo;
		View rl_item;
	}
}
