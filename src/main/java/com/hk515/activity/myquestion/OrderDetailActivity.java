/*
 * Shows the detail of one paid doctor order and lets the patient open the doctor's profile, renew
 * the service, rate it or file a complaint. onCreate binds the views, posts an encrypted request
 * for the order detail and wires the click handlers. onResponse fills the shared field item, which
 * the renew and grade handlers read; both do nothing while it is still null. Renewal checks and
 * grade submissions each post their own request with the same tag as the detail request, so onStop
 * can cancel all of them together. The fields canRequest and myGrade carry state between click
 * handlers, the rating grid adapter and the network callbacks.
 */
package com.hk515.activity.myquestion;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.ChoicePayActivity;
import com.hk515.activity.registration.BespeakDoctorDetailActivity;
import com.hk515.entity.OrderDoctorInfo;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 订单详情
 * 
 */
@SuppressWarnings("deprecation")
public class OrderDetailActivity extends BaseActivity implements
		Response.Listener<JSONObject>, Response.ErrorListener {
	private ImageView img_doc;
	private TextView txt_name, txt_zc, txt_money, txt_score, txt_count,
			txt_hospital, txt_hobby;
	private Button btn_grade, btn_renew, btn_complaint;// 评分、续费、投诉
	/**
	 * Set only by onResponse, and stays null until the detail request succeeds or at least gets as
	 * far as building the object; the renew and grade handlers return at once while it is null.
	 */
	private OrderDoctorInfo item = null;
	private Button btn_ok, btn_cancel;
	private GridView gv;
	private View view;
	private View rl_base;
	private PopupWindow popupWindow;
	/**
	 * Score picked in the rating grid, where 0 means nothing is picked yet; the popup's OK button
	 * refuses to submit while it is 0, and addGrade sends it as Score.
	 */
	private int myGrade = 0;
	/**
	 * Doctor id taken from the launching Intent; it goes into the body of every request and is
	 * passed on to the profile, complaint and payment screens.
	 */
	private String DocUserID;
	/**
	 * Read from the Intent with a default of 0; it is sent as ServiceType by addGrade and
	 * validatorPatient and forwarded to ChoicePayActivity.
	 */
	private int ServiceType;
	/**
	 * Gates renew clicks; onStop also sets it back to true, because a cancelled Volley request
	 * delivers neither callback and the flag would otherwise stay false.
	 */
	private boolean canRequest = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);

		// initControll has to run before doJsonRequest, because it reads DocUserID from the
		// Intent, which the request body needs. It also has to run before initClick, because it
		// binds the views that get listeners.
		initControll();
		doJsonRequest();
		initClick();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels every pending request of this screen by its tag: the detail load, the renew
		// check and the grade submission all use the simple class name.
		if (VolleyTool.getInstance(OrderDetailActivity.this).getmRequestQueue() != null) {
			VolleyTool.getInstance(OrderDetailActivity.this).getmRequestQueue()
					.cancelAll(OrderDetailActivity.class.getSimpleName());
		}
		// Reset here because the requests cancelled above will never run the callbacks that
		// normally clear the flag.
		canRequest = true;
		dismissLoading();
	}

	private void initControll() {
		setText(R.id.topMenuTitle, "订单详情");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);
		// getStringExtra gives null when the extra is absent, and that null DocUserID would then
		// be sent in the requests as is.
		Intent intent = getIntent();
		DocUserID = intent.getStringExtra("DocUserID");
		ServiceType = intent.getIntExtra("ServiceType", 0);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_zc = (TextView) findViewById(R.id.txt_zc);
		txt_hospital = (TextView) findViewById(R.id.txt_hospital);
		txt_score = (TextView) findViewById(R.id.txt_score);
		txt_money = (TextView) findViewById(R.id.txt_money);
		txt_count = (TextView) findViewById(R.id.txt_count);
		txt_hobby = (TextView) findViewById(R.id.txt_hobby);
		btn_grade = (Button) findViewById(R.id.btn_grade);
		btn_renew = (Button) findViewById(R.id.btn_renew);
		btn_complaint = (Button) findViewById(R.id.btn_complaint);
		img_doc = (ImageView) findViewById(R.id.img_doc);
		rl_base = findViewById(R.id.rl_base);

	}

	private void initClick() {
		rl_base.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the doctor's profile for this order; page_flag is passed through
				// unchanged.
				Intent intent = new Intent(OrderDetailActivity.this,
						BespeakDoctorDetailActivity.class);
				intent.putExtra("doctorId", DocUserID);
				intent.putExtra("page_flag", 100);
				startActivity(intent);
			}
		});
		btn_renew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores the click until onResponse has created item.
				if (item == null || "".equals(item)) {
					return;
				}
				// Service types 0 and 4 refuse renewal locally, so no request is sent.
				if(item.getDoctorServiceType() == 0 ||item.getDoctorServiceType() == 4 ){
					showSingleBtn(v, "医生已关闭该项服务，不能再续费！", "知道了");
				}else {
					// A false IsRenew from the server refuses renewal locally with a message; only
					// when it is true is the server asked again through validatorPatient.
					if (item.isIsRenew()) {
						// canRequest blocks a second renewal check while one is in flight. Both
						// callbacks of validatorPatient set it back to true.
						if (canRequest) {
							canRequest = false;
							validatorPatient(v);
						}
					} else {
						showSingleBtn(v, "请下个月再续！", "知道了");
					}
				}
			}
		});
		btn_grade.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item == null || "".equals(item)) {
					return;
				}
				// Rating is allowed only once RemainServiceDay has reached 0.
				if (item.getRemainServiceDay() != 0) {
					showSingleBtn(v, "请在服务结束后再评分！", "知道了");
				} else if (item.getMyGrade() != null
						&& !"".equals(item.getMyGrade())
						&& !"null".equals(item.getMyGrade())
						&& !"0".equals(item.getMyGrade())
						&& !"0.0".equals(item.getMyGrade())) {
					return;
				} else {
					showWindow(v);
				}
			}
		});
		btn_complaint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,
						ComplaintActivity.class);
				intent.putExtra("DocUserID", DocUserID);
				startActivity(intent);
			}
		});
	}

	private void showWindow(View parent) {
		// Clearing the field first makes the build branch run on every call, so each time the
		// popup is opened it gets a fresh grid and adapter, with no choice checked.
		popupWindow = null;

		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.service_grade, null);
			popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);

			// 找到布局控件
			TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
			gv = (GridView) view.findViewById(R.id.gv);
			btn_ok = (Button) view.findViewById(R.id.btn_ok);
			btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			List<Integer> list = new ArrayList<Integer>();
			// Adds i + 1 for i from 5 to 9, so the grid offers the scores 6, 7, 8, 9 and 10.
			for (int i = 5; i < 10; i++) {
				list.add(i + 1);
			}
			MyAdapter adapter = new MyAdapter(list, OrderDetailActivity.this);
			gv.setAdapter(adapter);
			// item is not null here, because the grade handler returned early when it was.
			txt_title.setText("请为" + item.getRealName() + "的服务评分");
			btn_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Submits only after a score has been picked; addGrade reads myGrade, and the
					// popup is dismissed right after the request is queued.
					if (myGrade != 0) {
						addGrade();
						popupWindow.dismiss();
					} else {
						MessShow("请为本次服务评分之后再提交");
					}
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

		}

		// Makes the popup take focus and lets touches outside it count; it is then centred over
		// the whole window.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Builds the detail endpoint by adding a fixed path to the base URL held in the request_url
	 * string resource.
	 */
	private String getRequestUrl() {
		StringBuilder urlBase = new StringBuilder(getString(R.string.request_url));
		urlBase.append("PrivateDoctorService/GetPaymentDoctorOrderDetail");
		return urlBase.toString();
	}

	/**
	 * Wraps the request in two layers. The plain JSON (login name, decrypted password, platform
	 * type, doctor id) goes to Encryption. Only the CBCString entry of the returned map and the
	 * value of Encryption.getMD5 are sent, under ParaHashCBC and ParaHashMd5. On a JSONException
	 * it returns null, and doJsonRequest still passes that null on.
	 */
	private JSONObject getRequestObject() {
		// 获取request请求需要的object的参数；
		JSONObject object = null;
		try {
			JSONStringer v = new JSONStringer()
					.object()
					.key("LoginName")
					.value(info.getLoginName())
					.key("PassWord")
					.value(info.getPasswordDecrypt())
					.key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("DoctorUserId")
					.value(DocUserID)
					.endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
			String MD5String = Encryption.getMD5(v.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer()
					.object()
					.key("ParaHashCBC")
					.value(CBCString)
					.key("ParaHashMd5")
					.value(MD5String)
					.endObject();

			object = new JSONObject(vehicle.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	private void doJsonRequest() {
		// The loading tip is dismissed by whichever of onResponse or onErrorResponse runs.
		showLoading(getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject object = getRequestObject();

		// The activity itself is both the success and the error listener, so the result arrives in
		// onResponse or onErrorResponse below.
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, object, this, this);
		jsonObjectRequest.setTag(OrderDetailActivity.class.getSimpleName());
		VolleyTool.getInstance(OrderDetailActivity.this).getmRequestQueue()
				.add(jsonObjectRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// item keeps its value, so after a failed first load the rate and renew buttons stay
		// inactive.
		dismissLoading();
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}

	@Override
	public void onResponse(JSONObject response) {
		dismissLoading();
		boolean IsSuccess = false;// 是否成功
		// These defaults apply when the response is null: IsSuccess stays false and the generic
		// failure text is used.
		String ReturnMessage = this
				.getResources().getString(R.string.request_faild);// 提示语 默认为请求失败
		try {
			if (response != null && !"".equals(response)) {
				IsSuccess = response.getBoolean("IsSuccess");
				ReturnMessage = response.getString("ReturnMessage");
			}
			if (IsSuccess) {

				JSONObject obj = response.getJSONObject("ReturnData");
				// item is assigned before any field is read, so if a key is missing and a getter
				// throws, the catch only logs it. item then stays a partly filled object that the
				// display block below still shows.
				item = new OrderDoctorInfo();
				String serviceMoney = obj.getString("ServicePrice");
				// The price is cut at its first dot, so "200.00" becomes "200", while a value
				// without a dot is kept whole.
				if (serviceMoney.contains(".")) {
					int index = serviceMoney.indexOf(".");
					serviceMoney = serviceMoney.substring(0, index);
				}
				item.setUserId(obj.getString("DoctorUserId"));
				item.setRealName(obj.getString("DoctorName"));
				item.setSmallUserIconUrl(obj.getString("DoctorIcon"));
				item.setDoctorTitleName(obj.getString("PositionalName"));
				item.setHospitalName(obj.getString("HospitalAndDepartmentName"));
				item.setDoctorServiceId(obj.getLong("DoctorServiceId"));// 服务id
				item.setServicePrice(serviceMoney);
				item.setSurplusPeopleAmount(obj.getInt("RemainPeopleCount"));// 剩余病人量
				item.setAvgScore(obj.getString("Grade"));
				item.setRemainServiceDay(obj.getInt("RemainServiceDay"));// 剩余服务天数
																			// 为0不能再评分
				item.setDoctorServiceType(obj.getInt("PrivateDoctorCurrentServiceType"));// 医生当前服务状态
				item.setIsRenew(obj.getBoolean("IsRenew"));
				item.setDescription(obj.getString("Hobby"));
				item.setNewServicePrice(obj.getString("NewServicePrice"));
				item.setServicePriceHasChanged(obj
						.getBoolean("ServicePriceHasChanged"));
				item.setServiceDate(obj.getString("SeviceDate"));
				item.setMyGrade(obj.getString("MyGrade"));
			} else {
				MessShow(ReturnMessage);
			}
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
		}
		// Runs after both success and failure; if the first load failed, item is null and the
		// views keep their layout defaults.
		if (item != null && !"".equals(item)) {
			if (item.getRealName() != null && !"".equals(item.getRealName())) {
				txt_name.setText(item.getRealName().trim());
			}
			if (item.getDoctorTitleName() != null
					&& !"".equals(item.getDoctorTitleName())) {
				txt_zc.setText(item.getDoctorTitleName().trim());
			}

			if (item.getHospitalName() != null
					&& !"".equals(item.getHospitalName())) {
				txt_hospital.setText(item.getHospitalName().trim());
			}

			if (item.getDescription() != null
					&& !"".equals(item.getDescription())) {
				txt_hobby.setText("擅长疾病：" + item.getDescription().trim());
			}
			if (item.getServicePrice() != null
					&& !"".equals(item.getServicePrice())) {
				txt_money.setText("服务费：￥" + item.getServicePrice() + "/月");
			} else {
				txt_money.setText("服务费：￥0/月");
			}
			// A missing, "null" or zero average shows the fixed text "8.0分" instead of the server
			// value.
			if (item.getAvgScore() == null || "".equals(item.getAvgScore())
					|| "null".equals(item.getAvgScore())
					|| "0".equals(item.getAvgScore())
					|| "0.0".equals(item.getAvgScore())) {
				txt_score.setText("8.0分");

			} else {
				txt_score.setText(item.getAvgScore().trim() + "分");
			}
			// A missing service period leaves only the label, with nothing after it.
			if (item.getServiceDate() != null
					&& !"".equals(item.getServiceDate())
					&& !"null".equals(item.getServiceDate())) {
				txt_count.setText("服务期：" + item.getServiceDate());
			} else {
				txt_count.setText("服务期：");
			}
			// Loads the doctor icon through Universal Image Loader with getOptionsdoctor; without
			// a usable URL the bundled default drawable is shown.
			if (item.getSmallUserIconUrl() != null
					&& !item.getSmallUserIconUrl().equals("")
					&& !"null".equals(item.getSmallUserIconUrl())) {
				ImageLoader.getInstance().displayImage(
						item.getSmallUserIconUrl(), img_doc, getOptionsdoctor());
			} else
				img_doc.setImageResource(R.drawable.defaultt);

			// The grade button is changed only when no service days remain. While days remain, its
			// state is left as it is, and the click handler shows a wait message instead.
			if (item.getRemainServiceDay() == 0) {
				if (item.getMyGrade() != null && !"".equals(item.getMyGrade())
						&& !"null".equals(item.getMyGrade())
						&& !"0".equals(item.getMyGrade())
						&& !"0.0".equals(item.getMyGrade())) {
					// Example: MyGrade "9.0" sets the text to "已评分：9.0分" and makes the button
					// unclickable.
					btn_grade.setText("已评分：" + item.getMyGrade() + "分");
					btn_grade.setClickable(false);
				} else {
					btn_grade.setClickable(true);
				}
			}
		}
	}

	/**
	 * Gives single selection among RadioButtons that sit in a GridView rather than a RadioGroup.
	 * checkedPosition holds the position of the checked button, -1 meaning none.
	 */
	class MyAdapter extends BaseAdapter {

		private List<Integer> list = new ArrayList<Integer>();
		/**
		 * Context used only to inflate the row layout.
		 */
		private Context mContent;
		private int checkedPosition = -1;

		public MyAdapter(List<Integer> list, Context mContent) {
			this.list = list;
			this.mContent = mContent;
		};

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The score for this cell; for example, position 0 gives 6 and position 4 gives 10.
			final int grade = list.get(position);
			View view = convertView;
			final ViewHolder viewHolder;
			// view has just been set to convertView, so this branch runs on every call and each
			// row is inflated fresh with a new holder.
			if (view == convertView) {
				view = LayoutInflater.from(mContent).inflate(
						R.layout.service_grade_item, null);
				viewHolder = new ViewHolder();
				viewHolder.item_txt = (TextView) view
						.findViewById(R.id.item_txt);
				viewHolder.item_rdo = (RadioButton) view
						.findViewById(R.id.item_rdo);
				viewHolder.rl_item = view.findViewById(R.id.rl_item);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
				view.setTag(viewHolder);
			}
			viewHolder.item_txt.setText(grade + "分");
			viewHolder.rl_item.setFocusable(false);
			// The button's id is set to its position, so the checked-change listener can find the
			// previously checked button through gv.findViewById(checkedPosition) and uncheck it.
			viewHolder.item_rdo.setId(position);
			viewHolder.item_rdo.setFocusable(true);
			viewHolder.item_rdo
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {// 若当前的radioButton时被选中状态 那么之前被选中的就是要换成非选中状态
								// -1 means nothing was checked before, so there is nothing to
								// uncheck.
								if (checkedPosition != -1) {
									RadioButton rdo_temp = (RadioButton) gv
											.findViewById(checkedPosition);
									if (rdo_temp != null)
										rdo_temp.setChecked(false);
								}
								// Remembers this button as the checked one; its id equals its
								// position.
								checkedPosition = buttonView.getId();
							}
						}

					});
			// When the radio button itself is tapped, it becomes checked first, which fires the
			// listener above; this click handler then copies the cell's score into myGrade.
			viewHolder.item_rdo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (viewHolder.item_rdo.isChecked()) {
						myGrade = grade;
					}
				}
			});
			// Tapping anywhere on the row checks its radio button, which unchecks the old one
			// through the listener, and records the score.
			viewHolder.rl_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					viewHolder.item_rdo.setChecked(true);
					myGrade = grade;
				}
			});
			// Restores the check when the row for the chosen position is built again.
			if (checkedPosition == position) {
				viewHolder.item_rdo.setChecked(true);
			}
			return view;
		}
	}

	/**
	 * Holds the text, radio button and row container of one rating cell; it is stored as the row's
	 * tag.
	 */
	class ViewHolder {
		TextView item_txt;
		RadioButton item_rdo;
		View rl_item;
	}

	/**
	 * 添加评分
	 */
	private void addGrade() {
		
		// Posts the picked score with the login, doctor id, ServiceType and user id, wrapped in
		// the same two layers as the detail request. On success it writes the score into item and
		// disables the grade button.
		showLoading(getResources().getString(R.string.tip_commit));
		// 获取request请求需要的object的参数；
		try {
			JSONStringer v = new JSONStringer()
					.object()
					.key("LoginName")
					.value(info.getLoginName())
					.key("PassWord")
					.value(info.getPasswordDecrypt())
					.key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("DoctorUserId")
					.value(DocUserID)
					.key("Score")
					.value(myGrade)
					.key("IsValid")
					.value(true)
					.key("ServiceType")
					.value(ServiceType)
					.key("UserId")
					.value(info.getUserID())
					.endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
			String MD5String = Encryption.getMD5(v.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer()
					.object()
					.key("ParaHashCBC")
					.value(CBCString)
					.key("ParaHashMd5")
					.value(MD5String)
					.endObject();
			JSONObject object = new JSONObject(vehicle.toString());

			StringBuilder urlBase = new StringBuilder(
					getString(R.string.request_url));
			urlBase.append("QAService/AddGradeRecord");
			String URL = urlBase.toString();
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Request.Method.POST, URL, object,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								dismissLoading();
								String ReturnMessage = OrderDetailActivity.this
										.getResources().getString(
												R.string.request_faild);
								if (!response.equals("") && response != null) {
									boolean IsSuccess = response
											.getBoolean("IsSuccess");
									String sm = response
											.getString("ReturnMessage");
									// An empty server message keeps the default failure text.
									if (sm != null && !"".equals(sm)) {
										ReturnMessage = sm;
									}

									if (IsSuccess) {
										// Stores the score with ".0" added, so 8 becomes "8.0".
										// Since myGrade is between 6 and 10 by this point, the
										// test below always passes and the button is disabled with
										// the score shown.
										item.setMyGrade(myGrade + ".0");
										if (item.getMyGrade() != null
												&& !"".equals(item.getMyGrade())
												&& !"null".equals(item
														.getMyGrade())
												&& !"0".equals(item.getMyGrade())
												&& !"0.0".equals(item
														.getMyGrade())) {
											btn_grade.setText("已评分："
													+ item.getMyGrade() + "分");
											btn_grade.setClickable(false);
										} else {
											btn_grade.setClickable(true);
										}

									} else {
										MessShow(ReturnMessage);
									}
								}
							} catch (Exception e) {
								e.getStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error,
									OrderDetailActivity.this));
						}
					});
			// Shares the screen's tag, so onStop cancels a submission that is still pending.
			request.setTag(OrderDetailActivity.class.getSimpleName());
			VolleyTool.getInstance(OrderDetailActivity.this)
					.getmRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 请求服务端确认，当前病人是否可再续费
	 * @param parent 弹出框父布局
	 */
	private void validatorPatient(final View parent) {
		// Asks the server whether renewal is allowed now, sending the same wrapped body plus
		// ServiceType. On success it opens ChoicePayActivity with IsRenew set to true; otherwise
		// it shows the server's message in a single-button dialog anchored at parent.
		showLoading(getResources().getString(R.string.tip_init));
		// 获取request请求需要的object的参数；
		try {
			JSONStringer v = new JSONStringer()
					.object()
					.key("LoginName")
					.value(info.getLoginName())
					.key("PassWord")
					.value(info.getPasswordDecrypt())
					.key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("DoctorUserId")
					.value(DocUserID)
					.key("ServiceType")
					.value(ServiceType)
					.endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
			String MD5String = Encryption.getMD5(v.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer()
					.object()
					.key("ParaHashCBC")
					.value(CBCString)
					.key("ParaHashMd5")
					.value(MD5String)
					.endObject();
			JSONObject object = new JSONObject(vehicle.toString());

			StringBuilder urlBase = new StringBuilder(
					getString(R.string.request_url));
			urlBase.append("QAService/NewCheckCanRenewalService");
			String URL = urlBase.toString();
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Request.Method.POST, URL, object,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Cleared before parsing, so a later renew tap works even if the code
							// below throws.
							canRequest = true;
							try {
								dismissLoading();
								String ReturnMessage = OrderDetailActivity.this
										.getResources().getString(
												R.string.request_faild);
								if (!response.equals("") && response != null) {
									boolean IsSuccess = response
											.getBoolean("IsSuccess");
									String sm = response
											.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
										ReturnMessage = sm;
									}

									if (IsSuccess) {
										Intent intent = new Intent(OrderDetailActivity.this, ChoicePayActivity.class);
										intent.putExtra("DocUserID", DocUserID);
										intent.putExtra("ServiceType", ServiceType);
										intent.putExtra("IsRenew", true);
										startActivity(intent);
									} else {
										// A refusal from the server shows its own ReturnMessage,
										// or the generic failure text when that message is empty.
										showSingleBtn(parent, ReturnMessage, "知道了");
									}
								}
							} catch (Exception e) {
								e.getStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Also cleared on error, so the user can tap renew again.
							canRequest = true;
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error,
									OrderDetailActivity.this));
						}
					});
			request.setTag(OrderDetailActivity.class.getSimpleName());
			VolleyTool.getInstance(OrderDetailActivity.this)
					.getmRequestQueue().add(request);
		} catch (JSONException e) {
			// If building the body throws, nothing is queued and the loading tip stays up;
			// canRequest stays false until onStop resets it.
			e.printStackTrace();
		}

	}

}
