/*
 * Shows the details of one drug. onCreate reads the drug ID and name from the intent, fetches the
 * detail record synchronously, fills nine text fields from it, and then sets the title from the
 * name.
 */
package com.hk515.activity.yp;

import android.os.Bundle;
import android.text.TextUtils;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.http.HKRestClient;

import org.json.JSONObject;

/**
 * 药品详情
 */
public class YpDrugDetailActivity extends BaseActivity{
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ypdrugdetial);
		// 获取ID
        int YpDrugID = Integer.parseInt(getIntent().getStringExtra("YpDrugID"));
        // 获取标题
        String DrugName = getIntent().getStringExtra("DrugName");
        // The ID extra arrives as a string and is parsed above. A missing or non-numeric value
        // throws NumberFormatException before this request is made.
        GetByYP_DrugDetail(YpDrugID);
        setText(R.id.topMenuTitle, DrugName);
        setClickBackListener(R.id.btnTopBack);
        initBottomHomeButtonClickListener();

	}
	// 获取药品详情
	public void GetByYP_DrugDetail(int YpDrugID) {
		HKRestClient client = new HKRestClient();
		try {
            // The ID becomes a path segment: ID 42 requests DrugsService/GetByYP_DrugDetail/42, on
            // the calling thread.
            String objectString = client.getString("DrugsService/GetByYP_DrugDetail/" + YpDrugID);
			JSONObject jsonStr = new JSONObject(objectString);
			boolean isSuccess = jsonStr.getBoolean("IsSuccess");
			if (isSuccess) {
				JSONObject res = jsonStr.getJSONObject("ReturnData");
                // Each field falls back to 尚不明确 when its value is empty. getString throws for a
                // missing key, and the catch then leaves that field and all later ones unset.
                setText(R.id.textViewCode, TextUtils.isEmpty(res.getString("code")) ? "尚不明确" : res.getString("code"));
                setText(R.id.textViewFactory, TextUtils.isEmpty(res.getString("factory")) ? "尚不明确" : res.getString("factory"));
                setText(R.id.textViewGnzz, TextUtils.isEmpty(res.getString("Gnzz")) ? "尚不明确" : res.getString("Gnzz"));
                setText(R.id.textViewHxcf, TextUtils.isEmpty(res.getString("Hxcf")) ? "尚不明确" : res.getString("Hxcf"));
                setText(R.id.textViewBlfy, TextUtils.isEmpty(res.getString("Blfy")) ? "尚不明确" : res.getString("Blfy"));
                setText(R.id.textViewJjz, TextUtils.isEmpty(res.getString("Jjz")) ? "尚不明确" : res.getString("Jjz"));
                setText(R.id.textViewYfyl, TextUtils.isEmpty(res.getString("Yfyl")) ? "尚不明确" : res.getString("Yfyl"));
                setText(R.id.textViewZcff, TextUtils.isEmpty(res.getString("Zcff")) ? "尚不明确" : res.getString("Zcff"));
                setText(R.id.textViewZysx, TextUtils.isEmpty(res.getString("Zysx")) ? "尚不明确" : res.getString("Zysx"));

			}
		} catch (Exception e) {
            ErrorLog.W("YpDrugDetailActivity", e);
		}
	}
}
