/*
 * Lets the user choose one of two payment options for a doctor's monthly service, asks the server
 * to create an order, and opens WebviewPayActivity with the returned order number. initControll
 * copies the doctor and price details from the launching Intent into fields. Those fields are
 * forwarded either back to OrderActivity when btn_back is pressed, or on to WebviewPayActivity
 * after a successful order. The two radio buttons and their rows are wired so that choosing one
 * clears the other. btn_ok turns the choice into PaymentType before doJsonRequest sends the
 * request, and onResponse reads PaymentType when building the next Intent.
 */
package com.hk515.activity.ask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 选择支付
 */
public class ChoicePayActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<JSONObject> {
	private TextView txt_money, txt_changeMoney;
	private Button btn_back, btn_ok;
	private RadioButton cb_pay1, cb_pay2;
	private View rl_pay1, rl_pay2;
	private View ll_line1;
	/**
	 * 0 when cb_pay1 is chosen and 1 for cb_pay2. Set in btn_ok's handler just before the request
	 * and read in onResponse.
	 */
	private int PaymentType = 0;
	// 从上个页面传递过来的值
	private boolean IsRenew;
	private String DocUserID;
	private String docName;
	/**
	 * When true, a second line shows NewServicePrice beside the amount from serviceMoney.
	 */
	private boolean isServicePriceHasChanged;
	private String NewServicePrice;
	private String serviceMoney;
	private String picPath;
	private String title;
	private String HospitalAndDepartment;
	private String grade;
	private int servicePerson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_pay);
		initControll();
		initClick();
	}

	/**
	 * 初始化控件
	 */
	private void initControll() {
		setText(R.id.topMenuTitle, "支付");
		setGone(R.id.btnTopMore);
		Intent intent = this.getIntent();
		
		IsRenew = intent.getBooleanExtra("IsRenew", false);
		DocUserID = intent.getStringExtra("DocUserID");
		docName = intent.getStringExtra("docName");
		// 服务费是否修改
		isServicePriceHasChanged = intent
				.getBooleanExtra("isServicePriceHasChanged", false);
		NewServicePrice = intent.getStringExtra("NewServicePrice");
		serviceMoney = intent.getStringExtra("serviceMoney");
		picPath = intent.getStringExtra("picPath");
		title = intent.getStringExtra("title");
		HospitalAndDepartment = intent.getStringExtra("HospitalAndDepartment");
		grade = intent.getStringExtra("grade");
		servicePerson = intent.getIntExtra("servicePerson", 0);
		txt_money = (TextView) findViewById(R.id.txt_money);
		txt_changeMoney = (TextView) findViewById(R.id.txt_changeMoney);
		txt_money = (TextView) findViewById(R.id.txt_money);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_back = (Button) findViewById(R.id.btn_back);
		cb_pay1 = (RadioButton) findViewById(R.id.cb_pay1);
		cb_pay2 = (RadioButton) findViewById(R.id.cb_pay2);
		rl_pay1 = findViewById(R.id.rl_pay1);
		rl_pay2 = findViewById(R.id.rl_pay2);
		ll_line1 = findViewById(R.id.ll_line1);
		// The launching Intent must carry serviceMoney, because trim() is called on it directly.
		// For example, " 200 " is shown as 付款：￥200/月.
		txt_money.setText("付款：￥"  + serviceMoney.trim() + "/月");
		// Unless the price has changed, both the separator ll_line1 and the changed-price text are
		// hidden.
		if (isServicePriceHasChanged) {
			ll_line1.setVisibility(View.VISIBLE);
			txt_changeMoney.setText("该医生月服务费已调整：￥"+ NewServicePrice + "/月");
		} else {
			ll_line1.setVisibility(View.GONE);
			txt_changeMoney.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击事件
	 */
	private void initClick() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//续约支付传来值，直接关闭
				if (IsRenew) {
					finish();
				} else {
					// Outside a renewal, going back reopens OrderActivity with the same extras
					// this screen received. IsRenew is left out, since it is false on this path.
					Intent intent = new Intent(ChoicePayActivity.this,
							OrderActivity.class);
					// 向下个页面传值
					intent.putExtra("DocUserID", DocUserID);
					intent.putExtra("serviceMoney", serviceMoney);
					intent.putExtra("isServicePriceHasChanged", isServicePriceHasChanged);
					intent.putExtra("NewServicePrice", NewServicePrice);
					intent.putExtra("docName", docName);
					intent.putExtra("picPath", picPath);
					intent.putExtra("title", title);
					intent.putExtra("HospitalAndDepartment", HospitalAndDepartment);
					intent.putExtra("grade", grade);
					intent.putExtra("servicePerson", servicePerson);
					startActivity(intent);
					finish();
				}
			}
		});

		// Each button and its enclosing row run the same steps: clear the other button, then check
		// this one. This is what keeps cb_pay1 and cb_pay2 from both being checked.
		cb_pay1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cb_pay2.isChecked()) {
					cb_pay2.setChecked(false);
				}
				cb_pay1.setChecked(true);
			}
		});
		cb_pay2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cb_pay1.isChecked()) {
					cb_pay1.setChecked(false);
				}
				cb_pay2.setChecked(true);
			}
		});
		// Tapping anywhere in a row selects it just as tapping its button does.
		rl_pay1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cb_pay2.isChecked()) {
					cb_pay2.setChecked(false);
				}
				cb_pay1.setChecked(true);
			}
		});
		rl_pay2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cb_pay1.isChecked()) {
					cb_pay1.setChecked(false);
				}
				cb_pay2.setChecked(true);
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No request is sent until one option is checked, and the checked one decides
				// PaymentType.
				if (!cb_pay1.isChecked() && !cb_pay2.isChecked()) {
					MessShow("请选择支付方式");
				} else {
					if (cb_pay1.isChecked()) {
						PaymentType = 0;
					} else {
						PaymentType = 1;
					}
					doJsonRequest();
				}
			}
		});
	}

	/**
	 * 请求地址
	 * 
	 * @return
	 */
	private String getRequestUrl() {
		return "http://patientapi.example/PrivateDoctorService/CreateOrder";
	}

	/**
	 * 获取请求的JSONobject
	 * 
	 * @return
	 */
	private JSONObject getRequestObject() {
		JSONObject object = null;
		try {
			// The body combines LoginName and PassWord from info's getters, PlatformType 2 and the
			// doctor id. As in the other requests, only the CBCString encryption and the MD5 of
			// this text are sent.
			JSONStringer builder = new JSONStringer()//
					.object()//
					.key("LoginName").value(info.getLoginName())//
					.key("PassWord").value(info.getPasswordDecrypt())//
					.key("PlatformType").value(2)//
					.key("DoctorUserId").value(DocUserID)//
					.endObject();
			Map<String, String> mapEn = Encryption.getEncryption(builder
					.toString());
			String paraHashMD5 = Encryption.getMD5(builder.toString());
			String paraHashCBC = mapEn.get("CBCString");
			JSONStringer paramjsonbuilder = new JSONStringer().object()
					.key("ParaHashCBC").value(paraHashCBC).key("ParaHashMd5")
					.value(paraHashMD5).endObject();
			object = new JSONObject(paramjsonbuilder.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 提交请求
	 */
	private void doJsonRequest() {
		// The dialog opened here is closed by pdDialog in both callbacks.
		showLoading("提示", getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject object = getRequestObject();
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, object, this, this);
		jsonObjectRequest.setTag(ChoicePayActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue()
				.add(jsonObjectRequest);
	}

	/**
	 * 错误返回
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		pdDialog.dismiss();
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}

	/**
	 * 正确返回
	 */
	@Override
	public void onResponse(JSONObject response) {
		pdDialog.dismiss();
		try {
			boolean IsSuccess = false;
			// This fallback text is shown only when response is null. A reply without
			// ReturnMessage throws at getString and ends in the catch, so no message is shown.
			String ReturnMessage = "您的网络不太给力，请稍候再试！";
			if (response != null && !"".equals(response)) {
				IsSuccess = response.getBoolean("IsSuccess");
				ReturnMessage = response.getString("ReturnMessage");
			}
			if (IsSuccess) {
				// ReturnData holds the order number as a string. An empty value or the text
				// "null", which getString yields for a JSON null, leaves the user on this screen
				// with no message.
				String orderString = response.getString("ReturnData");
				if (orderString != null && !"".equals(orderString)
						&& !"null".equals(orderString)) {
					// Forwards everything this screen received, plus OrderNO and PaymentType.
					// Unlike the back path, IsRenew is included.
					Intent intent = new Intent(this, WebviewPayActivity.class);
					intent.putExtra("OrderNO", orderString);
					intent.putExtra("PaymentType", PaymentType);
					intent.putExtra("DocUserID", DocUserID);
					
					
					intent.putExtra("serviceMoney", serviceMoney);
					intent.putExtra("isServicePriceHasChanged", isServicePriceHasChanged);
					intent.putExtra("NewServicePrice", NewServicePrice);
					intent.putExtra("docName", docName);
					intent.putExtra("picPath", picPath);
					intent.putExtra("title", title);
					intent.putExtra("HospitalAndDepartment", HospitalAndDepartment);
					intent.putExtra("grade", grade);
					intent.putExtra("servicePerson", servicePerson);
					intent.putExtra("IsRenew", IsRenew);
					startActivity(intent);
					// Finishing here means going back from the payment page does not return to
					// this screen.
					finish();
				}
			} else {
				MessShow(ReturnMessage);
			}
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}
	}
}
