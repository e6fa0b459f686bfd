/*
 * Looks up a doctor by ID-card number and card type, then opens the screen that matches the
 * server's answer. `fieldBind` fills the card-type spinner synchronously from the
 * register-requirements call and wires the buttons. After a non-empty number passes `Validate`,
 * `Register` runs on a worker thread. `Register` stores the response in the `data`, `returnData`
 * and `HasData` fields, then posts an empty message. The handler reads those fields on the main
 * thread and chooses one of three outcomes: new registration, the existing-record screen, or an
 * under-review notice.
 */
package com.hk515.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class DocnumActivity extends BaseActivity {

	private Spinner docspinner;
	private Button btnsure;
	/**
	 * `HasData` starts as null and is written only from a successful lookup response.
	 */
	private String Docnum, HasData;
	private String data;
	public String jasonstring;
	/**
	 * Reset to null at the start of each lookup. It stays null if the request or parsing fails, or
	 * if `ReturnData` is not a JSON object, and the handler treats null as the new-registration
	 * route.
	 */
	private JSONObject returnData;
	private Button btncancel;
	/**
	 * The ID of the selected spinner item; it stays 0 when no item is ever selected.
	 */
	private int cardTypeId;
	private String cardType;
	/**
	 * The message carries no data, so this handler depends on `Register` having written the fields
	 * before `sendToTarget`.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			System.out.println("----1");
			System.out.println(returnData);
			System.out.println("----2");
			// The null case and the `HasData` "6" case start the same registration screen with the
			// entered number and the card-type ID as a string.
			if (returnData == null) {
				cardType = cardTypeId + "";
				Intent e = new Intent(DocnumActivity.this,
						UserDoctoRegisterAcitvity.class);
				e.putExtra("Docnum", Docnum);
				e.putExtra("cardType", cardType);
				e.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(e);
				DocnumActivity.this.finish();
			} else {
				// A null `HasData` or any value other than "1" or "6" only shows the under-review
				// message and keeps this screen open.
				if (HasData != null) {
					if (HasData.equals("1")) {
						Intent e = new Intent(DocnumActivity.this,
								DocRegisterActivity.class);
						// The existing-record screen receives the raw lookup response text, not
						// the parsed object.
						e.putExtra("data", data);
						e.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(e);
						DocnumActivity.this.finish();
					} else if (HasData.equals("6")) {
						cardType = cardTypeId + "";
						Intent e = new Intent(DocnumActivity.this,
								UserDoctoRegisterAcitvity.class);
						e.putExtra("Docnum", Docnum);
						e.putExtra("cardType", cardType);
						e.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(e);
						DocnumActivity.this.finish();
					} else {
						MessShow("该账号正在审核。");
					}
				} else {
					MessShow("该账号正在审核。");
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.doc_fornum);
		setClickBackListener(R.id.btnTopBack);
		fieldBind();
	}

	public void fieldBind() {
		docspinner = (Spinner) findViewById(R.id.sp_doc);
		btnsure = (Button) findViewById(R.id.btn_Login);
		btncancel = (Button) findViewById(R.id.btn_cancel);
		btncancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DocnumActivity.this.finish();
			}
		});
		btnsure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (Validate()) {
					showLoading("提示", "正在提交数据请稍候！");
					Thread mThread = new Thread(new Runnable() {
						public void run() {
							Register();
						}
					});
					mThread.start();
				}
			}

		});
		// The spinner is filled before the screen is shown, because `GetJc_Area` fetches over the
		// network inside `onCreate`.
		List<AreaItem> cardTypes = GetJc_Area();
		ArrayAdapter<AreaItem> cardTypeAdapter = new ArrayAdapter<AreaItem>(this,
				android.R.layout.simple_spinner_item, cardTypes);
		cardTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		docspinner.setPrompt("请选择证件类型");
		docspinner.setAdapter(cardTypeAdapter);
		docspinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				cardTypeId = ((AreaItem) docspinner.getSelectedItem()).getID();
				String typeName = ((AreaItem) docspinner.getSelectedItem())
						.getValue();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Converts each `CardRequires` entry into an item of `Id` and `CardName`. If an `IOException`
	 * or `JSONException` occurs, it returns the items parsed so far, which may be none, and the
	 * spinner is then empty.
	 */
	protected List<AreaItem> GetJc_Area() {

		List<AreaItem> List = new ArrayList<AreaItem>();
		HKRestClient clientzc = new HKRestClient();
		try {
			String datazc = clientzc
					.getString("UserService/GetDoctorRegisterRequireInfo");
			JSONObject dataJsonObjectzc = new JSONObject(datazc);
			JSONArray jsonArrayzc = dataJsonObjectzc
					.getJSONArray("CardRequires");

			for (int i = 0; i < jsonArrayzc.length(); i++) {
				JSONObject jsonObject2 = jsonArrayzc.getJSONObject(i);
				AreaItem AreaItem = new AreaItem(jsonObject2.getInt("Id"),
						jsonObject2.getString("CardName"));

				List.add(AreaItem);
			}
		} catch (IOException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		} catch (JSONException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		}
		return List;
	}

	/**
	 * `Bind` must run first so that `Docnum` holds the current text field value; only emptiness is
	 * checked.
	 */
	private boolean Validate() {
		Bind();
		// 最后验证逻辑有效性
		String msgString = null;
		if (TextUtils.isEmpty(Docnum)) {
			msgString = "证件号码填写";
		}
		if (msgString != null) {
			MessShow(msgString);
		}
		return msgString == null;
	}

	private void Bind() {
		ControlManage controlManage = new ControlManage(this);
		Docnum = controlManage.getControlValue(R.id.txt_passWord);
	}

	/**
	 * Whatever happens, the message is posted after the try block, so the handler always runs and
	 * closes the dialog.
	 */
	private void Register() {
		HKRestClient client = new HKRestClient();
		try {
			returnData=null;
			data = client
					.getString("UserService/SelectDoctorByCardId?cardId="
							+ Docnum + "&cardType=" + cardTypeId);

			JSONObject dataJsonObjectphone = new JSONObject(data);
			// `ReturnData` is read as a string first; if it is not an object, the next call throws
			// and `returnData` stays null.
			jasonstring = dataJsonObjectphone.getString("ReturnData");
			returnData = dataJsonObjectphone
					.getJSONObject("ReturnData");
			// If `HasData` is missing, `returnData` is already set, but `HasData` keeps its
			// earlier value.
			HasData = returnData.getString("HasData");

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message msg = handler.obtainMessage();
		msg.sendToTarget();
	}
}
