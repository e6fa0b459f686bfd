/*
 * Lets the user search for hospitals by name within the saved city and opens SearchHospitalAct.
 * getData reads the city from the shared "hk_yy_search" preferences, shows 不限 with ID "0" when it
 * is unset, and runs again on restart and state restore so a city picked in FindCityActivity is
 * shown on return. The soft keyboard is hidden on every pause.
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

/**
 * 找医院
 *
 */
public class FindHospitalAct extends BaseActivity {
	private View rl_city,ll_sv;
	private TextView txt_choice_city;
	/**
	 * The field is named et_doc because the layout is shared with FindDoctorsAct; here it holds
	 * the hospital name and keeps the layout's own label and hint.
	 */
	private EditText et_doc;
	private Button btn_ok;
	private SharedPreferences mPreference;
	private String CityName, CityID;
	private String HospitalName;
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
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
		getData();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// ll_sv only supplies a window token for hiding the keyboard; any view attached to this
		// window would do.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(ll_sv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
	}
	
	private void initControll() {
		initBottomPao();
		btn_ok = (Button) findViewById(R.id.btn_ok);
		rl_city = findViewById(R.id.rl_city);
		ll_sv = findViewById(R.id.ll_sv);
		txt_choice_city = (TextView) findViewById(R.id.txt_choice_city);
		et_doc = (EditText) findViewById(R.id.et_doc);
		getData();
	}

	/**
	 * 读取已保存的城市
	 */
	private void getData() {
		mPreference = this.getSharedPreferences("hk_yy_search", Context.MODE_PRIVATE);
		CityName = mPreference.getString("CityName", "");
		CityID = mPreference.getString("CityID", "");
		// A stored "null" text or an empty name both fall back to 不限 and city ID "0".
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
				Intent it_home = new Intent(FindHospitalAct.this, FindCityActivity.class);
				it_home.putExtra("CityFlags", 2);
				startActivity(it_home);
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed. An empty name is still passed on, so the search
				// relies on the city alone.
				HospitalName = et_doc.getText().toString().trim();
				Intent it_home = new Intent(FindHospitalAct.this, SearchHospitalAct.class);
				it_home.putExtra("HospitalName", HospitalName);
				it_home.putExtra("CityID", CityID);
				startActivity(it_home);
			}
		});
	}
}
