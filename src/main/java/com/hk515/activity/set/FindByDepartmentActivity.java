/*
 * Shows a list of departments fetched from the server and lets the user pick one, then saves the
 * pick and closes. onCreate reads any earlier choice from the launching intent into the ID and
 * DepartmentsName fields, finds the views and starts the Volley request, then attaches the
 * listeners. Row clicks overwrite those two fields, and the confirm button writes them to the
 * "findcity" preferences. The adapter reads ID once, when it is built in the response callback, to
 * pre-check the matching row.
 */
package com.hk515.activity.set;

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
import org.json.JSONObject;
import org.json.JSONStringer;

public class FindByDepartmentActivity extends BaseActivity {
	private Button btn_confirm;
	private ListView lv;
	List<DepartmentsInfo> listset = new ArrayList<DepartmentsInfo>();
	private MyAdapter adapter;
	/**
	 * Chosen department id; 0 when the intent carries none.
	 */
	private long ID;
	private String DepartmentsName;
	private View ll_department;
	private View ll_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ur_choice_list);
		getData();
		// Must run before onClick(), because the listeners are attached to btn_confirm and lv,
		// which are only assigned here.
		initControll();
		onClick();
	}

	private void initControll() {

		setText(R.id.topMenuTitle, "选择科室");
		setText(R.id.btnTopMore, "确定");
		setClickBackListener(R.id.btn_back);
		btn_confirm = (Button) findViewById(R.id.btnTopMore);
		lv = (ListView) findViewById(R.id.lv_lv);
		ll_department = findViewById(R.id.ll_list);
		ll_progress = findViewById(R.id.ll_progress);
		getDepartmentList();
	}

	private void getData() {
		try {
			Intent intent = getIntent();
			DepartmentsName = intent.getStringExtra("departmentName");
			// A missing extra gives 0 and a missing name gives null; the confirm check rejects
			// that null name.
			ID = intent.getLongExtra("departmentId", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onClick() {
		// 确认按钮
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A name that is null, empty or the literal text "null" counts as no selection, so
				// the stored preferences stay unchanged.
				if (DepartmentsName != null && !"".equals(DepartmentsName)
						&& !"null".equals(DepartmentsName)) {
					SharedPreferences mPreference = getSharedPreferences(
							"findcity", MODE_PRIVATE);
					// commit() writes synchronously, so the values are stored before finish()
					// returns to the caller.
					mPreference.edit().putLong("Departid", ID)
							.putString("departname", DepartmentsName).commit();
					finish();
				} else {
					MessShow("没有选择科室！");
				}

			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Rebuilds the whole checked map so that only the tapped row is true; with 3 rows
				// and position 1 this gives {0:false, 1:true, 2:false}. The radio buttons then
				// behave as a single choice.
				for (int i = 0; i < listset.size(); i++) {
					if (position == i)
						adapter.isFind.put(position, true);
					else
						adapter.isFind.put(i, false);
				}
				adapter.notifyDataSetChanged();

				DepartmentsInfo item = (DepartmentsInfo) lv
						.getItemAtPosition(position);
				// Updates the shared fields that the confirm button later saves.
				ID = item.getDepartmentsId();
				DepartmentsName = item.getDepartmentsName();
			}
		});
	}

	private void getDepartmentList() {
		try {
			// The plain request is {"PlatformType": ...}; it is not sent as is, only in the
			// encrypted and hashed form built below.
			JSONStringer js = new JSONStringer().object()
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(js
					.toString());
			String MD5String = Encryption.getMD5(js.toString());
			String CBCString = mCBCString.get("CBCString");

			// The body carries the encrypted text and the MD5 of the same plain JSON under
			// ParaHashCBC and ParaHashMd5.
			JSONStringer params = new JSONStringer().object().key("ParaHashCBC")
					.value(CBCString).key("ParaHashMd5").value(MD5String)
					.endObject();
			JSONObject jsonObject = new JSONObject(params.toString());
			String URL = getString(R.string.request_url)
					+ "MedicalRecordService/GetHospitalDepartments";

			MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
					Request.Method.POST, URL, jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								boolean IsSuccess = false;
								if (response != null
										&& !"".equals(response)) {
									IsSuccess = response
											.getBoolean("IsSuccess");
								}
								// On a failed response the progress view is hidden, the list
								// stays hidden and a message is shown.
								if (!IsSuccess) {
									ll_progress.setVisibility(View.GONE);
									MessShow("没有数据");
									return;
								}

								JSONArray jsonarr = response
										.getJSONArray("ReturnData");

								int size = jsonarr.length();
								if (size == 0) {
									ll_progress.setVisibility(View.GONE);
									MessShow("没有数据");
									return;
								}
								if (size > 0) {
									// Each ReturnData entry maps its "ID" to the department id and
									// "DepartmentsName" to the name; listset is appended to, not
									// cleared first.
									for (int i = 0; i < jsonarr.length(); i++) {
										JSONObject obj = jsonarr
												.getJSONObject(i);
										DepartmentsInfo item = new DepartmentsInfo();
										item.setDepartmentsId(obj.getLong("ID"));
										item.setDepartmentsName(obj
												.getString("DepartmentsName"));

										listset.add(item);

									}
									ll_progress.setVisibility(View.GONE);
									if (listset.size() == 0) {
										MessShow("没有数据");
										return;
									}
									ll_department.setVisibility(View.VISIBLE);
									// The adapter is created only after the data arrives, so its
									// init() sees the full list and the ID taken from the intent.
									adapter = new MyAdapter(
											FindByDepartmentActivity.this,
											listset);
									lv.setAdapter(adapter);
									lv.setItemsCanFocus(false);
									lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
								}
							} catch (Exception e) {
								// A parse error here is only printed, so no message is shown to
								// the user.
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							MessShow(VolleyErrorHelper
									.getMessage(error, FindByDepartmentActivity.this));
						}
					});

			// 将请求加入全局队列中
			jsonObjectRequest.setTag(FindByDepartmentActivity.class
					.getSimpleName());
			// The class-name tag marks the request in the shared queue so it can be found by that
			// tag.
			VolleyTool.getInstance(this).getmRequestQueue()
					.add(jsonObjectRequest);
			
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}
	}

	private class MyAdapter extends BaseAdapter {
		private Context context;
		private List<DepartmentsInfo> list;
		/**
		 * Checked state per list position; init() fills a key for every position, so getView can
		 * unbox it without a null.
		 */
		public Map<Integer, Boolean> isFind;

		public MyAdapter(Context context, List<DepartmentsInfo> list) {
			this.context = context;
			this.list = list;
			init();
		}

		private void init() {
			isFind = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				DepartmentsInfo item = list.get(i);
				// Pre-checks every row whose id equals ID; when ID is 0 and no department has id
				// 0, no row starts checked.
				if (item.getDepartmentsId() == ID) {
					isFind.put(i, true);
				} else {
					isFind.put(i, false);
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
			// Row position doubles as the item id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final DepartmentsInfo item = list.get(position);
			ViewHolder holder;
			// Rows are recycled through the ViewHolder stored in the view's tag, saving a layout
			// inflate and lookups per bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.findbydepartment, null);
				holder.txt_department = (TextView) convertView.findViewById(R.id.item_txt);
				holder.rdo_department = (RadioButton) convertView.findViewById(R.id.item_rdo);
				holder.rl_item = convertView.findViewById(R.id.rl_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txt_department.setText(item.getDepartmentsName());

			// Set on every bind, because a recycled row would otherwise keep the checked state of
			// the row it last showed.
			holder.rdo_department.setChecked(isFind.get(position));

			return convertView;
		}
	}

	private class ViewHolder {
		private TextView txt_department;
		private RadioButton rdo_department;
		private View rl_item;
	}
}
