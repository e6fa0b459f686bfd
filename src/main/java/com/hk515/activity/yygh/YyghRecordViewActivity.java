/*
 * Shows one appointment's details and lets the user cancel it. onCreate reads the Id and status
 * extras, fetches the detail on the calling thread, fills the text views and keeps TreatmentCode
 * and SeeDoctorTime for the cancel request. The cancel button stays visible only for status "0".
 * After the user confirms, the dialog sends the encoded time and treatment code; on the success
 * message it reopens the record list and finishes this screen.
 */
package com.hk515.activity.yygh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.http.HKRestClient;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

//预约记录详细
public class YyghRecordViewActivity extends BaseActivity {
    /**
     * Comes from the list screen; only "0" keeps the cancel button visible.
     */
    String status;

    /**
     * Starts as the current time's string and is replaced by the server's SeeDoctorTime when the
     * detail loads; the cancel request sends it.
     */
    String seeDoctime;

    /**
     * Stays null if loading fails or ReturnData is empty, and is sent as is in the cancel URL.
     */
    String TreatmentCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yyrecordview);
        setText(R.id.topMenuTitle, "预约记录详细");
        setClickBackListener(R.id.btnTopBack);
        initBottomHomeButtonClickListener();

        Intent intent = getIntent();
        String Id = intent.getStringExtra("Id");
        status = intent.getStringExtra("status");


        Calendar timenow = Calendar.getInstance(Locale.CHINA);
        seeDoctime = timenow.getTime().toString();
        final HKRestClient hr = new HKRestClient();
        try {
            String data = hr.getString("YyghService/GetJT_TreatmentDetail?id=" + Id);
            JSONObject jObject = new JSONObject(data);
            JSONObject tmpObj = jObject.getJSONObject("ReturnData");
            // An empty ReturnData object leaves every view with its layout text.
            if (tmpObj.length() > 0) {
                TreatmentCode = tmpObj.getString("TreatmentCode");
                TextView tvdoctor = (TextView) findViewById(R.id.yyviewDoctorName);
                tvdoctor.setText(tmpObj.getString("DoctorName"));
                TextView tvHospital = (TextView) findViewById(R.id.yyviewHospitalName);
                tvHospital.setText(tmpObj.getString("HospitalName"));
                TextView tvks = (TextView) findViewById(R.id.yyviewKsName);
                tvks.setText(tmpObj.getString("KsName"));
                seeDoctime = tmpObj.getString("SeeDoctorTime");
                TextView tvsee = (TextView) findViewById(R.id.yyviewSeeDoctorTime);
                tvsee.setText(seeDoctime);
                TextView tvstate = (TextView) findViewById(R.id.yyviewState);
                tvstate.setText(tmpObj.getString("State"));
                TextView tvuser = (TextView) findViewById(R.id.yyviewUserName);
                tvuser.setText(tmpObj.getString("UserName"));
            }
        } catch (Exception e) {
            // Any failure here, network or parse, only shows a message; the button setup below
            // still runs.
            ErrorLog.W("YyghRecordViewActivity", e);
            MessShow("加载预约详情失败,请稍后重试！", 2);
        }
        //退号必须是没有就诊的才可以操作
        Button btntuihao = (Button) findViewById(R.id.btnTuihao);
        if (!status.equals("0")) {
            btntuihao.setVisibility(View.GONE);
        }
        btntuihao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                new AlertDialog.Builder(getCurrentActivity()).setTitle("提示").setMessage("确认要退号吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The reply is JSON wrapped in a quoted string. Removing
                                    // backslashes, then the first and last characters, turns
                                    // "{\"ReturnMessage\":\"x\"}" into {"ReturnMessage":"x"}.
                                    String data = hr.getString("YyghService/UpdateYY_PBDetailAndYY_PBUseTreatCode?SeeDocTime=" + URLEncoder.encode(seeDoctime) + "&treatCode=" + TreatmentCode).replaceAll("\\\\", "");
                                    data = data.substring(1, data.length() - 1);
                                    JSONObject jObject = new JSONObject(data);
                                    String ReturnMessage = jObject.getString("ReturnMessage");
                                    MessShow(ReturnMessage, 2);
                                    // Success is recognised only by this exact text. The list is
                                    // started fresh and this screen finished, so Back does not
                                    // return to the cancelled record.
                                    if (ReturnMessage.equals("退号成功!")) {
                                        Intent intent = new Intent(YyghRecordViewActivity.this, YyghRecordActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } catch (Exception e) {
                                    ErrorLog.W("YyghRecordViewActivity", e);
                                    MessShow("退号失败,请稍后重试！", 2);
                                }
                                // Reached after both success and failure, so the dialog always
                                // closes.
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

            }
        });

    }
}
