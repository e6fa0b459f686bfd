/*
 * Builds the department tab of the appointment search screen. It shows the department spinner in
 * place of the free-text field and fills an area spinner and a department spinner from two REST
 * lookups. Each spinner's selection listener copies the chosen item's ID into areaId or ksId, and
 * the search button's handler reads both fields to open the department list. Both lookups run
 * inside onCreate, so the spinners hold their data before the screen is first shown.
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

public class YyghSearchHospitalActivity2 extends BaseActivity {

	Button btnSearch;

	Spinner spinnerHosLevel;

	String levelName;

	private Spinner spinnerks;

	EditText txthospitalName;
	String typeName;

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
		// The other two tabs switch to the hospital and doctor searches; this screen's own tab,
		// btn_Findks, is given no click target here.
		setClickGoTo(R.id.btn_Findyy, YyghSearchHospitalActivity.class);
		setClickGoTo(R.id.btn_Findys, YyghSearchHospitalActivity3.class);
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
		// The tab1 drawable marks the department tab as the current one, and the other two get the
		// plain tab background.
		setBackgroundDrawable(R.id.btn_Findyy, R.drawable.tab);
		setBackgroundDrawable(R.id.btn_Findks, R.drawable.tab1);
		setBackgroundDrawable(R.id.btn_Findys, R.drawable.tab);
		// Color.parseColor accepts the colour name "black", so all three tab labels are set to
		// black whichever tab is current.
		btnyy.setTextColor(Color.parseColor("black"));
		btnks.setTextColor(Color.parseColor("black"));
		btnys.setTextColor(Color.parseColor("black"));
		setText(R.id.txthospitalName, "科室名称：");
		// Both the department spinner and the text field live in the shared hospitalsearch layout;
		// this tab shows the spinner and takes the field out of the layout with GONE.
		spinnerks.setVisibility(View.VISIBLE);
		txthospitalName.setVisibility(View.GONE);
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
				// A Spinner reports its initial selection once the adapter is attached, so areaId
				// takes the first area's ID without user action when the list is non-empty; with
				// an empty list it stays 0.
				areaId = ((AreaItem) spinnerArea.getSelectedItem()).getID();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		ArrayAdapter<AreaItem> ksadapter = new ArrayAdapter<AreaItem>(this,
				android.R.layout.simple_spinner_item, this.GetJc_Areaks());
		ksadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerks.setPrompt("请选择科室");
		spinnerks.setAdapter(ksadapter);
		spinnerks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Same pattern as the area spinner: ksId gets the first department's ID once the
				// adapter is set, and stays 0 if the lookup returned nothing.
				ksId = ((AreaItem) spinnerks.getSelectedItem()).getID();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
	}

	/**
	 * Fetches the cities from a JSON object whose ReturnData array holds objects with an integer
	 * Id and a string Name; for example [{"Id":3,"Name":"A"}] yields one AreaItem(3, "A"). An
	 * IOException or JSONException is logged and the items parsed so far are returned, so a
	 * failure on the second element leaves a one-item list and a failure before the loop leaves an
	 * empty one.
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

	/**
	 * Same parsing as GetJc_Area against another service: it reads the DepartmentRequires array
	 * and takes each label from DepartmentsName instead of Name, with errors handled the same way.
	 */
	protected List<AreaItem> GetJc_Areaks() {
		List<AreaItem> listarea = new ArrayList<AreaItem>();
		HKRestClient restClient = new HKRestClient();
		try {
			String result = restClient
					.getString("UserService/GetDoctorRegisterRequireInfo");
			JSONObject obj = new JSONObject(result);
			JSONArray jItems = obj.getJSONArray("DepartmentRequires");

			if (jItems.length() > 0) {
				for (int i = 0; i < jItems.length(); i++) {
					JSONObject oItem = jItems.getJSONObject(i);
					listarea.add(new AreaItem(oItem.getInt("Id"), oItem
							.getString("DepartmentsName")));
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
	int ksId;
	private Spinner spinnerArea;

	/**
	 * The stored IDs go out as decimal strings, so an area or department never selected is sent as
	 * "0".
	 */
	private void Bind() {

		new ControlManage(this);
		Intent myintent = new Intent(this, YyghKsListActivity.class);

		myintent.putExtra("CityId", String.valueOf(areaId));
		myintent.putExtra("KsId", String.valueOf(ksId));

		startActivity(myintent);

	}

	private Button btnyy;
	private Button btnks;
	private Button btnys;
}
