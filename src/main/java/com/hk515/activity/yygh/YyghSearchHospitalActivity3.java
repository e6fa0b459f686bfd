/*
 * Builds the doctor tab of the same search screen. It hides the department spinner, shows the
 * free-text field for a doctor's name and fills the area spinner from a REST lookup. The area
 * listener keeps the selected ID in areaId, and Bind reads it together with the typed name to open
 * the doctor list.
 */
package com.hk515.activity.yygh;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ControlManage;
import com.hk515.util.ErrorLog;
import com.hk515.entity.AreaItem;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YyghSearchHospitalActivity3 extends BaseActivity {

	Button btnSearch;

	Spinner spinnerHosLevel;

	String levelName;

	EditText txthospitalName;
	String doctorName;

	String[] hostype = new String[] { "不限", "民营综合", "民营专科", "公立综合", "公立专科",
			"综合医院", "社区医院", "单位附属" };
	String[] hoslevel = new String[] { "不限", "一级甲等", "一级乙等", "一级丙等", "二级甲等",
			"二级乙等", "二级丙等", "三级特等", "三级甲等", "三级乙等", "三级丙等" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.hospitalsearch);
		setText(R.id.topMenuTitle, "预约搜索");
		Button btnback = (Button) findViewById(R.id.btnTopBack);
		setBackgroundDrawable(R.id.btnGoSeach, R.drawable.search);
		// The tabs lead to the hospital and department searches; the doctor tab is this screen and
		// gets no target.
		setClickGoTo(R.id.btn_Findyy, YyghSearchHospitalActivity.class);
		setClickGoTo(R.id.btn_Findks, YyghSearchHospitalActivity2.class);
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnyy = (Button) findViewById(R.id.btn_Findyy);
		btnks = (Button) findViewById(R.id.btn_Findks);
		btnys = (Button) findViewById(R.id.btn_Findys);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		spinnerks = (Spinner) findViewById(R.id.spinnerks);
		txthospitalName = (EditText) findViewById(R.id.txtfind);
		spinnerArea = (Spinner) findViewById(R.id.spinnerArea);
		setBackgroundDrawable(R.id.btn_Findyy, R.drawable.tab);
		setBackgroundDrawable(R.id.btn_Findks, R.drawable.tab);
		// Here tab1 sits on the doctor tab to mark it as current.
		setBackgroundDrawable(R.id.btn_Findys, R.drawable.tab1);
		btnyy.setTextColor(Color.parseColor("black"));
		btnks.setTextColor(Color.parseColor("black"));
		btnys.setTextColor(Color.parseColor("black"));
		setText(R.id.txthospitalName, "医生名称：");
		// This is the reverse of the department tab: the spinner is hidden and the field shown,
		// because both controls share the hospitalsearch layout.
		spinnerks.setVisibility(View.GONE);
		txthospitalName.setVisibility(View.VISIBLE);
		initBottomHomeButtonClickListener();
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bind();
			}
		});
		ArrayAdapter<AreaItem> areaadapter = new ArrayAdapter<AreaItem>(this,
				android.R.layout.simple_spinner_item, this.GetJc_Area());
		areaadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerArea.setPrompt("请选择区域");
		spinnerArea.setAdapter(areaadapter);
		spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The Spinner delivers its initial selection once the adapter is attached, so
				// areaId holds the first city's ID by default and stays 0 only when the city
				// lookup came back empty.
				areaId = ((AreaItem) spinnerArea.getSelectedItem()).getID();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

	}

	/**
	 * Reads ReturnData from the city service and turns each element's Id and Name into an
	 * AreaItem. On an IOException or JSONException it logs the error and returns the items
	 * collected up to that point, which may be none.
	 */
	protected List<AreaItem> GetJc_Area() {
		List<AreaItem> listarea = new ArrayList<AreaItem>();
		HKRestClient restClient = new HKRestClient();
		try {
			String result = restClient.getString("YyghService/GetYYGHCity");
			JSONObject obj = new JSONObject(result);
			JSONArray jItems = obj.getJSONArray("ReturnData");

			if (jItems.length() > 0) {
				for (int i = 0; i < jItems.length(); i++) {
					JSONObject oItem = jItems.getJSONObject(i);
					listarea.add(new AreaItem(oItem.getInt("Id"), oItem
							.getString("Name")));
				}
			}
		} catch (IOException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		} catch (JSONException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		}
		return listarea;
	}

	int areaId;
	private Spinner spinnerArea;
	Spinner spinnerks;

	private void Bind() {

		ControlManage cm = new ControlManage(this);
		// The typed doctor name is read when the search is pressed.
		doctorName = cm.getControlValue(R.id.txtfind);
		Intent myintent = new Intent(this, YyghKsdoctorListActivity.class);

		// The city ID is sent as a decimal string, "0" if nothing was selected; the name is
		// whatever the text field held when the button was pressed.
		myintent.putExtra("CityId", String.valueOf(areaId));
		myintent.putExtra("DoctorName", doctorName);

		startActivity(myintent);

	}

	private Button btnyy;
	private Button btnks;
	private Button btnys;

}
