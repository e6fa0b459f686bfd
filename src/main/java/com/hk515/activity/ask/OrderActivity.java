/*
 * Shows an order screen for one doctor and gates the move to payment on accepting a service
 * agreement. initControll reads every doctor detail from the launching Intent into fields and
 * fills the views. initClick then wires the row taps and the confirm button, which read those same
 * fields, so the two must run in that order. On confirm, the details go unchanged to
 * ChoicePayActivity and this screen closes; tapping the doctor row opens DoccenterAct instead.
 */
package com.hk515.activity.ask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.yygh.DoccenterAct;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OrderActivity extends BaseActivity {
    
    private String DocUserID;
    /**
     * This value and NewServicePrice are never displayed here; they are only carried from the
     * incoming Intent to the payment screen.
     */
    private boolean isServicePriceHasChanged; 
    private String NewServicePrice;
    private String picPath;
    private String docName;
    private String title;
    private String HospitalAndDepartment;
    private String grade;
    private String serviceMoney;
    /**
     * This defaults to 0 when the extra is absent, which the count text below shows as fully
     * booked.
     */
    private int servicePerson;
    private String hobby;
    
    
	private TextView txt_name;
	private TextView txt_zc;
	private TextView txt_hospital;
	private TextView txt_score;
	private TextView txt_money;
	private TextView txt_count;
	private TextView txt_hobby;
	private ImageView img_doc;
	private CheckBox cb_accept_agreement;
	private View rl_base;
	private View rl_accept_agreement;
	private View rl_agreement_detail;
	
	private Button btn_ok;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);
        // initControll must run first: the views and DocUserID that the listeners use are assigned
        // there, and with the order reversed setOnClickListener would be called on null views.
        initControll();
        initClick();
    }
    
    private void initControll() {
        setText(R.id.topMenuTitle, "订购");
        setGone(R.id.btnTopMore);
        setClickBackListener(R.id.btn_back);
        
        Intent intent = getIntent();
        DocUserID = intent.getStringExtra("DocUserID");
        isServicePriceHasChanged = intent.getBooleanExtra("isServicePriceHasChanged", false);
        NewServicePrice = intent.getStringExtra("NewServicePrice");
        picPath = intent.getStringExtra("picPath");
        docName = intent.getStringExtra("docName");
        title = intent.getStringExtra("title");
        HospitalAndDepartment = intent.getStringExtra("HospitalAndDepartment");
        grade = intent.getStringExtra("grade");
        serviceMoney = intent.getStringExtra("serviceMoney");
        servicePerson = intent.getIntExtra("servicePerson", 0);
        hobby = intent.getStringExtra("hobby");
		
		txt_name = (TextView)findViewById(R.id.txt_name);
		txt_zc = (TextView)findViewById(R.id.txt_zc);
		txt_hospital = (TextView)findViewById(R.id.txt_hospital);
		txt_score = (TextView)findViewById(R.id.txt_score);
		txt_money = (TextView)findViewById(R.id.txt_money);
		txt_count = (TextView)findViewById(R.id.txt_count);
		txt_hobby = (TextView)findViewById(R.id.txt_hobby);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		img_doc = (ImageView)findViewById(R.id.img_doc);
		cb_accept_agreement = (CheckBox)findViewById(R.id.cb_accept_agreement);
		rl_base = findViewById(R.id.rl_base);
		rl_accept_agreement = findViewById(R.id.rl_accept_agreement);
		rl_agreement_detail = findViewById(R.id.rl_agreement_detail);
		
		// A missing or empty value leaves the layout's own text in place. Trimming happens only
		// after the check, so a whitespace-only name passes and ends up as empty text.
		if(docName!=null && !"".equals(docName)){
			txt_name.setText(docName.trim());
		}
		
		if(title!=null && !"".equals(title)){
			txt_zc.setText(title.trim());
		}
		if(HospitalAndDepartment!=null && !"".equals(HospitalAndDepartment)){
			txt_hospital.setText(HospitalAndDepartment.trim());
		}
		
		// The literal string "null" is also rejected, so a textual null never shows up as a
		// specialty.
		if(hobby!=null && !"".equals(hobby) && !"null".equals(hobby)){
			txt_hobby.setText("擅长疾病："+hobby.trim());
		}
		
		// A missing fee still shows a price line, with 0 as the amount.
		if(serviceMoney!=null && !"".equals(serviceMoney)){
			txt_money.setText("服务费：￥"+serviceMoney.trim()+"/月");
		}else{
			txt_money.setText("服务费：￥0/月");
		}
		
		// Missing, "null", "0" and "0.0" all fall back to a shown 8.0 score: "0.0" gives "8.0分"
		// and "9.5" gives "9.5分". Because trimming comes after the comparisons, " 0 " passes and
		// shows "0分".
		if(grade!=null && !"".equals(grade) && !"null".equals(grade) && !"0".equals(grade) && !"0.0".equals(grade)){
			txt_score.setText(grade.trim()+"分");
		}else{
			txt_score.setText("8.0分");
		}
		
		// The remaining count maps to three buckets: 7 gives the "5 or more" text, 3 gives "under
		// 5", and 0 or any negative gives fully booked. The last test is always true once reached.
		if(servicePerson >= 5){
			txt_count.setText("本月剩余服务人数：5人以上");
		}else if(servicePerson < 5 && servicePerson > 0){
			txt_count.setText("本月剩余服务人数：5人以下");
		}else if(servicePerson <= 0){
			txt_count.setText("本月剩余服务人数：已订满");
		}
		
		// A non-empty path is turned into a full URL by GetPucUrl before loading; otherwise the
		// bundled default picture is used.
		if(picPath!=null && !picPath.equals("")){
			String imgPath = GetPucUrl(picPath);
			ImageLoader.getInstance().displayImage(imgPath, img_doc, getOptionsdoctor());
		}else{
			img_doc.setImageResource(R.drawable.defaultt);
		}
    }
    
    private void initClick(){
    	rl_base.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The doctor id is passed under the key "UserID", not "DocUserID".
				Intent intent =new Intent(OrderActivity.this, DoccenterAct.class);
				intent.putExtra("UserID", DocUserID);
				startActivity(intent);
			}
		});
    	
    	rl_accept_agreement.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Tapping anywhere on the row toggles the same checkbox that btn_ok checks, as
				// tapping the box itself would.
				if(cb_accept_agreement.isChecked()){
					cb_accept_agreement.setChecked(false);
				}else{
					cb_accept_agreement.setChecked(true);
				}
			}
		});
    	
    	rl_agreement_detail.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(OrderActivity.this, ReadAgreementActivity.class);
				startActivity(intent);
			}
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Every shown field is forwarded except hobby. finish() drops this screen from the
				// back stack, so going back from payment does not land here.
				if(cb_accept_agreement.isChecked()){
					Intent intent = new Intent(OrderActivity.this, ChoicePayActivity.class);
					intent.putExtra("DocUserID", DocUserID);
					intent.putExtra("serviceMoney", serviceMoney);
					intent.putExtra("isServicePriceHasChanged", isServicePriceHasChanged);
					intent.putExtra("NewServicePrice", NewServicePrice);
					intent.putExtra("docName", docName);
					intent.putExtra("picPath", picPath);
					intent.putExtra("title", title);
					intent.putExtra("HospitalAndDepartment", HospitalAndDepartment);
					intent.putExtra("grade", grade);
					intent.putExtra("servicePerson", servicePerson);
					startActivity(intent);
					finish();
				}else{
					MessShow("请您先接受服务协议，再进行付款！");
				}
			}
		});
    }
}
