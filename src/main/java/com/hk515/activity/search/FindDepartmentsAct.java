/*
 * Shows the city and department last picked for a department search and forwards them to
 * SearchDepartmentsAct. getData reads both choices from the "hk_yy_search" preferences and writes
 * them into the two labels. When a name is blank or the text "null", it shows 不限 and uses ID 0
 * instead. getData runs on creation and again on restart and state restore, so values written to
 * those preferences while another screen was on top show up on return. The two rows open the city
 * and department pickers, and the OK button sends the current IDs.
 */
package com.hk515.activity.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.FindCityActivity;
import com.hk515.activity.askdoctor.FindDepartmentsActivity;

/**
 * 找科室
 *
 */
public class FindDepartmentsAct extends BaseActivity {
	private View rl_city, rl_department;
	private TextView txt_choice_city, txt_choice_department;
	private Button btn_ok;
	private SharedPreferences mPreference;
	/**
	 * The city ID is kept as text and the department ID as a long; "0" and 0L are the values used
	 * when nothing is chosen.
	 */
	private String CityName, CityID, DepartmentName;
	private long DepartmentID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_findks);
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
	
	private void initControll() {
		initBottomPao();
		btn_ok = (Button) findViewById(R.id.btn_ok);
		rl_department = findViewById(R.id.rl_department);
		rl_city = findViewById(R.id.rl_city);
		txt_choice_department = (TextView) findViewById(R.id.txt_choice_department);
		txt_choice_city = (TextView) findViewById(R.id.txt_choice_city);
		// All views must be bound before this call, because getData writes straight into the two
		// labels.
		getData();
	}

	/**
	 * 读取已保存的城市和科室
	 */
	private void getData() {
		// The same preference file is read by FindDoctorsAct and FindHospitalAct, so a city chosen
		// on one tab also shows on the others.
		mPreference = this.getSharedPreferences("hk_yy_search",Context.MODE_PRIVATE );
		DepartmentName = mPreference.getString("DepartmentName", "");
		DepartmentID = mPreference.getLong("DepartmentID", 0L);
		CityName = mPreference.getString("CityName", "");
		CityID = mPreference.getString("CityID", "");
		// The literal text "null" counts as unset as well. For example, a stored name of "null"
		// shows 不限 and sends department 0.
		if (DepartmentName == null ||"".equals(DepartmentName)|| "null".equals(DepartmentName)) {
			DepartmentName = "不限";
			txt_choice_department.setText(DepartmentName);
			// The stored ID is dropped whenever the name is unset, so an ID is never sent without
			// a matching name on screen.
			DepartmentID = 0L;
		}else {
			txt_choice_department.setText(DepartmentName);
		}
		if (CityName == null ||"".equals(CityName)|| "null".equals(CityName)) {
			CityName = "不限";
			txt_choice_city.setText(CityName);
			CityID = "0";
		}else {
			txt_choice_city.setText(CityName);
		}
	}

	private void initClick() {
		// Pickers are started with startActivity, not for a result, so a new choice reaches this
		// screen only through the getData call in onRestart.
		rl_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it_home = new Intent(FindDepartmentsAct.this, FindCityActivity.class);
				it_home.putExtra("CityFlags", 2);
				startActivity(it_home);
			}
		});

		rl_department.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it_Construction = new Intent(FindDepartmentsAct.this, FindDepartmentsActivity.class);
				it_Construction.putExtra("DepartmentsFlags", 2);
				startActivity(it_Construction);
			}
		});


		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it_home = new Intent(FindDepartmentsAct.this, SearchDepartmentsAct.class);
				it_home.putExtra("CityID", CityID);
				// The extra key is "DepartmentsID" and its value is a long, so the receiver must
				// read it under that exact key as a long.
				it_home.putExtra("DepartmentsID", DepartmentID);
				startActivity(it_home);
			}
		});
		
	}
}
