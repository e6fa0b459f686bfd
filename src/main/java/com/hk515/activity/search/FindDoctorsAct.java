/*
 * Lets the user search for doctors by name within the saved city and opens BespeakDoctorActivity
 * with the results request. getData reads the city from the shared "hk_yy_search" preferences,
 * shows 不限 with ID "0" when it is unset, and reruns on restart and state restore to pick up a city
 * chosen elsewhere. The screen reuses the hospital search layout and relabels its text field for
 * doctor names. The keyboard is hidden whenever the screen pauses.
 */
package com.hk515.activity.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.FindCityActivity;
import com.hk515.activity.registration.BespeakDoctorActivity;

/**
 * 找医生
 *
 */
public class FindDoctorsAct extends BaseActivity {
	private View rl_city,ll_sv;
	private TextView txt_choice_city,txt_doc;
	private EditText et_doc;
	private Button btn_ok;
	private SharedPreferences mPreference;
	private String CityName, CityID;
	private String DocName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_findyy);
		initControll();
		initClick();
	}
	@Override
    protected void onRestart() {
	    super.onRestart();
		getData();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hiding the keyboard here keeps it from staying open over the next screen or another tab.
		// The token of ll_sv is used, so that view must already be bound, which initControll does
		// during onCreate.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(ll_sv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
		getData();
    }
	
	private void initControll() {
		initBottomPao();
		btn_ok = (Button) findViewById(R.id.btn_ok);
		rl_city = findViewById(R.id.rl_city);
		ll_sv = findViewById(R.id.ll_sv);
		txt_choice_city = (TextView) findViewById(R.id.txt_choice_city);
		txt_doc = (TextView) findViewById(R.id.txt_doc);
		et_doc = (EditText) findViewById(R.id.et_doc);
		// new_findyy is the hospital search layout, so the label and hint are overwritten here to
		// turn its name field into a doctor-name field.
		txt_doc.setText("医生姓名");
		et_doc.setHint("请输入医生姓名");
		getData();
	}

	/**
	 * 读取已保存的城市
	 */
	private void getData() {
		mPreference = this.getSharedPreferences("hk_yy_search",Context.MODE_PRIVATE );
		CityName = mPreference.getString("CityName", "");
		CityID = mPreference.getString("CityID", "");
		// A blank value or the text "null" both mean no city, so "0" is sent as the city ID.
		if (CityName == null ||"".equals(CityName)|| "null".equals(CityName)) {
			CityName = "不限";
			txt_choice_city.setText(CityName);
			CityID = "0";
		}else {
			txt_choice_city.setText(CityName);
		}
	}
	
	private void initClick() {
		rl_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it_home = new Intent(FindDoctorsAct.this, FindCityActivity.class);
				it_home.putExtra("CityFlags", 2);
				startActivity(it_home);
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed, and an empty name is still sent; nothing blocks a search
				// with no name.
				DocName = et_doc.getText().toString().trim();
				Intent it_home = new Intent(FindDoctorsAct.this, BespeakDoctorActivity.class);
				it_home.putExtra("doctorName", DocName);
				it_home.putExtra("CityID", CityID);
				// isSearch marks this launch as coming from the search screen, as opposed to other
				// ways BespeakDoctorActivity may be opened.
				it_home.putExtra("isSearch", true);
				startActivity(it_home);
			}
		});
	}
}
