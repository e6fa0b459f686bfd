/*
 * Drives the form for creating a micro-interview (微访谈): a title, a one-day time slot, an
 * introduction, and an audience scope of everyone, a department or a doctor. onCreate restores the
 * form from the default SharedPreferences and onPause writes it back, so the values survive trips
 * to the date, department and doctor screens that the buttons launch. Submitting validates the
 * form on the UI thread, then runs registerWft on a worker thread, which builds a JSON body and
 * posts it. The result comes back through a Message to the handler on the main thread. On the
 * reply "1", the handler opens WBwftActivity and clears the stored form.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.util.Validator;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

//创建微访谈
public class WBwftCActivity extends BaseActivity {
	private SharedPreferences mPerferences;
	private Button btn_back, btn_doc, btn_allDoc;
	private LinearLayout btn_ok;
	private RadioButton rdo_all, rdo_allDoc, rdo_doc;
	private LinearLayout lldate;
	private EditText et_jianjie, et_wftName;
	private String beginDate, endDate, beginTime, endTime, DoctorID,
			DoctorUserID, wftName, department, doctorName, jianjie,UserID,Scope,UserType;
	private Calendar calendar;
	private String curDate;// 当前系统日期
	private String curTime;// 当前时间
	private TextView txtDate;
	/**
	 * minSocpe is the value sent under the request's minSocpe key; minSocpeDep and minSocpeDoc
	 * hold the department and doctor picks, which registerWft copies into minSocpe depending on
	 * Scope.
	 */
	private String minSocpe="0",minSocpeDep="0",minSocpeDoc="0";//默认值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_wft_create);
		initControl();
		bind();

		mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		beginDate = mPerferences.getString("Date", "");
		// Both dates load from the same "Date" key, so the restored interview starts and ends on
		// one day.
		endDate = mPerferences.getString("Date", "");
		beginTime = mPerferences.getString("beginTime", "");
		endTime = mPerferences.getString("endTime", "");
		Scope = mPerferences.getString("Scope", "0");
		wftName = mPerferences.getString("wftName", "");
		et_wftName.setText(wftName);//标题
		
		if (beginDate != null && !"".equals(beginDate) && beginTime != null
				&& !"".equals(beginTime) && endTime != null
				&& !"".equals(endTime)) {
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyy年MM月dd日");
			// Dashes become slashes before Date.parse reads the date; the display then shows the
			// date as yyyy年MM月dd日 directly followed by beginTime-endTime.
			String data=beginDate.replace("-", "/");
			txtDate.setText(myFmt.format(Date.parse(data)) + "" + beginTime
					+ "-" + endTime);
		}
		
		et_jianjie.setText(mPerferences.getString("jianjie", ""));
		
		// Scope defaults to "0", everyone may ask.
		if(Scope.equals("0")){//默认值
			minSocpe="";
			rdo_all.setChecked(true);
			rdo_allDoc.setChecked(false);
			rdo_doc.setChecked(false);
			btn_allDoc.setVisibility(View.GONE);
			btn_doc.setVisibility(View.GONE);
			minSocpe="0";
		}else if(Scope.equals("1")){//本科室
			minSocpe="";
			department="";
			rdo_all.setChecked(false);
			rdo_allDoc.setChecked(true);
			rdo_doc.setChecked(false);
			btn_allDoc.setVisibility(View.VISIBLE);
			btn_doc.setVisibility(View.GONE);
			department=mPerferences.getString("department", "");
			minSocpeDep=mPerferences.getString("minSocpeDep", "");
			btn_allDoc.setText(department);
		}else if(Scope.equals("2")){//指定医生
			minSocpe="";
			doctorName="";
			rdo_all.setChecked(false);
			rdo_allDoc.setChecked(false);
			rdo_doc.setChecked(true);
			btn_allDoc.setVisibility(View.GONE);
			btn_doc.setVisibility(View.VISIBLE);
			doctorName=mPerferences.getString("doctorName", "");
			minSocpeDoc=mPerferences.getString("minSocpeDoc", "");
			btn_doc.setText(doctorName);
		}
		DoctorID = mPerferences.getString("DoctorID", "");
		DoctorUserID = mPerferences.getString("DoctorUserID", "");
		UserID =mPerferences.getString("UserID", "");
		UserType = mPerferences.getString("UserType", "");
		
		// If any required ID or the user type is empty, the screen closes, because registerWft
		// converts DoctorID and DoctorUserID to integers and the navigation intents pass all four
		// on.
		if (DoctorID == null || "".equals(DoctorID)
				|| DoctorUserID == null || "".equals(DoctorUserID)||UserID.equals("")||UserID==null||UserType==null||"".equals(UserType)) {
			MessShow("请重新操作");
			finish();
		}

		initClickListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor mEditor = settings.edit();
		// Dates are written under beginDate and endDate, while onCreate reads the date from the
		// Date key.
		mEditor.putString("wftName", wftName)
				.putString("beginTime", beginTime)
				.putString("endTime", endTime).putString("beginDate", beginDate)
				.putString("endDate", endDate)
				.putString("department", department)
				.putString("doctorName", doctorName).putString("Scope", Scope)
				
				.putString("minSocpeDep",minSocpeDep)//传递scoer值
				.putString("minSocpeDoc",minSocpeDoc)
				.putString("minSocpe", minSocpe)
				.putString("jianjie", jianjie).commit();
	}
	
	//注册微访谈
	 private void registerWft() {
		 
		 Log.i("Title", wftName);
		 Log.i("beginDate", beginDate);
		 Log.i("beginTime", beginTime);
		 Log.i("endDate", endDate);
		 Log.i("endTime", endTime);
		 Log.i("DoctorID", DoctorID);
		 Log.i("DoctorUserID", DoctorUserID);
		 Log.i("jianjie", jianjie);
		 Log.i("Scope", Scope);
		
		// 注册
		try {
			// Announcement text sent as PromptContent, built from the title and the start and end
			// date and time.
			String wbContent="我发起了("+wftName+")微访谈,时间:"+beginDate+" "+beginTime+"至"+endDate+" "+endTime+",欢迎参与讨论。";
			
			// The department pick counts only for scope 1 and the doctor pick only for scope 2. If
			// neither applies, minSocpe keeps its current value.
			if("1".equals(Scope)&&(minSocpeDep!=null&&!"".equals(minSocpeDep))&&!minSocpeDep.equals("0")){
				minSocpe=minSocpeDep;
			}else if("2".equals(Scope)&&(minSocpeDoc!=null&&!"".equals(minSocpeDoc))&&!minSocpeDoc.equals("0")){
				minSocpe=minSocpeDoc;
			}
			Log.i("11111", "11111");
			Log.i("minSocpe",":-----"+minSocpe+"----");
			Log.i("2222", "222");
			// Builds a body of the form {"microInterview":{...}} in which DoctorID, DoctorUserID
			// and Scope are sent as integers and State is always 1.
			JSONStringer vehicle = new JSONStringer()
					.object()
					.key("microInterview")
					.object()
					.key("Title").value(wftName)
					.key("StartTime").value(beginDate).key("StartTimePick")
					.value(beginTime).key("EndTime").value(endDate)
					.key("EndTimePick").value(endTime).key("DoctorID")
					.value(Integer.valueOf(DoctorID)).key("DoctorUserID").value(Integer.valueOf(DoctorUserID))
					.key("Content").value(jianjie).key("State")
					.value(1L).key("Scope").value(Integer.valueOf(Scope)).key("minSocpe").value(minSocpe).key("PromptContent").value(wbContent).endObject()
					.endObject();
			JSONObject res = jsonHelper.postLoading(
					getResource(R.string.SendWF_MicroInterview),
					vehicle.toString());
			Bundle bundle = new Bundle();
			// getBoolean throws JSONException if IsSuccess is missing, which sends the
			// empty-message path below.
			boolean isSuccess = res.getBoolean("IsSuccess");
			Log.i("isSuccess---", isSuccess + "");
			if (isSuccess) {

				bundle.putString("ReturnMessage", res.getString("ReturnData"));

			} else {
				bundle.putString("ReturnMessage", res.getString("ReturnMessage"));
			}
			// The Message comes from handler, so sendToTarget delivers it to handleMessage on the
			// main thread even though this method runs on a worker thread.
			Message message = handler.obtainMessage();
			message.setData(bundle);
			message.sendToTarget();

		} catch (JSONException e) {
			ErrorLog.W("WBwftCAcitvity", e);
			Bundle bundle = new Bundle();
			// An empty ReturnMessage makes the handler report failure, since only "1" counts as
			// success.
			bundle.putString("ReturnMessage", "");
			Message message = handler.obtainMessage();
			message.setData(bundle);
			message.sendToTarget();
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			// Success is only the exact string "1": an IsSuccess reply whose ReturnData is
			// anything else is still reported as a failure.
			if (msg.getData().getString("ReturnMessage").equals("1")) {
				MessShow("创建微访谈成功！");
				
				Intent intent = new Intent(WBwftCActivity.this,
						WBwftActivity.class);
				intent.putExtra("UserID", UserID);//用户Id
				intent.putExtra("DoctorUserID", DoctorUserID);//用户Id
				intent.putExtra("DoctorID", DoctorID);//医生Id
				intent.putExtra("UserType", UserType);//用户类型
				startActivity(intent);
				
				// Clears the stored draft after a successful create so the next visit starts
				// empty.
				clearSavedForm();

			} else {
				MessShow("创建微访谈失败！");
			}

		}
	};

	// 初始化布局控件
	private void initControl() {
		calendar = Calendar.getInstance();
		btn_ok = (LinearLayout) findViewById(R.id.btn_ok);
		btn_back = (Button) findViewById(R.id.btnTopBack);
		btn_allDoc = (Button) findViewById(R.id.btn_allDoc);
		btn_doc = (Button) findViewById(R.id.btn_doc);
		rdo_all = (RadioButton) findViewById(R.id.rdo_all);
		rdo_allDoc = (RadioButton) findViewById(R.id.rdo_allDoc);
		rdo_doc = (RadioButton) findViewById(R.id.rdo_doc);
		lldate = (LinearLayout) findViewById(R.id.ll_date);
		txtDate = (TextView) findViewById(R.id.txt_date);
		et_jianjie = (EditText) findViewById(R.id.et_jianjie);
		et_wftName = (EditText) findViewById(R.id.vft_name);
	}

	// 事件监听
	private void initClickListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Drops the draft before leaving; onPause still runs afterwards and writes the
				// current field values back.
				clearSavedForm();
				Intent intent = new Intent(WBwftCActivity.this, WBwftActivity.class);
				intent.putExtra("UserID", UserID);//用户Id
				intent.putExtra("DoctorUserID", DoctorUserID);//用户Id
				intent.putExtra("DoctorID", DoctorID);//医生Id
				intent.putExtra("UserType", UserType);//用户类型
				startActivity(intent);
			}
		});
		lldate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// bind captures the typed name and introduction so onPause can save them while the
				// date screen is open.
				bind();
				Intent intent = new Intent(WBwftCActivity.this,
						WBwftDateWidget.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		rdo_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				rdo_all.setChecked(true);
				Scope="0";
				minSocpe="0";//默认为0
				if (rdo_all.isChecked()) {
					rdo_allDoc.setChecked(false);
					rdo_doc.setChecked(false);
				
				}
				btn_allDoc.setVisibility(View.GONE);
				btn_doc.setVisibility(View.GONE);
				
			}
		});
		rdo_allDoc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rdo_allDoc.setChecked(true);
				Scope="1";
				
				// Switching to the department scope empties the doctor pick, so registerWft cannot
				// send a leftover doctor value.
				minSocpeDoc="";
				if (rdo_allDoc.isChecked()) {
					rdo_all.setChecked(false);
					rdo_doc.setChecked(false);
				}
				btn_allDoc.setVisibility(View.VISIBLE);
				btn_doc.setVisibility(View.GONE);
			}
		});
		rdo_doc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rdo_doc.setChecked(true);
				Scope="2";
				
				// Switching to the doctor scope empties the department pick for the same reason.
				minSocpeDep="";
				if (rdo_doc.isChecked()) {
					rdo_allDoc.setChecked(false);
					rdo_all.setChecked(false);
				}
				btn_doc.setVisibility(View.VISIBLE);
				btn_allDoc.setVisibility(View.GONE);
			}
		});

		// 选择本科室
		btn_allDoc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bind();
				Intent intent = new Intent(WBwftCActivity.this,
						WBwftDepartmentActivity.class);
				startActivity(intent);
			}
		});
		// 选择医生
		btn_doc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bind();
				Intent intent = new Intent(WBwftCActivity.this,
						WBwftDocActivity.class);
				startActivity(intent);
			}
		});

		// 提交创建访谈
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Validation and the loading dialog stay on the UI thread; only the network call
				// moves to the background thread.
				if (Validate()) {
					// 加载框
					showLoading("提示", "正在创建微访谈请稍候！");

					Thread thread = new Thread(new Runnable() {
						public void run() {
							registerWft();

						}
					});
					thread.start();
				}
			}
		});
	}

	// 验证输入
	private boolean Validate() {
		// Refreshes wftName and jianjie from the text fields, since the checks below read those
		// fields.
		bind();
		// 验证
		boolean valid = true;
		String msgString = null;
		// calendar is taken once in initControl, so curDate and curTime reflect when the screen
		// was created. Month and day are not zero-padded, for example month 3 is appended as 3,
		// which java.sql.Date.valueOf accepts.
		curDate = new StringBuilder().append(calendar.get(Calendar.YEAR))
				.append("-").append(calendar.get(Calendar.MONTH) + 1)
				.append("-").append(calendar.get(Calendar.DATE)).toString();
		curTime = new StringBuilder().append(calendar.get(Calendar.HOUR_OF_DAY))
				.append(":").append(calendar.get(Calendar.MINUTE)).toString();

		if (TextUtils.isEmpty(wftName)) {
			msgString = "微访谈名称没有填写";
		} else if (Validator.isLength(wftName, 1, 20)) {
			msgString = "微访谈名称的最长长度为20个字符！";
		} else if (TextUtils.isEmpty(txtDate.getText().toString())) {
			msgString = "微访谈时间没有填写";
		} else if (TextUtils.isEmpty(jianjie)) {
			msgString = "微访谈简介没有填写";
		} else if (Validator.isLength(jianjie, 1, 300)) {
			msgString = "微访谈简介的最长长度为300个字符！";

		} else if (java.sql.Date.valueOf(curDate).after(
				java.sql.Date.valueOf(beginDate))) {
			msgString = "开始日期必须大于当前日期!";
		} else {
			// The current-time check applies only when the start date is today. The time-order
			// and five-hour checks apply to every start date.
			if (java.sql.Date.valueOf(curDate).equals(
					java.sql.Date.valueOf(beginDate))
					&& Time.valueOf(curTime + ":00").after(
					Time.valueOf(beginTime + ":00"))) {
				msgString = "开始时间必须大于当前时间!";
			} else if (Time.valueOf(beginTime + ":00").equals(
					Time.valueOf(endTime + ":00"))) {
				msgString = "结束时间必须大于开始时间!";
			} else if (Time.valueOf(beginTime + ":00").after(
					Time.valueOf(endTime + ":00"))) {
				msgString = "结束时间必须大于开始时间!";
			} else {
				// Both parses use beginDate, so only the time-of-day difference matters and
				// endDate plays no part.
				if (beginTime != null && !"".equals(beginTime) && endTime != null && !"".equals(endTime)) {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			    	Date bt = null;
			    	Date et = null;
					try {
						bt = df.parse(beginDate + " " + beginTime
								+ ":00");
						et = df.parse(beginDate + " " + endTime
								+ ":00");
					} catch (ParseException e) {
						e.printStackTrace();
					}
			    	// Integer division truncates to whole hours. For example, 09:00 to 15:30 is
			    	// 6.5 h, which becomes 6 and is rejected, while 09:00 to 14:59 is 5 h 59 m,
			    	// which becomes 5 and passes.
			    	long cha=(et.getTime()-bt.getTime())/(1000*60*60);
			    	if (cha>5) {
			    		msgString = "微访谈时间段只能是5小时内";
			        }
				}

			}
		}
		if (msgString != null) {
			MessShow(msgString);
		}
		// valid never changes, so the result is false exactly when a message was shown.
		return msgString != null ? false : valid;
	}

	private void bind() {
		wftName = et_wftName.getText().toString().trim();
		// Department and doctor names are read from the button labels, where onCreate puts the
		// restored picks.
		department = btn_allDoc.getText().toString();
		doctorName = btn_doc.getText().toString();
		jianjie = et_jianjie.getText().toString().trim();

	}

	// 清除Perference store
	private void clearSavedForm() {
		// clear() removes every key in the default preferences, including DoctorID, DoctorUserID,
		// UserID and UserType, which onCreate requires on the next visit. The field resets keep
		// the values onPause writes back: name and introduction empty, Scope "0".
		mPerferences.edit().clear().commit();
		wftName = "";
		Scope="0";
		jianjie = "";
	}

}
