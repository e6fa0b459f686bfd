/*
 * Shows a hospital's description. onCreate reads the HosId and HosName extras, wires the
 * department button to YyghKsListActivity with those same extras, then calls getData directly on
 * the main thread. getData fetches the hospital detail. When ReturnData has any fields it writes
 * their Description into txthosinfo; otherwise it shows a no-data toast.
 */
package com.hk515.activity.yygh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YyghHospitalDetialActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospitalinfo);
        setClickBackListener(R.id.btnTopBack);
        setText(R.id.topMenuTitle, "医院简介");
        final String hosId = getIntent().getStringExtra("HosId");
        final String hosName = getIntent().getStringExtra("HosName");
        setBackgroundDrawable(R.id.btnHospital, R.drawable.nav5b);

        Button ks = (Button) findViewById(R.id.btnKs);
        ks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(YyghHospitalDetialActivity.this, YyghKsListActivity.class);
                intent.putExtra("HosId", hosId);
                intent.putExtra("HosName", hosName);
                startActivity(intent);
            }
        });

        // Network or JSON errors are only logged; the activity stays open with txthosinfo
        // unchanged.
        try
        {
            getData(hosId);
        } catch (JSONException e) {

            ErrorLog.W("YyghHospitalDetialActivity", e);
        } catch (IOException e) {

            ErrorLog.W("YyghHospitalDetialActivity", e);
        }


    }

    protected void getData(String HosId) throws JSONException, IOException {

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        HKRestClient client = new HKRestClient();
        String data = client.getString("YyghService/GetHY_HospitalDetails?hospitalID=" + HosId);
        JSONObject obj = new JSONObject(data);
        // getJSONObject throws if ReturnData is missing or is not an object, which ends in the
        // catch in onCreate.
        JSONObject returnData = obj.getJSONObject("ReturnData");

        // length counts the object's keys, so an empty object takes the toast branch, while a
        // non-empty object lacking Description throws instead.
        if (returnData.length() > 0) {
            String hosdetialinfo = returnData.getString("Description");
            TextView hosinfoTextView = (TextView) findViewById(R.id.txthosinfo);
            hosinfoTextView.setText("");
            hosinfoTextView.setText(hosdetialinfo);

        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "没有数据！", 2);
            toast.show();
        }

    }
}
