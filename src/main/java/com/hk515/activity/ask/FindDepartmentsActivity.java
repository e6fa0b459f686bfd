/*
 * Lets the user pick one department from a list fetched from the server and writes the choice back
 * to shared preferences. The int extra DepartmentsFlags (0, 1 or 2) selects one of three sources.
 * For each source it decides which preferences file and keys hold the current choice, which
 * endpoint and request body are used, and which JSON field names the response rows carry. onCreate
 * loads the saved choice, posts the request and wires the listeners. onResponse fills the shared
 * list and builds MyAdapter, whose isSelected map marks the row whose ID equals DepartmentID.
 * Tapping a row moves that mark, and the confirm button saves the choice and closes.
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
import com.hk515.entity.DepartmentsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * @Description:选择科室
 */
public class FindDepartmentsActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<JSONObject> {
	//默认科室ID
	private long DepartmentID = 0;
	//默认科室名称
	private String DepartmentName;
	//科室列表来源
	private int DepartmentsFlags;
	/**
	 * Read only when DepartmentsFlags is 0; the value 1 makes IsPay false and any other value
	 * makes it true.
	 */
	private int HospitalType = 0;
	private Button btnTopMore;
	private ListView lv;
	/**
	 * Filled by onResponse and handed to MyAdapter by reference, so click positions index the same
	 * entries in both.
	 */
	private List<DepartmentsInfo> list;
	private boolean IsPay = false;
	/**
	 * Never assigned in this class, so the flag 0 and flag 2 requests send these as empty strings.
	 */
	private String loginName = "";
	private String passWord = "";
	/**
	 * Stays null until a response with at least one row arrives.
	 */
	private MyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_lv);
		// initControll must run first because doJsonRequest reads DepartmentsFlags and IsPay, and
		// the listeners need lv and btnTopMore.
		initControll();
		doJsonRequest();
		initClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every queued request carrying this class's tag so no response callback runs
		// after the activity is gone.
		if(VolleyTool.getInstance(this).getmRequestQueue()!=null){
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(FindDepartmentsActivity.class.getSimpleName());
		}
	}
	private void initControll() {
		setText(R.id.topMenuTitle,"选择科室");
		Intent intent=getIntent();
		DepartmentsFlags=intent.getIntExtra("DepartmentsFlags", 0);
		// Unknown flags read nothing, leaving DepartmentID at 0 and DepartmentName null.
		switch (DepartmentsFlags) {
		case 0:
			HospitalType=intent.getIntExtra("HospitalType", 0);
			if(HospitalType==1){
				IsPay=false;
			}else{
				IsPay=true;
			}
			SharedPreferences mPerferences=getSharedPreferences("hk_question_doc", Context.MODE_PRIVATE);
			DepartmentID = mPerferences.getLong("DepartmentID",0);
			DepartmentName = mPerferences.getString("DepartmentName", "");

			break;

		case 1:
			// This source uses the keys DepartmentsID and Departments, unlike the other two
			// sources.
			SharedPreferences mPerferences1=getSharedPreferences("myPerfectDossier", Context.MODE_PRIVATE);
			DepartmentID = mPerferences1.getLong("DepartmentsID",0);
			DepartmentName = mPerferences1.getString("Departments", "");
			break;

		case 2:
			SharedPreferences sp=getSharedPreferences("hk_yy_search", MODE_PRIVATE);
			DepartmentID = sp.getLong("DepartmentID", 0);
			DepartmentName = sp.getString("DepartmentName", "");
			break;
		default:
			break;
		}
		
		setText(R.id.btnTopMore, "确定");
		setClickBackListener(R.id.btn_back);
		btnTopMore = (Button)findViewById(R.id.btnTopMore);
        lv=(ListView)findViewById(R.id.lv);
        list=new ArrayList<>();
	}

	private void initClick() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Sets every index except the tapped one to false, so one row stays marked even
				// though several rows may have started marked.
				for(int i=0;i<list.size();i++){
		             if(position==i){
		            	 adapter.isSelected.put(position, true);
		             }else{
		            	 adapter.isSelected.put(i, false);
		             }
		        }
				adapter.notifyDataSetChanged();
				// getItemAtPosition goes through MyAdapter.getItem, so this is the tapped entry of
				// list.
				DepartmentsInfo item=(DepartmentsInfo)lv.getItemAtPosition(position);
				DepartmentID=item.getDepartmentsId();
				DepartmentName=item.getDepartmentsName();
			}
		});
		
		btnTopMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing saved and no row tapped, the name is "" and only the message is
				// shown.
				if(DepartmentName!=null&&(!"".equals(DepartmentName)&&!"null".equals(DepartmentName))){
					// Writes to the same file and keys that initControll read, so reopening the
					// picker shows this choice; finish returns to the caller, which can reload the
					// value.
					switch (DepartmentsFlags) {
					case 0:
						SharedPreferences mPreference=getSharedPreferences("hk_question_doc", Context.MODE_PRIVATE);
						mPreference.edit().putLong("DepartmentID", DepartmentID)
						.putString("DepartmentName", DepartmentName)
						.commit();
						finish();
						break;
					case 1:
						SharedPreferences mPreference1=getSharedPreferences("myPerfectDossier", Context.MODE_PRIVATE);
						mPreference1.edit().putLong("DepartmentsID", DepartmentID)
						.putString("Departments", DepartmentName)
						.commit();
						finish();
						break;
					case 2:
						SharedPreferences sp=getSharedPreferences("hk_yy_search", MODE_PRIVATE);
						sp.edit().putLong("DepartmentID", DepartmentID)
						.putString("DepartmentName", DepartmentName)
						.commit();
						finish();
						break;
					// Unknown flag: nothing is saved and the activity stays open.
					default:
						break;
					}
				}else {
					MessShow("没有选择科室！");
				}
			}
		});
	}

	private void doJsonRequest() {
		// The dialog is dismissed in both onResponse and onErrorResponse.
		showLoading("提示", getResources().getString(R.string.tip_init));
		try {
			String Url="";
			JSONStringer paramsJson=null;
			// Each case sets an endpoint and a plain JSON body; all three send PlatformType 2.
			switch (DepartmentsFlags) {
			case 0:
				Url="http://patientapi.clinic.example/PrivateDoctorService/GetAskDoctorProDepartmentList";
				paramsJson=new JSONStringer().object()
						.key("LoginName")
						.value(loginName)
						.key("PassWord")
						.value(passWord)
						.key("IsPay")
						.value(IsPay)
						.key("PlatformType")
						.value(2).endObject();	
				break;
				
			case 1:
				// 就诊科室列表
				Url="http://patientapi.clinic.example/MedicalRecordService/GetHospitalDepartments";
				paramsJson=new JSONStringer().object()
						.key("PlatformType")
						.value(2).endObject();
				break;
				
			case 2:
				//获取预约挂号科室
				Url="http://patientapi.clinic.example/AppointmentRegisters/GetPreDepartmentList";
				paramsJson=new JSONStringer().object()
						.key("LoginName")
						.value(loginName)
						.key("PassWord")
						.value(passWord)
						.key("IsShowSelectlAll")
						.value(true)
						.key("PlatformType").value(2)
						.endObject();
				break;
			default:
				break;
			}
			
			// The plain body is never sent; the request carries only its CBC-encrypted form and
			// its MD5, both computed from the same string.
			Map<String, String> mCBCString = Encryption
					.getEncryption(paramsJson.toString());
			String MD5String = Encryption.getMD5(paramsJson.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer requestJson = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			JSONObject object=new JSONObject(requestJson.toString());
			MyJsonObjectRequest jsonObjectRequest=new MyJsonObjectRequest(Request.Method.POST, Url, object,this, this);
			// This tag is the one onDestroy cancels by.
			jsonObjectRequest.setTag(FindDepartmentsActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		pdDialog.dismiss();
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}
	@Override
	public void onResponse(JSONObject response) {
		pdDialog.dismiss();
		try {
			boolean IsSuccess = false;
			// A null response leaves IsSuccess false, so no rows are added and the "no data"
			// message follows.
			if (response != null && !"".equals(response)) {
				IsSuccess = response.getBoolean("IsSuccess");
			}
			if (IsSuccess) {
				JSONArray array=response.getJSONArray("ReturnData");
				int arrayLength=array.length();
				if(arrayLength>0){
					// The row field names differ per source:
					// ProfessionDepartmentId/ProfessionDepartmentName for 0, ID/DepartmentsName
					// for 1, Id/DeptName for 2.
					if (DepartmentsFlags==0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj=array.getJSONObject(i);
							DepartmentsInfo item=new DepartmentsInfo();
							item.setDepartmentsId(obj.getLong("ProfessionDepartmentId"));
							item.setDepartmentsName(obj.getString("ProfessionDepartmentName"));
							list.add(item);
						}
					}else if(DepartmentsFlags==1){
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj=array.getJSONObject(i);
							DepartmentsInfo item=new DepartmentsInfo();
							item.setDepartmentsId(obj.getLong("ID"));
							item.setDepartmentsName(obj.getString("DepartmentsName"));
							list.add(item);
						}
					}else if (DepartmentsFlags==2) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj=array.getJSONObject(i);
							DepartmentsInfo item=new DepartmentsInfo();
							item.setDepartmentsId(obj.getLong("Id"));
							item.setDepartmentsName(obj.getString("DeptName"));
							list.add(item);
						}
					}
					
				}
			} 
		}catch (Exception e) {
			// Rows are added one at a time, so rows parsed before a failing row stay in list.
			ErrorLog.W("Activity", e);
		}
		// Reached after a parse failure too; an empty list shows the message instead of an
		// adapter.
		if(list!=null&&!"".equals(list)){
			if (list.size()>0) {
				adapter=new MyAdapter(list, this);
				lv.setAdapter(adapter);
				lv.setItemsCanFocus(false);
				// Single selection is enforced through isSelected and the click listener, not
				// through the ListView choice mode.
				lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				
			}else {
				MessShow("没有数据！");
			}
			
		}
	}
	public class MyAdapter extends BaseAdapter{
		private List<DepartmentsInfo> list=new ArrayList<>();
		private Context mContent;
		public Map<Integer,Boolean> isSelected;
		
		public MyAdapter(List<DepartmentsInfo> list,Context mContent) {
			this.list=list;
			this.mContent=mContent;
			init();
		}
		/**
		 * Each position from 0 to size-1 gets an entry, so the lookup in getView never finds null.
		 * For example, if DepartmentID is 12 and rows 0 and 3 have ID 12, both start checked.
		 */
		private void init(){
			isSelected=new HashMap<>();
			for(int i=0;i<list.size();i++){
				DepartmentsInfo item=list.get(i);
				if(item.getDepartmentsId() ==DepartmentID) {
					isSelected.put(i, true);
				}
				else {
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
			// The item ID is simply the position.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DepartmentsInfo item=list.get(position);
			ViewHolder viewHolder;
			// Inflates and caches the views only for a fresh row; recycled rows reuse the holder
			// stored in the tag.
			if (convertView==null) {
				convertView=LayoutInflater.from(mContent).inflate(R.layout.lv_btn1_item, null);
				viewHolder=new ViewHolder();
				viewHolder.item_txt=(TextView)convertView.findViewById(R.id.item_txt);
				viewHolder.item_rdo=(RadioButton)convertView.findViewById(R.id.item_rdo);
				viewHolder.rl_item=convertView.findViewById(R.id.rl_item);
				convertView.setTag(viewHolder);
				
			}else {
				viewHolder=(ViewHolder)convertView.getTag();
			}
			
			viewHolder.item_txt.setText(item.getDepartmentsName());
			viewHolder.item_rdo.setChecked(isSelected.get(position));
			return convertView;
		}	
	}
	class ViewHolder{
		RadioButton item_rdo;
		TextView item_txt;
		View rl_item;
	}
}
