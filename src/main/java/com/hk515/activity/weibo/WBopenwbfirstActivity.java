/*
 * First step of subscribing to a doctor's paid private service. It shows the doctor's name and
 * price taken from the launching Intent and lets the user read the service terms in a dialog. Only
 * when the agreement box is ticked does it forward those values, with a service type, to
 * ChoicePayActivity.
 */
package com.hk515.activity.weibo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.ChoicePayActivity;

public class WBopenwbfirstActivity extends BaseActivity{

	private Button btn_pay;//下一步
	private TextView txtprice,txttiaokuan,txtbiaoti;//价格
	private CheckBox chksure;//同意会员条款
	private String price;
	private String doctname;
	private String DoctorUserID;
	private String DoctordetalID;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_fk_first);
		setnotsee(R.id.btnTopSX);
		setText(R.id.topMenuTitle, "开通私人医生服务");
		setClickBackListener(R.id.btnTopBack);
		
		// The payment step (ChoicePayActivity, private doctor service) reads the doctor's user id
		// as "DocUserID". A missing extra is concatenated into the labels as the text "null".
		Intent intent=getIntent();
		doctname=intent.getStringExtra("Doctorname");
		price=intent.getStringExtra("DoctorUnitPrice");
		DoctorUserID=intent.getStringExtra("DoctorUserID");
		DoctordetalID=intent.getStringExtra("DoctordetalID");
		
		setText(R.id.txt_biaoti, "您正在申请"+doctname+"为私人医生：");
		setText(R.id.txt_ye, price+"元");
		btn_pay=(Button)findViewById(R.id.btn_qfkuan);
		chksure=(CheckBox)findViewById(R.id.chkforgetMe);
		txtbiaoti=(TextView)findViewById(R.id.txt_fwtk);
		btn_pay.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// When the checkbox is not ticked the click only shows a reminder, and nothing is
				// forwarded.
				if(chksure.isChecked())
				{
					Intent intentwb=new Intent(WBopenwbfirstActivity.this,ChoicePayActivity.class);
					intentwb.putExtra("DoctorUnitPrice", price);
					intentwb.putExtra("Doctorname", doctname);
					intentwb.putExtra("DocUserID", DoctorUserID);
					// ServiceType is put as an int extra, so the receiving side has to read it
					// with getIntExtra, not getStringExtra.
					intentwb.putExtra("ServiceType", 1);
					intentwb.putExtra("DoctordetalID", DoctordetalID);
					startActivity(intentwb);
				}
				else
				{
					MessShow("请确认是否接受服务条款。");
				}
			}
		});
		// Tapping the terms label, held in txtbiaoti, shows the ys_fwtk string resource in a
		// dialog whose single button just closes it.
		txtbiaoti.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(WBopenwbfirstActivity.this);
				builder.setTitle("私人医生付费用户服务条款");
				builder.setIcon(0);
				builder.setMessage(R.string.ys_fwtk);
				 
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}
}
