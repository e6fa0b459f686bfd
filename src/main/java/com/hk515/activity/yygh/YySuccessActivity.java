/*
 * Shows a booked appointment and lets the user cancel it. fieldBind fetches the details for the
 * "id" extra, fills the labels, and stores TreatmentCode and seeDoctime. The cancel button asks
 * for confirmation, sends those two values to the server and shows the server's ReturnMessage.
 */
package com.hk515.activity.yygh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/** 预约成功 */
public class YySuccessActivity extends BaseActivity {
	private Button btnth;
	private Button btnyygh;
	private String TreatmentCode;
	private String seeDoctime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yysuccess);
		btnth = (Button) findViewById(R.id.btn_th);
		setText(R.id.topMenuTitle, "预约详情");
		setClickBackListener(R.id.btnTopBack);
		setClickGoTo(R.id.btnOk, YyghRecordActivity.class);
		// fieldBind runs synchronously here, so the detail request has finished before the cancel
		// listener is attached.
		fieldBind();
		btnth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(YySuccessActivity.this).setTitle("提示").setMessage("确认要退号吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//调用URL
						HKRestClient client_th = new HKRestClient();
						try {
							// Only the time is URL-encoded; the treatment code is appended
							// unchanged. This request runs inside the dialog's click handler, on
							// the UI thread.
							String back = client_th.getString("YyghService/UpdateYY_PBDetailAndYY_PBUseTreatCode?SeeDocTime=" +URLEncoder.encode(seeDoctime)+"&treatCode="+TreatmentCode);
							// The reply is a quoted, escaped JSON string; removing the backslashes
							// and the outer quote characters makes it parseable.
							back = back.replaceAll("\\\\","");
							back = back.substring(1, back.length() - 1);
							JSONObject jad = new JSONObject(back);
							String yymeg_th = jad.getString("ReturnMessage");
							MessShow(yymeg_th, 2);
							// Only this exact message closes the screen, and any other text is
							// just shown. Any exception is logged and reported, and the dialog still closes.
							if (yymeg_th.equals("退号成功!")) {
								finish();
							    }
						} catch (Exception e) {
							ErrorLog.W("YyghRecordViewActivity", e);
							MessShow("退号失败,请稍后重试！", 2);
						}						
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();// 让弹出窗体消失
					}
				}).show();
							
			}
		});
	}

	public void fieldBind() {
		Intent intent = getIntent();
		initBottomHomeButtonClickListener();
		// 调用URL
		HKRestClient client_sucess = new HKRestClient();
		try {
			String yyid = intent.getStringExtra("id");
			String detailu = client_sucess.getString("YyghService/GetJT_TreatmentDetail?id="+ yyid);
			// The detail reply is parsed directly, unlike the cancel reply, which is unwrapped
			// first.
			JSONObject jaddys = new JSONObject(detailu);// 把返回的数据变成json对象
			JSONObject returnData = jaddys.getJSONObject("ReturnData");
			TreatmentCode = returnData.getString("TreatmentCode");
			String Date = returnData.getString("SeeDoctorTime");
			setText(R.id.labDate, Date);
			seeDoctime = returnData.getString("SeeDoctorTime");
			String hospitalName = returnData.getString("HospitalName");
			setText(R.id.labHospitalName, hospitalName);
			String ksName = returnData.getString("KsName");
			setText(R.id.labKsName, ksName);
			String docName = returnData.getString("DoctorName");
			setText(R.id.labDoctorName, docName);
			String userName = returnData.getString("UserName");
			setText(R.id.userName, userName);
			setText(R.id.labSuccess, "预约成功,谢谢您的使用！");
		} catch (IOException e) {
			e.printStackTrace();
			btnth.setEnabled(false);
			MessShow("加载预约详情失败,请稍后重试！", 2);
		} catch (JSONException e) {
			ErrorLog.W("YySuccessActivity", e);
		}
	}

}
