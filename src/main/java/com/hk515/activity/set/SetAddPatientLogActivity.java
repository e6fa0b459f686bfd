/*
 * Lets the user fill in a medical visit log (date, hospital, department, doctor, diagnosis,
 * advice) and posts it to the server's AddMedicalRecord service. onCreate runs init to bind views
 * and credentials, then initClick to wire the buttons. Confirm runs Validate, which calls bind to
 * copy the trimmed field text, and then addPatientLog, which sends the request through the shared
 * Volley queue under this class's tag. The visit date and department are kept in the "findcity"
 * SharedPreferences: onPause writes the date, and onRestart and onRestoreInstanceState read both
 * back. onDestroy wipes that file only when the user left with the back button or back key.
 */
package com.hk515.activity.set;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.Validator;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.Map;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * @包名 : com.hk515.activity.set
 * @类名 : SetAddPatientLogActivity
 * @描述 : 设置->添加就诊日志
 */
public class SetAddPatientLogActivity extends BaseActivity {

/**
 * Opened on the "findcity" file in init; must be set before onPause, mSharedPreference or
 * onDestroy touch it.
 */
private SharedPreferences mPerferences;
	private PropertiesManage manage;

	/**
	 * Stay empty unless the user is logged in when init or onRestart runs; they are sent as
	 * LoginName and PassWord in the request.
	 */
	private String loginName="";
	private String loginPwd="";
	private TextView SeeDactorDate;//就诊日期
	private EditText HospitalName;//就诊医院
	private TextView DepartmentName;//科室名称
	private EditText DoctorName;//医生姓名
	private EditText Disease;//确诊疾病
	private EditText DoctorAdvice;//医生建议
	private String SeeDate;
	private String hospitalName;
	/**
	 * Stays 0 unless a non-zero "Departid" is read back from preferences; it is sent as
	 * DepartmentId.
	 */
	private long departmentId;
	private String departmentName;
	private String disease;
	private String doctorAdvice;
	private String doctorName;
	private View lay_DepartmentName;
	private Button btn_back,btnConfirm;
	private View lay_SeeDactorDate;
	/**
	 * Set only by the back button and the back key, so finishing after a successful submit leaves
	 * the stored date and department in place.
	 */
	private boolean isFind=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_add_patientlog);
		// Pans the window so the focused field stays visible when the keyboard opens, instead of
		// resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		init();
		initClick();
	}

	private void init() {
		setText(R.id.topMenuTitle, "添加就诊日志");
		setText(R.id.btnTopMore, "确定");
		manage = new PropertiesManage();
		// Credentials come from the base activity's info only when logged in; otherwise empty
		// strings are submitted.
		if(manage.IsLogin()){
			loginName=info.getLoginName();
			loginPwd=info.getPasswordDecrypt();
		}
		btn_back=(Button) findViewById(R.id.btn_back);
		btnConfirm=(Button) findViewById(R.id.btnTopMore);
		lay_SeeDactorDate=findViewById(R.id.lay_SeeDactorDate);
		lay_DepartmentName=findViewById(R.id.lay_DepartmentName);
		SeeDactorDate=(TextView) findViewById(R.id.SeeDactorDate);
		HospitalName=(EditText) findViewById(R.id.hospitalName);
		DepartmentName=(TextView) findViewById(R.id.DepartmentName);
		DoctorName=(EditText) findViewById(R.id.doctorName);
		Disease=(EditText) findViewById(R.id.Disease);
		DoctorAdvice=(EditText) findViewById(R.id.DoctorAdvice);
		mPerferences=getSharedPreferences("findcity", MODE_PRIVATE);
	}
	
	private void initClick(){
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks a user exit so onDestroy clears the stored date and department.
				isFind=true;
				finish();
			}
		});
		lay_SeeDactorDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen date ends up as the text of this view, which bind reads back at
				// submit time.
				getDateTime(SeeDactorDate);
			}
		});
		lay_DepartmentName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is read from the intent; the department is picked up again from
				// preferences in onRestart when this screen returns to the front.
				Intent intent=new Intent(SetAddPatientLogActivity.this, FindByDepartmentActivity.class);
				intent.putExtra("departmentName", departmentName);
				intent.putExtra("departmentId", departmentId);
				startActivity(intent);
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validate refreshes the fields through bind, so the loading indicator only
				// appears once every check has passed.
				if(Validate()){
					showLoading();
					addPatientLog();
				}
			}
		});
		
	}
	/**
	 * 
	 * @描述 :读取存储的数据
	 */
	private void mSharedPreference(){
		manage = new PropertiesManage();
		// Copies the stored department name and visit date into both the field and its view; the
		// id is only replaced when the stored value is non-zero, so a stored 0 keeps the current
		// id.
		if(mPerferences.getString("departname", "")!=null){
			departmentName=mPerferences.getString("departname", "");
			DepartmentName.setText(departmentName);
		}
		if(mPerferences.getLong("Departid", 0L)!=0){
			departmentId=mPerferences.getLong("Departid", 0L);
		}
		if(mPerferences.getString("SeeDate", "")!=null){
			SeeDate=mPerferences.getString("SeeDate", "");
			SeeDactorDate.setText(SeeDate);
		}
	}
	
	/**
	 * 
	 * @描述 :验证输入的就诊信息
	 */
	private boolean Validate(){
		// Reads the views first so the checks below see the current text, not values from an
		// earlier call.
		bind();
		String msgString=null;
		// Checks run in order and only the first failure is shown, e.g. empty disease and empty
		// date together report the combined disease and date message.
		if(TextUtils.isEmpty(disease)){
			msgString = "请完善就诊时间和确诊疾病!";
		}else if(TextUtils.isEmpty(SeeDate)){
			msgString = "请选择就诊时间";
		}else if(!Validator.isDateTime(SeeDate)){
			msgString = "选择的时间不能大于当前时间";
		}else if(!TextUtils.isEmpty(doctorName)&&!Validator.isCharname(doctorName)){
			msgString = "医生名称不能包含特殊字符";
		}
		if(msgString!=null){
			MessShow(msgString);
		}
		// True only when no check set a message.
		return msgString==null;
	}
	/**
	 * 获取控件的值
	 */
	private void bind(){
		// Values are trimmed, so a field holding only spaces counts as empty in Validate.
		SeeDate=SeeDactorDate.getText().toString().trim();
		hospitalName=HospitalName.getText().toString().trim();
		departmentName=DepartmentName.getText().toString().trim();
		doctorName=DoctorName.getText().toString().trim();
		disease=Disease.getText().toString().trim();
		doctorAdvice=DoctorAdvice.getText().toString().trim();
	}
	/**
	 * 
	 * @描述 :加密提交就诊日志
	 */
	private void addPatientLog(){
		try {
			// Plain payload of the form fields plus login name, password and platform type; it is
			// never sent as is.
			JSONStringer data= new JSONStringer().object()
					.key("HospitalName")
					.value(hospitalName)
					.key("DepartmentId")
					.value(departmentId)
					.key("DepartmentName")
					.value(departmentName)
					.key("LoginName")
					.value(loginName)
					.key("PassWord")
					.value(loginPwd)
					.key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("DoctorName")
					.value(doctorName)
					.key("SeeDactorDate")
					.value(SeeDate)
					.key("Disease")
					.value(disease)
					.key("DoctorAdvice")
					.value(doctorAdvice)
					.endObject();
			// The server receives only two values derived from the same plain text: the
			// "CBCString" entry of the Encryption result and the MD5 of that text.
			Map<String, String> mCBCString=Encryption.getEncryption(data.toString());
			String MD5String=Encryption.getMD5(data.toString());
			String CBCString=mCBCString.get("CBCString");
			JSONStringer pcbcData= new JSONStringer().object()
					.key("ParaHashCBC")
					.value(CBCString)
					.key("ParaHashMd5")
					.value(MD5String)
					.endObject();
			JSONObject JO = new JSONObject(pcbcData.toString());
			String URL = new StringBuilder().append(getString(R.string.request_url))
					.append("MedicalRecordService/AddMedicalRecord").toString();
			// POST with the wrapped JSON body; both listeners run on the main thread, so they can
			// touch the views directly.
			MyJsonObjectRequest request= new MyJsonObjectRequest(Method.POST, URL, JO, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					dismissLoading();
					// Shown whenever the server's ReturnMessage is empty or reading the response
					// throws.
					String returnMessage="您的网络不太给力，请稍后再试！";
					try {
						if(!response.equals("")&&response!=null){
							boolean isSuccess = response.getBoolean("IsSuccess");
							String RM=response.getString("ReturnMessage");
							if(!RM.equals("")&&RM!=null){
								returnMessage=RM;
							}
							// On success the activity closes with isFind still false, so the
							// stored preferences are kept.
							if(isSuccess){
								MessShow(returnMessage);
								finish();
							}else{
								MessShow(returnMessage);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						MessShow(returnMessage);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					// Network and HTTP failures are turned into a user message by the helper.
					MessShow(VolleyErrorHelper.getMessage(error,SetAddPatientLogActivity.this));
				}
			});
			// The tag lets onStop cancel this request with cancelAll.
			request.setTag(SetAddPatientLogActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(VolleyTool.getInstance(this).getmRequestQueue()!=null){
			// Drops pending requests so their callbacks do not run after the screen has stopped.
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(SetAddPatientLogActivity.class.getSimpleName());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saves the current date text so it survives a trip to the department picker.
		bind();
		SharedPreferences.Editor editor=mPerferences.edit();
		editor.putString("SeeDate", SeeDate)
		.commit();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads credentials because the login state may have changed while another screen was on
		// top.
		manage = new PropertiesManage();
		if(manage.IsLogin()){
			loginName=info.getLoginName();
			loginPwd=info.getPasswordDecrypt();
		}
		// Restores the date and department written by this or another screen.
		mSharedPreference();
		DoctorAdvice.setClickable(true);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	mSharedPreference();
	DoctorAdvice.setClickable(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears every key in the "findcity" file, not just the ones this screen wrote.
		if(isFind){
			SharedPreferences sharedPreferences=getSharedPreferences("findcity", MODE_PRIVATE);
			SharedPreferences.Editor editor=sharedPreferences.edit();
			editor.clear().commit();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// Back behaves like the back button; every other key returns false without calling super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			isFind=true;
			finish();
			flag=true;
		}
		return flag;
	}
}
