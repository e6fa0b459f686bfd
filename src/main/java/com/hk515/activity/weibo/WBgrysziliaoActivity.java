/*
 * Shows a doctor's microblog profile and lets the logged-in user follow or unfollow, ask a
 * question, send a private letter, book an appointment, and open the doctor's posts, fans,
 * followings, interviews and disease text. onCreate reads the current user from PropertiesManage,
 * binds views, relabels controls for user type "2", then calls data(), which fetches the profile
 * with HKRestClient, fills the header, stores fields and downloads the avatar. Every click handler
 * reads fields that data() set, such as doctorID, DoctorID, DoctorUserID, isAttention and
 * FansCount. The follow handlers update isAttention, the button label and the fan count locally
 * after the server confirms, without fetching the profile again.
 */
package com.hk515.activity.weibo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.yygh.YyhyListActivity;
import com.hk515.util.ControlManage;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博个人医生资料
 */
public class WBgrysziliaoActivity extends BaseActivity
{

	private Button Btngdys;
	private Button Btnback;
	private Button Btnyy;
	private ImageView touview;
	private Button Btnaskgz;
	private Button BtnDegz;
	private View re_webo;
	private View re_fensi;
	private View re_guanzu;
	private View re_wft;
	private View lin_doc1;
	List<Map<String, String>> list;
	private Button Btntw;
	private Button Btnfs;
	private Button Btngz;
	private Button Btnsx;
	private Button Btnwb;
	/**
	 * Holds the decoded avatar, or null if decoding produced nothing.
	 */
	private Bitmap bitmap = null;
	private Button Btnwbsy;
	private Button Btnwft;
	private TextView txtWftName;
	/**
	 * Doctor record id taken from ReturnData's DoctorID. It differs from doctorID, which is the
	 * doctor's user id taken from the launching intent.
	 */
	private String DoctorID;
	private String DoctorName;
	private String DoctorNumber;
	private String DoctorTitle;
	private String HospitalID;
	private String HospitalNumber;
	private String DepartmentNumber;
	private String KsID;
	/**
	 * Doctor's user id from the intent extra "DocUserID". It is sent as wasUserID and doctorUserId
	 * in the follow and private-letter requests, and passed on as "UserID" to the list screens.
	 */
	private String doctorID;
	/**
	 * Starts from ReturnData's FansCount and moves by one on each successful follow or unfollow,
	 * so the fan label can be redrawn without another request.
	 */
	private int FansCount;
	private String AttentionCount;
	private String MicroBlogCount;
	private String BeGoodAtDisease;
	/**
	 * Relation code from the server. In this class "0", "2" and "4" show the follow label and
	 * other values show the unfollow label. "4" blocks following, and only "1" or "3" allow asking
	 * a question.
	 */
	private String isAttention;
	private String IsYygh;
	private String HospitalName;
	private String DepartmentName;
	private String PicPath;
	/**
	 * When "1", users who are not of type "3" may send a private letter even without isAttention
	 * "3".
	 */
	private String PrivateLetterPermission;
	private String IsPatientOpenPrivateLetterService;
	private String IsDoctorOpenPrivateLetterService;
	/**
	 * Remaining private-doctor slots from GetOpenPrivateLetterInfo. It selects direct opening
	 * (more than 5), a confirm dialog (1 to 5), or the "full" message (0 or less).
	 */
	private int DoctorPrivateLetterServiceRemainCount;
	private String DoctorUnitPrice;
	private String DoctorUserID;
	private String SCJB;
	/**
	 * Logged-in user's id and type, read once in onCreate. Type "3" sends private letters through
	 * the paid-service check; other types use the mutual-follow rule.
	 */
	private String UserID;
	private String UserType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wb_gr_ys_ziliao);

		//功能：登录判断
		
		 PropertiesManage pr =new PropertiesManage();
		UserLogin houuserLogin=pr.GetUser();
		UserID=houuserLogin.getId();
		UserType=houuserLogin.getUserType();
		
		//======================返回===========================
		 Btnback = (Button) this.findViewById(R.id.btnTopBack);
		 Btnyy = (Button) this.findViewById(R.id.btnViewyuyue);
		 touview=(ImageView) findViewById(R.id.imgUserAvatar);
		 
		 re_webo = this.findViewById(R.id.re_wb);
		 re_fensi = this.findViewById(R.id.btn_fs);
		 re_guanzu = this.findViewById(R.id.btn_gz);
		 re_wft = this.findViewById(R.id.btn_wft);
		 lin_doc1 = this.findViewById(R.id.lin_doc1);
		 Btntw = (Button) this.findViewById(R.id.Btn_ask);
		 Btnsx=(Button) findViewById(R.id.Btn_sixin2);
		 Btngz=(Button) findViewById(R.id.Btn_delete);
		 Btnwbsy=(Button) findViewById(R.id.btnTopwbsy);
		 
		 txtWftName=(TextView) findViewById(R.id.txtWftName);
		
		// For user type "2" the appointment button is hidden and the labels and private-letter
		// background are swapped before the profile loads.
		if (UserType.equals("2")) {
			Btnyy.setVisibility(View.GONE);
			txtWftName.setText("学术微访谈");
			Btnwbsy.setText("工作站首页");
			Btnsx.setText("发私信");
			Btnsx.setBackgroundResource(R.drawable.btn_bottom_plookdsl);
			
		}
		// data() runs before any listener is registered because every handler below reads the
		// fields it assigns.
		data();
		
		Btngz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The branch is chosen by the button's current label. data() and both follow
				// handlers keep that label in step with isAttention.
				if (Btngz.getText().toString().equals("取消关注")) {
					
				
				new AlertDialog.Builder(WBgrysziliaoActivity.this)
						.setTitle("提示")
						.setMessage("是否取消关注？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								
								try {
								HKRestClient hk=new HKRestClient();
								// Unfollows doctorID on behalf of UserID. Only ReturnData equal to
								// "1" counts as success; any other value just closes the dialog
								// with the state unchanged.
								String res=hk.getString("PersonalInfomationService/cacelAttention?userID="+UserID+"&wasUserID="+doctorID);
								JSONObject object=new JSONObject(res);
								String returnData=object.getString("ReturnData");
								if (returnData.equals("1")) {
									Btngz.setBackgroundResource(R.drawable.btn_bottom_plookadd);
									setText(R.id.Btn_delete,"加关注");
									// Unfollowing maps "1" to "0" and any other value to "2".
									// Together with the follow branch this keeps the pairs 0/1 and
									// 2/3 in step.
									if (isAttention.equals("1")) {
										isAttention="0";
									}else {
										isAttention="2";
									}
									// Local adjustment. For example, 10 fans becomes 9, and
									// textView_FS is redrawn from the field.
									FansCount=FansCount-1;
									setText(R.id.textView_FS, String.valueOf(FansCount));
									
								}else {
									dialog.dismiss();
								}
							} catch (Exception e) {
								ErrorLog.W("IndexActivity", e);
								MessShow("操作失败，请重新操作");
							}
								// Reached on success, on a non-"1" reply and after an exception,
								// so the dialog closes in every case.
								dialog.dismiss();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				}else {
					new AlertDialog.Builder(WBgrysziliaoActivity.this)
					.setTitle("提示")
					.setMessage("是否关注？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Code "4" is refused before any request is sent, so following is
							// never attempted for it.
							if ("4".equals(isAttention)) {
								MessShow("您可能已被(将)该用户列入黑名单！");						
							}else {
								try {
									HKRestClient hk=new HKRestClient();
									String res=hk.getString("PersonalInfomationService/addAttention?userID="+UserID+"&wasUserID="+doctorID);
									JSONObject object=new JSONObject(res);
									String returnData=object.getString("ReturnData");
									if (returnData.equals("1")) {
										Btngz.setBackgroundResource(R.drawable.btn_bottom_plookd);
										setText(R.id.Btn_delete,"取消关注");
										// Following maps "0" to "1" and any other value (in
										// practice "2") to "3", and the fan count rises by one,
										// for example 9 to 10.
										if ("0".equals(isAttention)) {
											isAttention="1";
										}else {
											isAttention="3";
										}
										FansCount=FansCount+1;
										setText(R.id.textView_FS, String.valueOf(FansCount));
										
									}else {
										dialog.dismiss();
									}
								} catch (Exception e) {
									// A failed follow request is only logged; unlike unfollow, no
									// message is shown to the user.
									ErrorLog.W("IndexActivity", e);
								}
								dialog.dismiss();
							}
							
							
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
				
				
			}
			
		});
//      功能：提问
		
		Btntw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asking is allowed only for codes "1" and "3", which are the states reached after
				// a successful follow. Other codes get the "must follow" dialog.
				if ("1".equals(isAttention) || "3".equals(isAttention)) {
					Intent intentwb = new Intent(WBgrysziliaoActivity.this, WBfstiwenActivity.class);
					intentwb.putExtra("DOCUserID", doctorID);
					intentwb.putExtra("DocName", DoctorName);
					
					startActivity(intentwb);
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(WBgrysziliaoActivity.this);
					builder.setTitle("提示");
					builder.setMessage("关注此医生才能提问！");
					builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		});

		//功能：发私信
		
		Btnsx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null UserType means the stored login was not read, so only a re-login message
				// is shown.
				if (null!=UserType) {
					if (UserType.equals("3")) {
						HKRestClient client=new HKRestClient();
						try {
							// Asks the server whether the doctor and this patient have the
							// private-letter service open, and how many slots remain.
							String Private=client.getString("PrivateLetterService/GetOpenPrivateLetterInfo?doctorUserId="+doctorID);
							
							JSONObject ydetail=new JSONObject(Private);
							String issus=ydetail.getString("IsSuccess");
							// ReturnData is read before IsSuccess is checked. If it is missing, a
							// JSONException is raised and the failure message is shown.
							JSONObject rdata=ydetail.getJSONObject("ReturnData");
							// IsSuccess is compared as the string "false"; any other value
							// continues to the service checks.
							if (issus.equals("false")) {
								MessShow("获取数据失败，请重新登录，或者检查您的网络！");
							}else {
								IsPatientOpenPrivateLetterService=rdata.getString("IsPatientOpenPrivateLetterService");
								IsDoctorOpenPrivateLetterService=rdata.getString("IsDoctorOpenPrivateLetterService");
								DoctorPrivateLetterServiceRemainCount=rdata.getInt("DoctorPrivateLetterServiceRemainCount");
								DoctorUnitPrice=rdata.getString("DoctorUnitPrice");
							// Decision order: the doctor's service must be open, then an
							// already-open patient goes straight to composing. Otherwise the
							// remaining count decides. For example, 8 opens the sign-up screen
							// directly, 3 shows a dialog naming 3 slots, and 0 shows the "full"
							// message.
							if (IsDoctorOpenPrivateLetterService.equals("true")) {
								if (IsPatientOpenPrivateLetterService.equals("true")) {
									Intent intentwb = new Intent(WBgrysziliaoActivity.this,WBsentsxActivity.class);
									intentwb.putExtra("ReceiveUserID", doctorID);
									intentwb.putExtra("ReceiveName", DoctorName);
									// privateLetterID "0" starts a new conversation, as in the
									// mutual-follow branch below.
									intentwb.putExtra("privateLetterID", "0");
									startActivity(intentwb);
								}else {
									if (DoctorPrivateLetterServiceRemainCount>5) {
										Intent intentwb = new Intent(WBgrysziliaoActivity.this,WBopenwbfirstActivity.class);
										intentwb.putExtra("DoctorUnitPrice", DoctorUnitPrice);
										intentwb.putExtra("Doctorname", DoctorName);
										intentwb.putExtra("DoctorUserID", DoctorUserID);
										// The sign-up screen receives both the doctor's user id
										// and the record id set by data().
										intentwb.putExtra("DoctordetalID", DoctorID);
										startActivity(intentwb);
									}else {
										if (DoctorPrivateLetterServiceRemainCount>0&& DoctorPrivateLetterServiceRemainCount<=5) {
											new AlertDialog.Builder(WBgrysziliaoActivity.this)
											.setTitle("提示")
											.setMessage("申请开通私人医生，您可以和该医生进行一对一专属和疾病相关的提问咨询机会。目前剩下"+DoctorPrivateLetterServiceRemainCount+"个名额，请问您需要开通？")
											.setPositiveButton("继续下一步", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													Intent intentwb = new Intent(WBgrysziliaoActivity.this,WBopenwbfirstActivity.class);
													intentwb.putExtra("DoctorUnitPrice", DoctorUnitPrice);
													intentwb.putExtra("Doctorname", DoctorName);
													intentwb.putExtra("DoctorUserID", DoctorUserID);
													intentwb.putExtra("DoctordetalID", DoctorID);
													startActivity(intentwb);
													dialog.dismiss();
												}})
												.setNegativeButton("取消", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												}).show();
										}else {
											
											MessShow( "该医生私人医生服务已满！");
										}
									}
								}
								
							}else {
								MessShow( "该医生没有开通私人医生服务！");
							}
							}
							
						} catch (IOException e) {
							e.printStackTrace();
							MessShow("获取数据失败，请重新登录，或者检查您的网络！");
						} catch (JSONException e) {
							e.printStackTrace();
							MessShow("获取数据失败，请重新登录，或者检查您的网络！");
						}
						
						
					}else {
						// Users who are not of type "3" may write only with code "3" or when
						// PrivateLetterPermission is "1".
						if ("3".equals(isAttention) || "1".equals(PrivateLetterPermission)) {
							Intent intentwb = new Intent(WBgrysziliaoActivity.this,WBsentsxActivity.class);
							intentwb.putExtra("ReceiveUserID", doctorID);
							intentwb.putExtra("ReceiveName", DoctorName);
							intentwb.putExtra("privateLetterID", "0");
							startActivity(intentwb);
						}else {
							AlertDialog.Builder builder = new AlertDialog.Builder(WBgrysziliaoActivity.this);
							builder.setTitle("提示");
							builder.setMessage("相互关注才能发私信！");
							builder.setNegativeButton("确定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					}
				}else {
					MessShow("请重新登录，或者检查您的网络！");				
			}
				
			}
		});
		
		//======================微博===========================
		
		re_webo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentwb = new Intent(WBgrysziliaoActivity.this, WBjkwbActivity.class);
				// The extra named "doctorID" carries the record id DoctorID, while "UserID"
				// carries the user id doctorID. The names cross over, so keep them as they are.
				intentwb.putExtra("doctorID", DoctorID);
				intentwb.putExtra("UserID", doctorID);
				startActivity(intentwb);
			}
		});
		
		//======================l粉丝===========================
		
		re_fensi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentwb = new Intent(WBgrysziliaoActivity.this, WBfensiActivity.class);
				intentwb.putExtra("UserID", doctorID);
				// "isothers" "2" matches the Isothers=2 flag sent with the profile request.
				intentwb.putExtra("isothers", "2");
				startActivity(intentwb);
			}
		});
		
		//======================l关注===========================
		re_guanzu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentwb = new Intent(WBgrysziliaoActivity.this, WBguanzhuActivity.class);
				intentwb.putExtra("UserID", doctorID);
				intentwb.putExtra("isothers", "2");
				startActivity(intentwb);
			}
		});
		
		
		//======================微访谈===========================
		re_wft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three ids must be non-null and non-empty. They stay null if the profile load
				// failed, and in that case only the failure message appears.
				if (UserID!=null&&!"".equals(UserID)
					&&DoctorUserID!=null&&!"".equals(DoctorUserID)
					&&DoctorID!=null&&!"".equals(DoctorID)) {
					Intent intentwb = new Intent(WBgrysziliaoActivity.this, WBwftActivity.class);
					intentwb.putExtra("DoctorUserID",DoctorUserID);
					intentwb.putExtra("DoctorID",DoctorID);
					startActivity(intentwb);
				}else {
					MessShow("操作失败，请重新操作");
				}
			}
		});
		
		//======================从事疾病===========================
		
		lin_doc1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no disease text from the profile, the click does nothing.
				if (SCJB!=null&&!"".equals(SCJB)) {
					
				
				Intent intent= new Intent(WBgrysziliaoActivity.this,WBcontentbActivity.class);
				intent.putExtra("wbContent", SCJB);
				startActivity(intent);
				}
			}
		});
		
		
		//=======================回退=====================
		Btnback.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(View v) {
				// Returns the launching intent unchanged with RESULT_OK before closing.
				setResult(RESULT_OK,getIntent());
				finish();
			}
		});
		
		

		
		
//=========================预约功能==================
		
		
		Btnyy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentwb = new Intent(WBgrysziliaoActivity.this,
						YyhyListActivity.class);
				// Hospital, department and doctor values come from data(); they are null if the
				// profile did not load.
				intentwb.putExtra("HosId", HospitalID);
				intentwb.putExtra("KsId",KsID);
				intentwb.putExtra("DocId", DoctorID);
				intentwb.putExtra("HosName", HospitalName);
				intentwb.putExtra("KsName",DepartmentName);
				intentwb.putExtra("DocName",DoctorName);
				startActivity(intentwb);
			}
		});
		
}
//	****************************************微博资料*******************************************
	
		public void data() {
		//功能：模板点击跳转
		 //======================切换===========================
		 setClickGoTo(R.id.btnTopwbsy, WBmywbAcvitity.class);
		 
		//======================中转索===========================
		 setClickGoTo(R.id.Btn_more, WBfindksActivity.class);
		 /*--------------------------医生详细页面------------------------*/
		 //======================获取详细页面所需的数据===========================
		doctorID = getIntent().getStringExtra("DocUserID");
		list =new ArrayList<Map<String,String>>();
		HKRestClient hkRestClient = new HKRestClient();
		try {
			// Fetches the profile for doctorID with Isothers=2 before the activity's listeners
			// exist. The network read finishes before data() returns.
			String ysString=hkRestClient.getString("PersonalInfomationService/getDoctorInfomation?userId="+doctorID+"&Isothers="+"2");
			JSONObject jsonObject=new JSONObject(ysString);
			if (jsonObject.getString("IsSuccess").equals("false")) {
				// If IsSuccess is "false", this dialog is the only result: "确定" closes the
				// activity and "取消" leaves it showing with all profile fields null.
				new AlertDialog.Builder(getCurrentActivity())
				.setTitle("提示")
				.setMessage("没有该医生资料")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					setResult(RESULT_OK,getIntent());
					finish();
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();;
			}else {
				JSONObject dataJsonObject=jsonObject.getJSONObject("ReturnData");
				DoctorName = dataJsonObject.getString("DoctorName");
				DoctorID = dataJsonObject.getString("DoctorID");
				DoctorUserID=dataJsonObject.getString("DoctorUserID");
				SCJB=dataJsonObject.getString("BeGoodAtDisease");
		//======================头部显示===========================
		    		setText(R.id.textWeiboName, DoctorName);
		    		setText(R.id.topMenuTitle, DoctorName);
		    		 // The certification line joins hospital, department and title with no
		    		 // separator.
		    		 setText(R.id.ys_renzheng, dataJsonObject.getString("HospitalName")+dataJsonObject.getString("DepartmentName")+dataJsonObject.getString("DoctorTitle"));
		    		 setText(R.id.ys_sanchang, SCJB);
		    		 setText(R.id.textView_GZ, dataJsonObject.getString("AttentionCount"));
		    		 setText(R.id.textView_FS, dataJsonObject.getString("FansCount"));
		    		 setText(R.id.textView_wb, dataJsonObject.getString("MicroBlogCount"));
		    		 // FansCount is shown as text above and also kept as an int so the follow
		    		 // handlers can add or subtract one.
		    		 FansCount=Integer.parseInt(dataJsonObject.getString("FansCount"));
		    		 DoctorID=dataJsonObject.getString("DoctorID");
		    		 isAttention=dataJsonObject.getString("isAttention");
		    		 IsYygh=dataJsonObject.getString("IsYygh");
		    		 HospitalID=dataJsonObject.getString("HospitalID");
		    		 KsID=dataJsonObject.getString("KsID");
		    		 HospitalName=dataJsonObject.getString("HospitalName");
		    		 DepartmentName=dataJsonObject.getString("DepartmentName");
		    		 PicPath=dataJsonObject.getString("PicPath");
		    		 PrivateLetterPermission=dataJsonObject.getString("PrivateLetterPermission");
		    		
		    		 // IsYygh "0" hides the appointment button. This also covers user type "2",
		    		 // where onCreate already hid it.
		    		 if (IsYygh.equals("0")) {
		    			 ControlManage controlManage = new ControlManage(this);
		    			 controlManage.SetControlGONE(R.id.btnViewyuyue);
						}
		    		 // The initial label mirrors isAttention in the same way the follow handlers
		    		 // later update it.
		    		 if (isAttention.equals("0") || isAttention.equals("2") || isAttention.equals("4")) {
							Btngz.setBackgroundResource(R.drawable.btn_bottom_plookadd);
							setText(R.id.Btn_delete,"加关注");
						}else {
							Btngz.setBackgroundResource(R.drawable.btn_bottom_plookd);
							setText(R.id.Btn_delete,"取消关注");
						}
		    		 
		    		 }
			/*--------获取头像---------*/
			if (PicPath!=null) {
				String puc=GetPucUrl(PicPath);
			// GetPucUrl may give null, and then no connection is opened.
			if (puc!=null) {
				URL Ulr=new URL(puc);
				HttpURLConnection cn=(HttpURLConnection) Ulr.openConnection();
				// The nested finally blocks close the stream and disconnect even when decoding or
				// reading throws.
				try {
				cn.setDoInput(true);
				cn.connect();
				InputStream is=cn.getInputStream();
				try {
				bitmap=BitmapFactory.decodeStream(is);
				} finally {
				is.close();
				}
				} finally {
				cn.disconnect();
				}
				// BitmapFactory.decodeStream returns null for data it cannot decode, which leaves
				// the image view empty.
				touview.setImageBitmap(bitmap);
			}
			}
		} catch (IOException e) {
			e.printStackTrace();
			MessShow("获取数据失败，请重新登录，或者检查您的网络！");
		} catch (JSONException e) {
			e.printStackTrace();
			MessShow("获取数据失败，请重新登录，或者检查您的网络！");
		}
		
	}
		}
