/*
 * Shows one doctor's bookable schedule slots and passes a tapped slot to the booking confirmation
 * screen. bind() takes the hospital, department and doctor names and IDs from the launching Intent
 * and loads the doctor's picture. onCreate then creates handlerOne, shows a loading dialog and
 * starts a thread running runnableOne, which fills list through getList and posts its size to
 * handlerOne. The handler dismisses the dialog and either reports an empty schedule or binds list
 * to the ListView. handlerOne must exist before the thread starts, because runnableOne reaches it
 * through the field.
 */
package com.hk515.activity.yygh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.user.UserLoginAcitvity;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.UserLogin;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YyhyListActivity extends BaseActivity {

	private String hospitalName;
	private String ksName;
	private String doctorName;
	private ListView lv;
	private ArrayList<HashMap<String, String>> list;
	private Handler handlerMore;
	private Handler handlerOne;
	private String hospitalId;
	private String ksId;
	private String doctorId;

	@Override
	protected void onCreate(Bundle bundle) {

		super.onCreate(bundle);
		setContentView(R.layout.yyhylist);
		bind();
		initBottomHomeButtonClickListener();
		setBackgroundDrawable(R.id.gotoList, R.drawable.nav1b);
		// The Handler is created on the main thread, so handleMessage runs there and may touch the
		// dialog and the ListView even though the message comes from the worker thread.
		handlerOne = new Handler() {// 主要接受子线程所发送的消息
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				// arg1 is the number of slots getList kept, so 0 covers a failed request, an
				// unsuccessful response and a schedule in which every slot has no numbers left.
				if (msg.arg1 == 0) {
					MessShow("该医生没有排班数据");
				} else {
					// Each row shows the SurplusNums text in txtsd and the combined Date text in
					// txtDate; the other keys stay in the map for the click handler.
					mSimpleAdapter = new SimpleAdapter(YyhyListActivity.this,
							list, R.layout.ysyyitem, new String[] {
									"SurplusNums", "Date" }, new int[] {
									R.id.txtsd, R.id.txtDate });
					lv.setAdapter(mSimpleAdapter);
				}
			}
		};
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				PropertiesManage propertiesManage = new PropertiesManage();
				// Only a logged-in user whose type is not "2" reaches the confirmation screen;
				// everyone else gets a dialog instead.
				if (propertiesManage.IsLogin()) {
					UserLogin user = propertiesManage.GetUser();
					if (user.getUserType().equals(
							"2")) {/* 限制非家庭会员账号预约 */
						showDialogcancel("提示",
								"您不是家庭会员，如需预约请注册为家庭会员！");
					} else {
						// With SimpleAdapter, getItemAtPosition returns the row's own map from
						// list, so the three names are written into that row and travel with PbId,
						// PbDate, IsUp and the number fields.
						@SuppressWarnings("unchecked")
						HashMap<String, String> map = (HashMap<String, String>) lv
								.getItemAtPosition(arg2);
						map.put("HosName", hospitalName);
						map.put("KsName", ksName);
						map.put("DocName", doctorName);
						setIntentSentToActivity(map, YyAffirmActivity.class);
					}

				} else {
					showDialog("登录提示", "你尚未登录无法完成预约", UserLoginAcitvity.class);
				}
			}
		});
		btnDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myintent = new Intent(YyhyListActivity.this,
						YyghDoctorDetialActivity.class);
				myintent.putExtra("doctorId", doctorId);
				// REORDER_TO_FRONT brings an already running detail screen forward instead of
				// stacking a new one.
				myintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(myintent);
			}
		});
		showLoading("提示", "正在加载排班数据");
		Thread thread1 = new Thread(runnableOne);
		thread1.start();
	}

	private void bind() {
		docpic = (ImageView) findViewById(R.id.imgpic);
		lv = (ListView) findViewById(R.id.lv);
		btnDetail = (Button) findViewById(R.id.gotodetail);
		Intent myintent = this.getIntent();
		PicPath = myintent.getStringExtra("PicPath");
		hospitalName = myintent.getStringExtra("HosName");
		ksName = myintent.getStringExtra("KsName");
		doctorName = myintent.getStringExtra("DocName");
		hospitalId = myintent.getStringExtra("HosId");
		ksId = myintent.getStringExtra("KsId");
		doctorId = myintent.getStringExtra("DocId");
		setClickBackListener(R.id.btnTopBack);
		list = new ArrayList<HashMap<String, String>>();
		setText(R.id.topMenuTitle, doctorName);
		// The picture is downloaded and decoded inside bind(), so onCreate waits for it; an
		// IOException only prints the stack trace, and a null decode leaves the ImageView
		// unchanged.
		if (PicPath != null) {
			try {
				String picurl = GetPucUrl(PicPath);
				URL url_pic = new URL(picurl);
				HttpURLConnection conn = (HttpURLConnection) url_pic
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				if (bitmap != null) {
					docpic.setImageBitmap(bitmap);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private ImageView docpic;
	private String PicPath;
	private Button btnDetail;
	private Bitmap bitmap = null;
	private SimpleAdapter mSimpleAdapter;
	private int sizefor;
	private Button bt;

	Runnable runnableOne = new Runnable() {

		@Override
		public void run() {
			// The field is replaced before the message is sent, so the handler reads the new rows.
			list = getList(1);
			Message msg = handlerOne.obtainMessage();
			msg.arg1 = list.size();
			msg.sendToTarget();
		}
	};

	/**
	 * Loads the schedule from a URL made of the YY_PB_ALL resource, doctorId and ks; with doctorId
	 * "57" and ks 1 the path ends in "57/1". It returns an empty list when jsonHelper gives null,
	 * when IsSuccess is false or when parsing fails before the loop, and keeps the rows built so
	 * far when a JSONException occurs mid-loop.
	 */
	private ArrayList<HashMap<String, String>> getList(int ks) {
		ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();
		try {
			String urls = getResource(R.string.YY_PB_ALL) + doctorId + "/" + ks;
			System.out.print("----doctorId----" + doctorId);
			Log.i("ReturnData", doctorId.toString());
			JSONObject jsObj = jsonHelper.getLoading(urls);
			if (jsObj != null) {
				System.out.print("----object----" + jsObj);
				Log.i("ReturnData", jsObj.toString());
				boolean isSuccess = jsObj.getBoolean("IsSuccess");
				if (isSuccess) {
					JSONArray jItems = jsObj.getJSONArray("ReturnData");
					System.out.println(jItems.length());
					if (jItems.length() > 0) {
						for (int i = 0; i < jItems.length(); i++) {
							JSONObject oItem = jItems.getJSONObject(i);
							Log.e("ReturnData", oItem.toString());
							HashMap<String, String> hs = new HashMap<String, String>();
							hs.put("PbId", oItem.getString("PbId"));
							hs.put("DoctorId", doctorId);
							hs.put("PbDate", oItem.getString("PbDate"));
							// IsUp is coded as "1" or "2" for its two recognised values and "3"
							// for anything else, while the Date text below keeps the original
							// wording.
							if (oItem.getString("IsUp").equals("上午")) {
								hs.put("IsUp", "1");
							} else if (oItem.getString("IsUp").equals("下午")) {
								hs.put("IsUp", "2");
							} else {
								hs.put("IsUp", "3");
							}

							hs.put("SurplusNums",
									oItem.getString("SurplusNums") + "个号源");
							// Date joins PbDate, WeekDay and IsUp with no separator, for display
							// only.
							hs.put("Date", oItem.getString("PbDate")
									+ oItem.getString("WeekDay")
									+ oItem.getString("IsUp"));
							hs.put("SupplieNumber",
									oItem.getString("SupplieNumber"));
							hs.put("HospitalNumber",
									oItem.getString("HospitalNumber"));
							hs.put("DepartmentNumber",
									oItem.getString("DepartmentNumber"));
							hs.put("DoctorNumber",
									oItem.getString("DoctorNumber"));
							// A name the Intent left null is taken from the first schedule item,
							// whether or not that slot is kept.
							if (hospitalName == null) {
								hospitalName = oItem.getString("HospitalName");
							}
							if (ksName == null) {
								ksName = oItem.getString("KsName");
							}
							// Only slots whose SurplusNums is exactly "0" are left out.
							if (!oItem.getString("SurplusNums").equals("0")) {
								tempList.add(hs);
							}
						}
						// sizefor counts every returned item, the dropped ones included.
						sizefor = jItems.length();
					}
				}
			}
		} catch (JSONException e) {
			ErrorLog.W("YyhyListActivity", e);
		}
		return tempList;

	}
}
