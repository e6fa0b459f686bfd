/*
 * Shows one doctor's details and routes the patient to booking, ordering or asking a question.
 * onCreate reads the doctor id from the "UserID" extra, loads the signed-in user's credentials and
 * posts to QAService/GetDoctorDetails. A successful reply fills the fields, is saved to the
 * "doctorInfo" preferences, and reaches decideCondition through the Handler, which lays out the
 * views by DoctorServiceType. The order button leads to login, registration, dossier or question
 * screens, or runs validatorPatient, whose type-2 refusals can open a popup that submits through
 * sendValidator. Every request is tagged with the class's simple name, so onStop can cancel them
 * all together.
 */
package com.hk515.activity.yygh;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.askdoctor.OrderActivity;
import com.hk515.activity.askdoctor.PerfectDossierActivity;
import com.hk515.activity.myquestion.MyQuestionDetailActivity;
import com.hk515.activity.registration.DoctorGoodDiseaseActivity;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.activity.user.UserRegisterRealActivity;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.UserLogin;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 医生详细
 *
 */
public class DoccenterAct extends BaseActivity {

	/**
	 * Opens the booking screen; decideCondition shows it only when YYGHDoctorId is not "0".
	 */
	private Button btn_order;
	/**
	 * Main action button; its visibility, text and enabled state come from decideCondition, and
	 * its click route from DoctorServiceType and the login state.
	 */
	private Button btn_poseOrder;
	private ImageView img_pic;
	private TextView txt_hospitalName, txt_doctorTitleName, txt_goodAtDisease,txt_departmentName;
	private TextView txt_patientServicesCount, txt_servicePrice, txt_avgScore;
	
	/**
	 * Doctor attributes taken from the GetDoctorDetails reply; string fields can hold the text
	 * "null" when the reply had a JSON null, which decideCondition filters out.
	 */
	private String PicPath, Description, goodAtDisease, ServicePrice,
			doctorTitleName, realName, hospitalName,departmentName;
	/**
	 * userId is the doctor id received in the starting Intent and is sent as BeViewUserId; it is
	 * distinct from userID below.
	 */
	private String SmallUserIconUrl, YYGHDoctorId, LargeUserIconUrl, userId;
	/**
	 * DoctorServiceType selects the layout and click route: 0 hides the action button, 1 and 3 are
	 * the ordering types, and 2 is the question-with-validation type.
	 */
	private int PatientServicesCount, SurplusPeopleAmount, AvgScore,
			DoctorServiceType;
	/**
	 * Doctor user id returned by the server; it stays null until a detail reply succeeds, and
	 * onRestart uses that to choose between redrawing and reloading.
	 */
	private String userID;
	/**
	 * The "doctorInfo" preferences, which cache the last successful detail reply.
	 */
	private SharedPreferences preferences;
	/**
	 * When false, types 1 and 3 skip the availability check and go straight to the dossier or
	 * question screens.
	 */
	private boolean IsShowOrderButton = false;
	private boolean CanAskQuestion;
	/**
	 * Both flags come from the signed-in user record; IsExperienceState "2" is the only value that
	 * lets the action button continue past registration.
	 */
	private String IsMedicalRecords,IsExperienceState;
	/**
	 * Id of the signed-in patient, sent as UserId by sendValidator.
	 */
	private String userid;
	/**
	 * ServiceType sent to CheckCanAskQuestion; it keeps its previous value, starting at 1, when
	 * DoctorServiceType is neither 1, 2 nor 3.
	 */
	private int docServiceType = 1;
	/**
	 * Empty until a login is found, so a guest's requests carry empty credentials.
	 */
	private String loginName = "", passWord = "";
	private View lay_goodAtDisease, lay_userPrice, lay_servicePrice;

	/**
	 * Reads the doctor id that getDoctorDetails later sends as BeViewUserId.
	 */
	private void getData() {
		Intent intent = getIntent();
		if (!intent.equals("") && intent != null) {
			userId = intent.getStringExtra("UserID");
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docgroup_doccenter);
		// getData must run before initView, because initView starts the detail request that needs
		// userId; onClick runs after initView because it attaches listeners to the views initView
		// finds.
		getData();
		initView();
		onClick();
	}

	@Override
	protected void onStop() {
		// Cancels every pending request of this screen by its shared tag, so none of their
		// callbacks run against a stopped activity.
		super.onStop();
		// 取消volley请求
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(DoccenterAct.class.getSimpleName());
		}
	}

	@Override
	protected void onRestart() {
		// Reloads the credentials on return, since the user may have logged in or registered on a
		// screen started from here.
		super.onRestart();
		manage = new PropertiesManage();
		isLogin = manage.IsLogin();
		if (manage.IsLogin()) {
			UserLogin info = manage.GetUser();
			userid = info.getUserID();
			loginName = info.getLoginName();
			passWord = info.getPasswordDecrypt();
			IsExperienceState = info.getIsExperienceState();
		}
		// userID is non-null only after a detail reply has been parsed, so the cached fields are
		// just redrawn; otherwise the whole request is repeated.
		if (userID != null) {
			decideCondition();
		} else {
			showLoading("提示", "正在加载，请稍候！");
			getDoctorInfo();
		}

	}

	/**
	 * Sets the views from the current fields. Type 0 hides the score, both price rows and the
	 * action button. Types 1 and 3 show the score, and with IsShowOrderButton show both price
	 * rows; SurplusPeopleAmount 0 disables the button as "已订满", while 5 enables it as "订购". Types
	 * 1 and 3 without the order flag, and type 2, hide the score and prices but leave the button
	 * enabled. Any other type leaves visibility unchanged.
	 */
	private void decideCondition() {
		try {
			if (DoctorServiceType == 0) {
				// 不显示按钮
				txt_avgScore.setVisibility(View.GONE);
				setGone(R.id.lay_userPrice);
				setGone(R.id.lay_servicePrice);
				btn_poseOrder.setVisibility(View.GONE);
			} else if (DoctorServiceType == 1 || DoctorServiceType == 3) {
				btn_poseOrder.setVisibility(View.VISIBLE);
				txt_avgScore.setVisibility(View.VISIBLE);
				txt_avgScore.setText(AvgScore + "分");
				
				if (IsShowOrderButton) {
					if (SurplusPeopleAmount == 0) {
						// 已订满
						btn_poseOrder.setText("已订满");
						lay_userPrice.setVisibility(View.VISIBLE);
						lay_servicePrice.setVisibility(View.VISIBLE);
						btn_poseOrder.setEnabled(false);
					} else {
						btn_poseOrder.setText("订购");
						lay_userPrice.setVisibility(View.VISIBLE);
						lay_servicePrice.setVisibility(View.VISIBLE);
						btn_poseOrder.setEnabled(true);
					}
				} else {
					btn_poseOrder.setVisibility(View.VISIBLE);
					txt_avgScore.setVisibility(View.GONE);
					setGone(R.id.lay_servicePrice);
					setGone(R.id.lay_userPrice);
					btn_poseOrder.setEnabled(true);
				}
			} else if (DoctorServiceType == 2) {
				btn_poseOrder.setVisibility(View.VISIBLE);
				txt_avgScore.setVisibility(View.GONE);
				setGone(R.id.lay_servicePrice);
				setGone(R.id.lay_userPrice);
				btn_poseOrder.setEnabled(true);
			}
			// The booking button is shown for any YYGHDoctorId except "0".
			if (!YYGHDoctorId.equals("0")) {
				btn_order.setVisibility(View.VISIBLE);
			} else {
				btn_order.setVisibility(View.GONE);
			}

			if (!realName.equals("null") && realName != null) {
				setText(R.id.topMenuTitle, realName);
			}

			if (doctorTitleName != null && !doctorTitleName.equals("null")) {
				txt_doctorTitleName.setText(doctorTitleName);
			}
			if(!departmentName.equals("null") && departmentName != null){
				txt_departmentName.setText(departmentName);
			}
			if (!hospitalName.equals("null") && hospitalName != null) {
				txt_hospitalName.setText(hospitalName);
			}
			if (!goodAtDisease.equals("null") && goodAtDisease != null) {
				txt_goodAtDisease.setText(goodAtDisease);
			}
			// For example, PatientServicesCount 120 reads "120人", and ServicePrice "30" reads
			// "￥30/月".
			txt_patientServicesCount.setText(PatientServicesCount + "人");
			txt_servicePrice.setText("￥" + ServicePrice + "/月");
			PicPath = SmallUserIconUrl;
			// Loads the small icon only for a real URL; empty text or the text "null" shows the
			// default drawable instead.
			if (PicPath != null && !PicPath.equals("") && !PicPath.equals("null")) {
				ImageLoader.getInstance().displayImage(PicPath,img_pic,getOptionsdoctor());
			} else {
				img_pic.setBackgroundResource(R.drawable.defaultt);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the what == 1 message sent after a detail reply is parsed and saved, and redraws
	 * only when the carried Boolean is true.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				boolean isSuccess = (Boolean) msg.obj;
				if (isSuccess) {
					decideCondition();
				}
			}
		}
	};

	/**
	 * Finds the views, fills the credential fields when a user is logged in, and then starts the
	 * first detail request behind a loading dialog.
	 */
	private void initView() {
		preferences = getSharedPreferences("doctorInfo",
				MODE_PRIVATE);
		setClickBackListener(R.id.btn_back);
		btn_order = (Button) findViewById(R.id.btn_order);
		btn_poseOrder = (Button) findViewById(R.id.btn_poseOrder);
		img_pic = (ImageView) findViewById(R.id.doccenter_image);
		// The score text lives in the view with id txt_userPrice, inside lay_userPrice.
		txt_avgScore = (TextView) findViewById(R.id.txt_userPrice);

		txt_doctorTitleName = (TextView) findViewById(R.id.txt_doctorTitleName);// 职称
		txt_goodAtDisease = (TextView) findViewById(R.id.txt_goodAtDisease);// 擅长疾病
		txt_hospitalName = (TextView) findViewById(R.id.txt_hospitalName);// 医院名称
		txt_departmentName = (TextView)findViewById(R.id.txt_departmentName);//科室名称
		txt_patientServicesCount = (TextView) findViewById(R.id.txt_patientServicesCount);// 服务人数
		txt_servicePrice = (TextView) findViewById(R.id.txt_servicePrice);// 服务价格

		lay_goodAtDisease = findViewById(R.id.lay_goodAtDisease);
		lay_userPrice = findViewById(R.id.lay_userPrice);
		lay_servicePrice = findViewById(R.id.lay_servicePrice);
		// ll_main is the anchor that showWindow later uses to place the popup.
		ll_main = findViewById(R.id.ll_main);
		setText(R.id.btn_back, "返回");
		setnotsee(R.id.btnTopMore);
		manage = new PropertiesManage();
		isLogin = manage.IsLogin();
		// 如果当前用户是登录状态 则保存当前用户
		if (manage.IsLogin()) {
			UserLogin info = manage.GetUser();
			userid = info.getUserID();
			loginName = info.getLoginName();
			passWord = info.getPasswordDecrypt();
			IsExperienceState = info.getIsExperienceState();
		}
		showLoading("提示", "正在加载，请稍候！");
		// 网络请求医生信息
		getDoctorInfo();

	}

	/**
	 * Attaches the three click routes; they read fields filled by the detail reply, so before a
	 * reply arrives they work with defaults or nulls.
	 */
	private void onClick() {
		btn_poseOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not logged in opens the login screen; logged in without an experience state does
				// nothing; a state other than "2" opens registration with MyFlags 2.
				if(isLogin){
					if (IsExperienceState == null || "".equals(IsExperienceState)){
	            		
	            		return;
	            	}
					if ("2".equals(IsExperienceState)){
					
					if (DoctorServiceType == 1 || DoctorServiceType ==3) {
						// With ordering enabled, availability is checked with the server first;
						// otherwise the patient goes directly to the dossier or question flow.
						if (IsShowOrderButton) {
							validatorPatient();
						} else{
							IsMedicalRecords = info.getIsMedicalRecords();
		            		boolean jumpPerfectDossier = false;
		            			
		            		// The dossier screen opens only when the user has no medical records
		            		// flag of "true" and "firstDossier" in "hk_question_doc" is still
		            		// false; in every other case the question detail screen opens.
		            		if((IsMedicalRecords == null || "".equals(IsMedicalRecords)) || !IsMedicalRecords.equals("true"))
		            		{
		            			SharedPreferences sharedPreferences = getSharedPreferences("hk_question_doc", MODE_PRIVATE);
				            	boolean firstDossier = sharedPreferences.getBoolean("firstDossier", false);
					    		if(!firstDossier)
					    			jumpPerfectDossier = true;
		            		}
		            		
		                	if(jumpPerfectDossier)
		            		{
				            	Intent intent = new Intent(DoccenterAct.this,PerfectDossierActivity.class);
				            	intent.putExtra("DoctorUserID", userID);
				            	intent.putExtra("DoctorUserName", realName);
				            	intent.putExtra("isQuestion", true);
				        		startActivity(intent);
		            		}
		            		else
		            		{
		            			Intent intent = new Intent(DoccenterAct.this,MyQuestionDetailActivity.class);
		            			intent.putExtra("DoctorUserID", userID);
		            			intent.putExtra("DoctorUserName", realName);
		            			startActivity(intent);
		            		}
						}
					} else if (DoctorServiceType == 2) {
						validatorPatient();
					}
             }else{
            	 Intent intent = new Intent(DoccenterAct.this, UserRegisterRealActivity.class);
     			intent.putExtra("MyFlags", 2);
     			startActivity(intent);
             }
             }else {
					// 没有成功登录
					
					Intent intent = new Intent(DoccenterAct.this,
							UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});

		// Hands the cached doctor fields to the booking screen, with HasOPenWorkstation fixed to
		// true.
		btn_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DoccenterAct.this, NewhaoyuanAct.class);
				intent.putExtra("KSname", departmentName);
				intent.putExtra("doctorId", YYGHDoctorId);
				intent.putExtra("UserId", userID);
				intent.putExtra("doctorTitleName", doctorTitleName);
				intent.putExtra("Hobby", goodAtDisease);
				intent.putExtra("DoctorName", realName);
				intent.putExtra("PicPath", SmallUserIconUrl);
				intent.putExtra("HospitalName", hospitalName);
				intent.putExtra("HasOPenWorkstation", true);
				startActivity(intent);
			}
		});

		// Tapping the specialty row opens a screen with the full specialty and description text.
		lay_goodAtDisease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DoccenterAct.this,
						DoctorGoodDiseaseActivity.class);
				intent.putExtra("goodAtDisease", goodAtDisease);
				intent.putExtra("Description", Description);
				startActivity(intent);
			}
		});
	}

	/**
	 * Restores the cached doctor fields, using empty strings, false or 0 as defaults, and then
	 * redraws; with an empty cache DoctorServiceType 0 hides the action button.
	 */
	private void mSharedPreference() {
		Description = preferences.getString("Description", "");
		goodAtDisease = preferences.getString("goodAtDisease", "");
		IsShowOrderButton = preferences.getBoolean("IsShowOrderButton", false);
		ServicePrice = preferences.getString("ServicePrice", "");
		CanAskQuestion = preferences.getBoolean("CanAskQuestion", false);
		userID = preferences.getString("userID", "");
		realName = preferences.getString("realName", "");
		hospitalName = preferences.getString("hospitalName", "");
		SmallUserIconUrl = preferences.getString("SmallUserIconUrl", "");
		PatientServicesCount = preferences.getInt("PatientServicesCount", 0);
		SurplusPeopleAmount = preferences.getInt("SurplusPeopleAmount", 0);
		AvgScore = preferences.getInt("AvgScore", 0);
		DoctorServiceType = preferences.getInt("DoctorServiceType", 0);
		YYGHDoctorId = preferences.getString("YYGHDoctorId", "");
		LargeUserIconUrl = preferences.getString("LargeUserIconUrl", "");
		departmentName = preferences.getString("departmentName", "");
		decideCondition();
	}

	/**
	 * Requests the doctor's details. The plain parameter JSON is never sent itself: only its
	 * Encryption.getEncryption "CBCString" result and its Encryption.getMD5 result go out, as
	 * ParaHashCBC and ParaHashMd5.
	 */
	private void getDoctorInfo() {
		try {
			JSONStringer paraJson = new JSONStringer()
					.object()
					.key("LoginName")
					.value(loginName)
					.key("PassWord")
					.value(passWord)
					.key("BeViewUserId")
					.value(userId)
					.key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE)
					.endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(paraJson
					.toString());
			String MD5String = Encryption.getMD5(paraJson.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer hashJson = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();

			JSONObject object = new JSONObject(hashJson.toString());
			String URL = getString(R.string.request_url) + "QAService/GetDoctorDetails";
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Request.Method.POST, URL, object,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject res) {
							// The loading dialog opened before the call is dismissed on success or
							// failure.
							pdDialog.dismiss();
							try {
								// This fallback text is shown when the server's ReturnMessage is
								// empty.
								String ReturnMessage = "您的网络不太给力，请稍候再试！";
								if (!res.equals("") && res != null) {
									boolean IsSuccess = res
											.getBoolean("IsSuccess");
									String rm = res.getString("ReturnMessage");
									if (!rm.equals("") && rm != null)
										ReturnMessage = rm;

									// The fields are read one by one, so a missing key throws
									// after some fields are already set; the exception then skips
									// both the save and the redraw message.
									if (IsSuccess) {
										JSONObject js = res
												.getJSONObject("ReturnData");
										if (!js.equals("") && js != null) {
											Description = js
													.getString("Description");
											goodAtDisease = js
													.getString("GoodAtDisease");
											IsShowOrderButton = js
													.getBoolean("IsShowOrderButton");
											ServicePrice = js
													.getString("ServicePrice");
											doctorTitleName = js
													.getString("DoctorTitleName");
											CanAskQuestion = js
													.getBoolean("CanAskQuestion");
											userID = js.getString("UserId");
											realName = js.getString("RealName");
											PatientServicesCount = js
													.getInt("PatientServicesCount");
											SurplusPeopleAmount = js
													.getInt("SurplusPeopleAmount");
											hospitalName = js
													.getString("HospitalName");
											SmallUserIconUrl = js
													.getString("SmallUserIconUrl");
											AvgScore = js.getInt("AvgScore");
											DoctorServiceType = js
													.getInt("DoctorServiceType");
											YYGHDoctorId = js
													.getString("YYGHDoctorId");
											LargeUserIconUrl = js
													.getString("LargeUserIconUrl");
											departmentName = js.getString("DepartmentName");
											// commit writes synchronously, so the cache is
											// complete before the redraw message is sent.
											SharedPreferences.Editor editor = preferences
													.edit();
											editor.putString("Description",
													Description)
													.putString("goodAtDisease",
															goodAtDisease)
													.putBoolean(
															"IsShowOrderButton",
															IsShowOrderButton)
													.putString("ServicePrice",
															ServicePrice)
													.putBoolean(
															"CanAskQuestion",
															CanAskQuestion)
													.putString("userID",
															userID)
													.putString("realName",
															realName)
													.putInt("PatientServicesCount",
															PatientServicesCount)
													.putInt("SurplusPeopleAmount",
															SurplusPeopleAmount)
													.putString("hospitalName",
															hospitalName)
													.putString("SmallUserIconUrl",
															SmallUserIconUrl)
													.putInt("AvgScore",
															AvgScore)
													.putInt("DoctorServiceType",
															DoctorServiceType)
													.putString("YYGHDoctorId",
															YYGHDoctorId)
													.putString("LargeUserIconUrl",
															LargeUserIconUrl)
												    .putString("departmentName", departmentName)
													.commit();
										}
										// The redraw goes through the Handler as a separate
										// message rather than calling decideCondition inline.
										Message msg = new Message();
										msg.obj = IsSuccess;
										msg.what = 1;
										handler.sendMessage(msg);
									} else {
										// A refusal shows the server message or the fallback text
										// and leaves the fields untouched.
										MessShow(ReturnMessage);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error,
									DoccenterAct.this));
						}
					});
			// The tag matches the one onStop cancels.
			request.setTag(DoccenterAct.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Popup state lives in fields because the popup's button listeners and later calls reach it
	 * through them.
	 */
	private PopupWindow popupWindow;
	private View ll_main, view;
	private EditText et_search;
	private Button btn_ok, btn_cancel;

	/**
	 * Builds a full-screen popup where the patient writes a request to the doctor; OK submits it
	 * through sendValidator, and Cancel only closes the popup.
	 */
	private void showWindow(final String DocUserID) {
		// Clearing the field first makes the branch below run every time, so each call inflates a
		// new popup with fresh listeners.
		popupWindow = null;
		// 找布局
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.question_request, null);
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			// 找控件
			et_search = (EditText) view.findViewById(R.id.et_search);
			btn_ok = (Button) view.findViewById(R.id.btn_ok);
			btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

			// 监听
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String requestString = et_search.getText().toString()
							.trim();
					// Trimmed text is checked, so input made only of spaces is refused with a
					// message and the popup stays open.
					if (requestString == null || "".equals(requestString)) {
						MessShow("请求内容不能为空");
					} else {
						sendValidator(DocUserID, requestString);
						popupWindow.dismiss();
					}
				}
			});

			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}

		// Focusable and outside-touchable together with the background set below let a tap outside
		// the content close the popup.
		popupWindow.setFocusable(true); // 点击空白区域消失
		popupWindow.setOutsideTouchable(true);
		// 设置半透明背景
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		popupWindow.setBackgroundDrawable(dw);
		// 设置进出动画
		popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		// 显示位置
		popupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}
	/***
	 * 验证是否能提交问题
	 */
	private void validatorPatient() {
		// Asks the server whether this patient may order from or ask this doctor, then routes on
		// the reply. Types 1 and 3 are sent as ServiceType 1 and type 2 as ServiceType 2.
		showLoading("提示", "正在加载，请稍候！");
		if (DoctorServiceType == 1 || DoctorServiceType ==3) {
			docServiceType = 1;
		} else if (DoctorServiceType == 2) {
			docServiceType = 2;
		}
		try {
			JSONStringer paraJson = new JSONStringer().object().key("LoginName")
					.value(loginName).key("PassWord").value(passWord)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("DoctorUserId")
					.value(userID).key("ServiceType").value(docServiceType)
					.endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(paraJson
					.toString());
			String MD5String = Encryption.getMD5(paraJson.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer hashJson = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();

			JSONObject object = new JSONObject(hashJson.toString());
			String URL = getString(R.string.request_url) + "QAService/CheckCanAskQuestion";
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Request.Method.POST, URL, object,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								pdDialog.dismiss();
								String ReturnMessage = "您的网络不太给力，请稍候再试！";
								// 解析
								if (!response.equals("") && response != null) {
									boolean IsSuccess = response
											.getBoolean("IsSuccess");
									String sm = response.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
										ReturnMessage = sm;
									}
									// On approval, type 2 follows the same dossier test as the
									// direct route in onClick, while types 1 and 3 open the order
									// screen.
									if (IsSuccess) {
										// 能
										if(DoctorServiceType == 2)
										{
											IsMedicalRecords = info.getIsMedicalRecords();
						            		boolean jumpPerfectDossier = false;
						            			
						            		if((IsMedicalRecords == null || "".equals(IsMedicalRecords)) || !IsMedicalRecords.equals("true"))
						            		{
						            			SharedPreferences sharedPreferences = getSharedPreferences("hk_question_doc", MODE_PRIVATE);
								            	boolean firstDossier = sharedPreferences.getBoolean("firstDossier", false);
									    		if(!firstDossier)
									    			jumpPerfectDossier = true;
						            		}
						            		
						                	if(jumpPerfectDossier)
						            		{
								            	Intent intent = new Intent(DoccenterAct.this,PerfectDossierActivity.class);
								            	intent.putExtra("DoctorUserID", userID);
								            	intent.putExtra("DoctorUserName", realName);
								            	intent.putExtra("isQuestion", true);
								        		startActivity(intent);
						            		}
						            		else
						            		{
						            			Intent intent = new Intent(DoccenterAct.this,MyQuestionDetailActivity.class);
						            			intent.putExtra("DoctorUserID", userID);
						            			intent.putExtra("DoctorUserName", realName);
						            			startActivity(intent);
						            		}
										}else if(DoctorServiceType == 1 || DoctorServiceType ==3){
										
										Intent intent = new Intent(
												DoccenterAct.this,
												OrderActivity.class);
										intent.putExtra("DocUserID", userID);
										intent.putExtra("picPath",
												SmallUserIconUrl);
										intent.putExtra("docName", realName);
										intent.putExtra("title",
												doctorTitleName);
										// The two names are joined with no separator, so "城市医院"
										// and "内科" give "城市医院内科".
										intent.putExtra("HospitalAndDepartment",
												hospitalName+departmentName);
										intent.putExtra("grade", AvgScore + "");
										intent.putExtra("serviceMoney",
												ServicePrice);
										intent.putExtra("servicePerson",
												SurplusPeopleAmount);
										
										// The order screen is always told the price is unchanged,
										// with NewServicePrice "0".
										intent.putExtra("isServicePriceHasChanged", false);
										intent.putExtra("NewServicePrice", "0");
										
										intent.putExtra("hobby",
												goodAtDisease);
										startActivity(intent);
										}
									} else {
										// 不能
										if (DoctorServiceType == 2) {
											int errorType = response
													.getInt("ReturnCode");
											switch (errorType) {
											case 1:
												showWindow(userID);
												break;
											case 2:
											case 3:
											case 4:
												MessShow(ReturnMessage);
												break;
											default:
												MessShow("您暂不能向医生提问！");
												break;

											}

										} else if (DoctorServiceType == 1 || DoctorServiceType ==3) {
											MessShow(ReturnMessage);
										}
									}
								}

							} catch (Exception e) {
								e.getStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error,
									DoccenterAct.this));
						}
					});
			// Shares the cancellation tag used by onStop.
			request.setTag(DoccenterAct.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/***
	 * 发送提问验证
	 * 
	 * @param DocUserID
	 * @param MessageContent
	 */
	private void sendValidator(String DocUserID, String MessageContent) {
		// Submits the patient's request text to the doctor, sending the signed-in patient's id as
		// UserId along with the doctor id given by the popup.
		showLoading("提示", "正在提交中请稍候！");
		try {
			JSONStringer paraJson = new JSONStringer().object().key("LoginName")
					.value(loginName).key("PassWord").value(passWord)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("DoctorUserId")
					.value(DocUserID).key("UserId").value(userid)
					.key("MessageContent").value(MessageContent).endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(paraJson
					.toString());
			String MD5String = Encryption.getMD5(paraJson.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer hashJson = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();

			JSONObject object = new JSONObject(hashJson.toString());
			String URL = getString(R.string.request_url) + "QAService/SendPatientServicesValidateMessage";
			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Request.Method.POST, URL, object,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								pdDialog.dismiss();
								String ReturnMessage = "您的网络不太给力，请稍候再试！";
								// Whatever the outcome, only the server's message or the fallback
								// text is shown; IsSuccess is not read, so the screen does not
								// change.
								if (!response.equals("") && response != null) {
									String sm = response.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
										ReturnMessage = sm;
									}
									MessShow(ReturnMessage);
								}
							} catch (Exception e) {
								e.getStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error,
									DoccenterAct.this));
						}
					});
			// Tagged like the other requests, so leaving the screen cancels a pending submission.
			request.setTag(DoccenterAct.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
