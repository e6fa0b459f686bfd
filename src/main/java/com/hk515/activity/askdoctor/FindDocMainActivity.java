/*
 * Search form for doctors: the user picks a department and a city on separate screens, optionally
 * types a name, and opens a result list. The choices travel through the "ask_find_doc" preferences
 * file: FindDepartmentsActivity writes the department there, and getData reads department and city
 * back on onRestart or onRestoreInstanceState. When nothing usable is stored, it shows "不限" with
 * id 0. Leaving through the back key or back button sets isClear, so onDestroy wipes the file and
 * the next search starts unset. HospitalType 1 opens FreeDocListActivity; any other value opens
 * OrderListActivity.
 */
package com.hk515.activity.askdoctor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

public class FindDocMainActivity extends BaseActivity {
	private EditText et_doc;
	private View rl_department, rl_city;
	private Button btn_ok, btn_back;
	private SharedPreferences mPreference;
	private long DepartmentID;
	private String DepartmentName, CityName, CityID, DocName;
	private TextView txt_choice_department, txt_choice_city;
	private int HospitalType=0;
	/**
	 * Set only on the two back paths, so a destroy for any other reason keeps the stored choices.
	 */
	private boolean isClear = false;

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
		// Runs when the user returns from the picker screens, so a choice saved before they
		// finished is shown here.
		getData();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isClear) {
			// 获取SharedPreferences对象
			SharedPreferences mPreference = getSharedPreferences(
					"ask_find_doc", Context.MODE_PRIVATE);
			mPreference.edit()
							.clear()
							.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isClear = true;
			finish();
			// The key is handled here instead of by super, so the clearing flag is set before
			// finish.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initControll() {
		HospitalType = getIntent().getIntExtra("HospitalType", 0);

		setText(R.id.topMenuTitle, "找医生");
		setGone(R.id.btnTopMore);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_back = (Button) findViewById(R.id.btn_back);
		rl_department = findViewById(R.id.rl_department);
		rl_city = findViewById(R.id.rl_city);
		txt_choice_department = (TextView) findViewById(R.id.txt_choice_department);
		txt_choice_city = (TextView) findViewById(R.id.txt_choice_city);
		et_doc = (EditText) findViewById(R.id.et_doc);

		// 默认查询不限值
		voidValue();
	}

	private void initClick() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isClear = true;
				FindDocMainActivity.this.finish();
			}
		});

		rl_city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(FindDocMainActivity.this,
						FindCityActivity.class);
				mIntent.putExtra("HospitalType", HospitalType);
				startActivity(mIntent);
			}
		});

		rl_department.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(FindDocMainActivity.this,
						FindDepartmentsActivity.class);
				mIntent.putExtra("HospitalType", HospitalType);
				startActivity(mIntent);
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DocName = et_doc.getText().toString().trim();
				// Both branches pass the same extras; CityID goes as a String and DepartmentsID as
				// a long.
				if (HospitalType != 1) {
					Intent mIntent = new Intent(FindDocMainActivity.this,
							OrderListActivity.class);// 收费医生
					mIntent.putExtra("DocName", DocName);
					mIntent.putExtra("CityID", CityID);
					mIntent.putExtra("DepartmentsID", DepartmentID);
					mIntent.putExtra("ActivityType", 2);
					startActivity(mIntent);
				} else {
					Intent mIntent = new Intent(FindDocMainActivity.this,
							FreeDocListActivity.class);// 免费医生
					mIntent.putExtra("DocName", DocName);
					mIntent.putExtra("CityID", CityID);
					mIntent.putExtra("DepartmentsID", DepartmentID);
					mIntent.putExtra("ActivityType", 2);
					startActivity(mIntent);
				}
			}
		});
	}

	// 默认查询不限值
	private void voidValue() {
		// The "不限" entries with id 0 and "0" mean no filter; this only resets the fields and the
		// labels, not the stored preferences.
		DepartmentName = "不限";
		txt_choice_department.setText(DepartmentName);
		DepartmentID = 0;

		CityName = "不限";
		txt_choice_city.setText(CityName);
		CityID = "0";
	}

	private void getData() {
		// 获取SharedPreferences对象
		mPreference = getSharedPreferences("ask_find_doc", Context.MODE_PRIVATE);
		DepartmentName = mPreference.getString("DepartmentName", "");
		DepartmentID = mPreference.getLong("DepartmentID", 0L);

		CityName = mPreference.getString("CityName", "");
		// The city id is stored and read as a string, matching the "0" default used when no city
		// is set.
		CityID = mPreference.getString("CityID", "");

		// Uses the same null, empty and "null" test as the confirm button in
		// FindDepartmentsActivity. If the name is unusable, the id is reset to 0 even when a
		// nonzero id is stored.
		if (DepartmentName != null
				&& !"".equals(DepartmentName) && !"null"
						.equals(DepartmentName)) {
			txt_choice_department.setText(DepartmentName);
		} else {
			DepartmentName = "不限";
			txt_choice_department.setText(DepartmentName);
			DepartmentID = 0;
		}

		if (CityName != null
				&& !"".equals(CityName) && !"null".equals(CityName)) {
			txt_choice_city.setText(CityName);
		} else {
			CityName = "不限";
			txt_choice_city.setText(CityName);
			CityID = "0";
		}
	}
}
