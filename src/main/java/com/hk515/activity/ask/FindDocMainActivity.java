/*
 * Doctor search form that shows the chosen department and city, opens the pickers for them, and
 * starts a doctor list with the search terms. Department and city are kept in the
 * "hk_question_doc" preferences. getDate reads them on creation and again in onRestart, so values
 * that a picker saved before finishing appear when this screen returns. HospitalType from the
 * launching intent is forwarded to both pickers and selects which list activity opens.
 */
package com.hk515.activity.ask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

/**
 * 找医生
 */
public class FindDocMainActivity extends BaseActivity {
	private int HospitalType = 0;
	private String DocName;
	private String CityName;
	private String CityID;
	private String DepartmentName;
	private long DepartmentID;
	private Button btn_ok;
	private View rl_department, rl_city;
	private TextView txt_choice_department, txt_choice_city;
	private EditText et_doc;
	private SharedPreferences mPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_doc_main);
		initControll();
		initClick();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A picker saves its choice and finishes, which restarts this activity, so the labels are
		// refreshed here.
		getDate();
	}

	private void initControll() {
		HospitalType = getIntent().getIntExtra("HospitalType", 0);
		setText(R.id.topMenuTitle, "找医生");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		rl_department = findViewById(R.id.rl_department);
		rl_city = findViewById(R.id.rl_city);
		txt_choice_department = (TextView) findViewById(R.id.txt_choice_department);
		txt_choice_city = (TextView) findViewById(R.id.txt_choice_city);
		et_doc = (EditText) findViewById(R.id.et_doc);
		// Must follow the findViewById calls because getDate writes into the two text views.
		getDate();
	}

	private void initClick() {
		rl_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindDocMainActivity.this,
						FindCityActivity.class);
				intent.putExtra("HospitalType", HospitalType);
				startActivity(intent);
			}
		});
		rl_department.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No DepartmentsFlags extra is sent, so the picker uses its flag-0 source, which
				// shares "hk_question_doc" with getDate and uses HospitalType to set IsPay.
				Intent intent = new Intent(FindDocMainActivity.this,
						FindDepartmentsActivity.class);
				intent.putExtra("HospitalType", HospitalType);
				startActivity(intent);
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DocName = et_doc.getText().toString().trim();
				Intent intent;
				// HospitalType 1 opens FreeDocListActivity and any other value opens
				// OrderListActivity; both receive the same four extras.
				if (HospitalType != 1) {
					intent = new Intent(FindDocMainActivity.this,
							OrderListActivity.class);
					intent.putExtra("DocName", DocName);
					intent.putExtra("CityID", CityID);
					intent.putExtra("DepartmentsID", DepartmentID);
					intent.putExtra("ActivityType", 2);
					startActivity(intent);
				} else {
					intent = new Intent(FindDocMainActivity.this,
							FreeDocListActivity.class);
					intent.putExtra("DocName", DocName);
					intent.putExtra("CityID", CityID);
					intent.putExtra("DepartmentsID", DepartmentID);
					intent.putExtra("ActivityType", 2);
					startActivity(intent);

				}
			}
		});
	}

	/**
	 * An empty or "null" department shows 不限 and resets the ID to 0; a missing city likewise shows
	 * 不限 and sets CityID to "0".
	 */
	private void getDate() {
		mPreference = getSharedPreferences("hk_question_doc",
				Context.MODE_PRIVATE);
		DepartmentName = mPreference.getString("DepartmentName", "");
		DepartmentID = mPreference.getLong("DepartmentID", 0);
		CityName = mPreference.getString("CityName", "");
		CityID = mPreference.getString("CityID", "");
		if (DepartmentName == null || "".equals(DepartmentName)
				|| "null".equals(DepartmentName)) {
			DepartmentName = "不限";
			txt_choice_department.setText(DepartmentName);
			DepartmentID = 0;
		} else {
			txt_choice_department.setText(DepartmentName);
		}
		if (CityName == null || "".equals(CityName) || "null".equals(CityName)) {
			CityName = "不限";
			txt_choice_city.setText(CityName);
			CityID = "0";
		} else {
			txt_choice_city.setText(CityName);
		}
	}
}
