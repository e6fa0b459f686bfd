/*
 * Searches hospitals by area and name. onCreate fetches the area list from the server on the
 * calling thread and fills the area spinner; a selection stores that area's id in areaId. Two
 * other buttons open the department and doctor search screens through setClickGoTo. The search
 * button calls Bind, which reads the name field and opens YyghHospitalViewActivity with the area
 * id and name as string extras.
 */
package com.hk515.activity.yygh;

import android.content.Intent;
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

public class YyghSearchHospitalActivity extends BaseActivity {

    private Button btnys;
    private Button btnks;
    private Button btnyy;
    private Spinner spinnerArea;
    /**
     * Stays 0 until the area spinner's selection listener runs; Bind sends it as CityId.
     */
    int areaId;
    Button btnSearch;
    Spinner spinnerHosLevel;
    EditText txthospitalName;
    String hosName;
    String levelName;
    Spinner spinnerks;
    String[] hostype = {"不限", "民营综合", "民营专科",
            "公立综合", "公立专科", "综合医院", "社区医院", "单位附属"};
    String[] hoslevel = {"不限", "一级甲等", "一级乙等", "一级丙等",
            "二级甲等", "二级乙等", "二级丙等", "三级特等", "三级甲等",
            "三级乙等", "三级丙等"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospitalsearch);
        setText(R.id.topMenuTitle, "预约搜索");
        final Button btnback = (Button) findViewById(R.id.btnTopBack);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnyy = (Button) findViewById(R.id.btn_Findyy);
        btnks = (Button) findViewById(R.id.btn_Findks);
        // setClickGoTo attaches navigation, so these two buttons need no local listeners.
        setClickGoTo(R.id.btn_Findks, YyghSearchHospitalActivity2.class);
        setClickGoTo(R.id.btn_Findys, YyghSearchHospitalActivity3.class);
        btnys = (Button) findViewById(R.id.btn_Findys);

        spinnerks = (Spinner) findViewById(R.id.spinnerks);
        txthospitalName = (EditText) findViewById(R.id.txtfind);
        spinnerArea = (Spinner) findViewById(R.id.spinnerArea);
        initBottomHomeButtonClickListener();
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bind();
            }

        });

        // GetJc_Area returns an empty list on failure, which leaves the spinner without items and
        // areaId at 0.
        final ArrayAdapter<AreaItem> areaAdapter = new ArrayAdapter<AreaItem>(this, android.R.layout.simple_spinner_item, GetJc_Area());
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerArea.setPrompt("请选择区域");
        spinnerArea.setAdapter(areaAdapter);
        spinnerArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                // The adapter holds AreaItem objects, so the selected item carries the area id
                // directly.
                AreaItem item = (AreaItem) spinnerArea.getSelectedItem();
                areaId = item.getID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /**
     * Builds one AreaItem per ReturnData element from its Id and Name. Errors are logged and
     * whatever was collected so far is returned: a parse error at the third element returns the
     * first two, and a network error returns an empty list.
     */
    protected List<AreaItem> GetJc_Area() {
        List<AreaItem> list = new ArrayList<AreaItem>();
        HKRestClient hr = new HKRestClient();
        try {
            String data = hr.getString("YyghService/GetYYGHCity");
            JSONObject jObject = new JSONObject(data);
            JSONArray tmpAry = jObject.getJSONArray("ReturnData");

            if (tmpAry.length() > 0) {
                for (int i = 0; i < tmpAry.length(); i++) {
                    JSONObject tmpObj = tmpAry.getJSONObject(i);
                    AreaItem item = new AreaItem(tmpObj.getInt("Id"), tmpObj.getString("Name"));
                    list.add(item);
                }
            }
        } catch (IOException e) {
            ErrorLog.W("YyghSearchHospitalActivity", e);
        } catch (JSONException e) {
            ErrorLog.W("YyghSearchHospitalActivity", e);
        }
        return list;
    }

    /**
     * Passes the area id as text, so areaId 3 becomes "3" and no selection becomes "0"; the name
     * is read through ControlManage from the txtfind field.
     */
    private void Bind() {
        ControlManage cm = new ControlManage(this);
        hosName = cm.getControlValue(R.id.txtfind);
        Intent intent = new Intent(this, YyghHospitalViewActivity.class);
        intent.putExtra("CityId", String.valueOf(areaId));
        intent.putExtra("HosName", hosName);
        startActivity(intent);

    }
}
