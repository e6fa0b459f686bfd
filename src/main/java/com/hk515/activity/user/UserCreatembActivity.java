/*
 * Lets the user add a family member as a patient: the form is pre-filled from the launching
 * intent, a spinner lists relationship titles fetched from the server, and the entries are checked
 * and then posted to the server. A click on the register button re-reads the fields through Bind
 * and checks them in Validate. Register then runs on a worker thread, and its result reaches the
 * UI thread through handler as a Message whose Bundle carries ReturnData and ReturnMessage. The Id
 * field is written only by the spinner listener and read by both Validate and Register.
 */
package com.hk515.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ControlManage;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.util.Validator;
import com.hk515.entity.AreaItem;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UserCreatembActivity extends BaseActivity {
	private Button btnAddUserMenber;
	private String ReName;
	private String CardNo;
	private String AppellativeIDs;
	private String ID;
	private String editphone;
	private String ID_;
	private String Nums;
	private String Phone;
	private String Sex;
	int userID;
	private Button btnback;
	private Spinner spinnerAppellatives;
	private RadioButton radio0;
	private RadioButton radio1;
	private Button btncancel;
	private int num;
	int Id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_mcreat);
		// The phone button is hidden and the phone field goes through setnot, so the phone number
		// shown is the one passed in the intent's "Phone" extra.
		ControlManage CU = new ControlManage(UserCreatembActivity.this);
		CU.SetControlGONE(R.id.btn_phone);
		setnot(R.id.EtPhone);
		initBottomHomeButtonClickListener();
		btnback = (Button) findViewById(R.id.btnTopCYLB);
		spinnerAppellatives = (Spinner) findViewById(R.id.spinnerGX);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		btncancel = (Button) findViewById(R.id.btn_cancel);
		Intent intfromuser = getIntent();
		// ID_ is sent back unchanged as the record's "ID" in Register; it is null when the intent
		// carries no "ID" extra.
		ID_ = intfromuser.getStringExtra("ID");
		AppellativeIDs = intfromuser.getStringExtra("AppellativeIDs");
		Sex = intfromuser.getStringExtra("Sex");
		this.setText(R.id.txtTrueName, intfromuser.getStringExtra("ReName"));
		this.setText(R.id.TxtTruemenber, intfromuser.getStringExtra("Nums"));
		this.setText(R.id.EtPhone, intfromuser.getStringExtra("Phone"));
		// Only the value "1" checks radio1; any other value, or none, leaves the radio buttons as
		// the layout sets them.
		if (Sex != null && Sex.equals("1")) {
			radio1.setChecked(true);

		}
		// Bind must run before the next line, because it is what assigns btnAddUserMenber.
		Bind();
		btnAddUserMenber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Validate()) {
					showLoading("提示", "正在添加请稍候！");
					// The request runs off the UI thread, and the loading dialog shown just above
					// stays up until handler dismisses it.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							Register();
						}
					});
					thread.start();
				}
			}
		});
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ArrayAdapter<AreaItem> areaAdapter = new ArrayAdapter<AreaItem>(this,
				android.R.layout.simple_spinner_item, GetAppellatives());
		areaAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAppellatives.setPrompt("请选择称谓");
		spinnerAppellatives.setAdapter(areaAdapter);
		// Integer.parseInt throws NumberFormatException if the extra is not numeric, which would
		// stop onCreate.
		if (AppellativeIDs != null) {
			// appellative id 19 is shown at spinner position 10
			if (Integer.parseInt(AppellativeIDs) == 19)
				spinnerAppellatives.setSelection(10, true);
			else
				spinnerAppellatives.setSelection(
						Integer.parseInt(AppellativeIDs), true);

		}

		spinnerAppellatives
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(
							AdapterView<?> adapterView, View view, int position, long id) {
						AreaItem item = (AreaItem) spinnerAppellatives
								.getSelectedItem();
						// Picking the first entry sets Id to 0, which Validate rejects.
						Id = item.getID();

					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}
	
	/**
	 * This runs on the thread that created the activity, so it can touch the dialog and views.
	 * Register posts exactly one message per call, from either its success path or its failure
	 * path, so the dialog is always dismissed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			Bundle rtData = msg.getData();
			// Only the string "1" counts as success and closes the screen. Any other value shows
			// the message and keeps the form open for another try.
			if (rtData.getString("ReturnData").equals("1")) {
				MessShow(rtData.getString("ReturnMessage"));
				finish();
			} else
				MessShow(rtData.getString("ReturnMessage"));
		}

	};

	private void Register() {
		PropertiesManage pm = new PropertiesManage();
		UserLogin user = pm.GetUser();
		// With no stored user, userID keeps its previous value, which is 0 on the first call.
		if (user != null)
			userID = Integer.parseInt(user.getId());
		// Sex is 0 when radio0 is checked and 1 otherwise, including when neither button is
		// checked.
		int Sex = radio0.isChecked() ? 0 : 1;
		try {
			Message mes = handler.obtainMessage();
			// The body is {"familyUser":{...}}, with AppellativeIDs taken from the spinner's Id
			// and IsRegisterType fixed at 1.
			JSONStringer vehicle = new JSONStringer().object().key("familyUser").object()
					.key("ID").value(ID_).key("ReName").value(ReName).key("AppellativeIDs").value(Id)
					.key("Nums").value(CardNo).key("UserID").value(userID).key("Sex").value(Sex)
					.key("Phone").value(editphone).key("IsRegisterType").value(1).endObject().endObject();
			JSONObject json = jsonHelper.postLoading(
					this.getResource(R.string.ADD_FamilyUserMebers), vehicle.toString());
			Bundle bd = new Bundle();
			bd.putString("ReturnMessage", json.getString("ReturnMessage"));
			bd.putString("ReturnData", json.getString("ReturnData"));
			mes.setData(bd);
			mes.sendToTarget();

		} catch (Exception e) {
			ErrorLog.W("UserCreatembActivity", e);
			// Every exception, whether from the network, JSON parsing or a missing key, becomes
			// ReturnData "0" with a generic retry message.
			Message mes = handler.obtainMessage();
			Bundle bd = new Bundle();
			bd.putString("ReturnMessage", "添加失败，请稍后重试！");
			bd.putString("ReturnData", "0");
			mes.setData(bd);
			mes.sendToTarget();
		}
	}

	private void Bind() {
		ControlManage CU = new ControlManage(UserCreatembActivity.this);
		btnAddUserMenber = (Button) findViewById(R.id.btn_Register);
		ReName = CU.getControlValue(R.id.txtTrueName);
		CardNo = CU.getControlValue(R.id.TxtTruemenber);
		editphone = CU.getControlValue(R.id.EtPhone);

	}

	/**
	 * The checks run in a fixed order and only the first failure is shown. For example, an empty
	 * name hides a bad card number.
	 */
	private boolean Validate() {
		// The fields are read again here, so the values validated and sent are the ones on screen
		// at click time, not the ones read in onCreate.
		Bind();
		String msgString = null;
		if (TextUtils.isEmpty(ReName)) {
			msgString = "真实姓名没有填写！";
		} else if (ReName.length() > 6) {
			msgString = "真实姓名格式过长！";
		} else if (!Validator.IDCardValidate(CardNo)) {
			msgString = "身份证号码没有填写或格式不正确！";
		} else if (!Validator.isPhone(editphone)) {
			msgString = "电话号码没有填写或格式不正确！";
		} else if (Id==0) {
			msgString = "不能增加自己为就诊人！";
		}
		if (msgString != null) {
			MessShow(msgString);
		}
		return msgString == null;
	}
	
	/**
	 * This is called from onCreate, so the request runs on the UI thread.
	 */
	protected List<AreaItem> GetAppellatives() {
		List<AreaItem> list = new ArrayList<AreaItem>();
		HKRestClient client = new HKRestClient();
		try {
			String result = client
					.getString("UserMainService/GetAppellatives");
			JSONObject json = new JSONObject(result);
			JSONArray ja = json.getJSONArray("ReturnData");
			// An empty array leaves the list empty, with no "self" entry.
			if (ja.length() > 0) {
				// entry with id 0 stands for the user themself
				AreaItem item = new AreaItem(0, "自己");
				list.add(item);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = ja.getJSONObject(i);
					item = new AreaItem(o.getInt("Id"),
							o.getString("AppellactiveName"));
					list.add(item);
				}
			}
		} catch (IOException e) {
			ErrorLog.W("UserCreatembActivity", e);
		} catch (JSONException e) {
			ErrorLog.W("UserCreatembActivity", e);
		}
		// After an IOException or JSONException the list is whatever was added before the failure,
		// possibly empty. If it is empty, Id stays 0 and every Validate call fails.
		return list;
	}

}
