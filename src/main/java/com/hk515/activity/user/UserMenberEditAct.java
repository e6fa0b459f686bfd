/*
 * Lets the user edit or delete one family member (a "就诊人") whose current values arrive as Intent
 * extras, then save or remove them through the UserMainService endpoints. onCreate fills the form
 * from the extras, loads the relationship choices into the spinner and wires the buttons. Saving
 * validates the form, then runs Register on a worker thread, which posts the server reply to the
 * handler on the UI thread. The fields ReName, CardNo, editphone and Id are shared state: Bind and
 * the spinner listener write them, and Validate and Register read them.
 */
package com.hk515.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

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

public class UserMenberEditAct extends BaseActivity {
    private String ReName;
    private String CardNo;
    private String Nums;
    private String Sex;
    /**
     * Server id of the family member being edited. Register sends it as "Id", and the delete call
     * puts it in the familyUserId query parameter.
     */
    private String ID_;
    private String menberuserid;
    private String ID;
    /**
     * Relationship id passed in by the caller, kept as a string. Validate treats "0" as the
     * registered user themself, and delete only proceeds when it parses above 0.
     */
    private String AppellativeIDs;
    private Button btnAddUserMenber,btnback;
    private Spinner spinnerAppellatives;
    private RadioButton radio0, radio1;
    private Button btncancel;
    private Button btn_phone;
    int userID;
    /**
     * Relationship id currently chosen. It is seeded from AppellativeIDs, then overwritten by the
     * spinner listener.
     */
    int Id;
    private String editphone;
    private int num;
    /**
     * Created on the UI thread, so handleMessage runs there even though Register posts to it from
     * a worker thread. It closes the loading dialog that the save click opened.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            pdDialog.dismiss();
            Bundle bundle = msg.getData();
            // "1" means the server accepted the edit, so the message is shown and the screen
            // closes. Any other value only shows the message and keeps the form open.
            if (bundle.getString("ReturnData").equals("1")) {
                MessShow(bundle.getString("ReturnMessage"));
                finish();
            } else {
                MessShow(bundle.getString("ReturnMessage"));
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_mcreat);
        initBottomHomeButtonClickListener();
        btnback = (Button) findViewById(R.id.btnTopCYLB);
        setText(R.id.btn_cancel, "删除");
        setText(R.id.topMenuTitle, "修改就诊人信息");
        btncancel = (Button) findViewById(R.id.btn_cancel);
        btn_phone = (Button) findViewById(R.id.btn_phone);
        btn_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Hands the member's user id to the phone-edit screen under the key "userid" and
				// closes this screen.
				Intent it = new Intent(UserMenberEditAct.this,EditphonelastActivity.class);
				it.putExtra("userid", menberuserid);
				it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(it);
				finish();
			}
		});
        btncancel.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The form must pass the same validation as a save before the delete confirmation
				// is shown.
				if (Validate()) {
					new AlertDialog.Builder(UserMenberEditAct.getCurrentActivity()).setTitle("提示")
					.setMessage("是否删除该用户？").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A relationship id of 0 (the registered user) or below is
									// refused with a toast instead of being deleted.
									if(Integer.parseInt(AppellativeIDs)>0){
									try {
										String url = "UserMainService/RemoveFamilyUserMembers?familyUserId="
												+ ID_;
										HKRestClient restClient = new HKRestClient();
										// The remove request runs synchronously inside the dialog
										// click. A reply of "1" brings the member list to the
										// front; any other reply just closes this screen.
										String resultString = restClient.getString(url);
										 JSONObject json = new JSONObject(resultString);
										 if(json.getString("ReturnData").equals("1")){
											 Intent it = new Intent(UserMenberEditAct.this,UserMenberActivity.class);
												it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
												startActivity(it);
										 }
										 else
										finish();
									} catch (Exception e) {
										ErrorLog.W("IndexActivity", e);
									}
									dialog.dismiss();	
									}	else{
										Toast.makeText(getApplicationContext(),"不能删除注册人信息！", 2).show();
									}
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				}
			}
		});
        spinnerAppellatives = (Spinner) findViewById(R.id.spinnerGX);
        radio0 = (RadioButton) findViewById(R.id.radio0);
        radio1 = (RadioButton) findViewById(R.id.radio1);
       
        Intent intfromuser = getIntent();
       
        ID_=intfromuser.getStringExtra("ID");
        AppellativeIDs=intfromuser.getStringExtra("AppellativeIDs");     
        Sex=intfromuser.getStringExtra("Sex");
        menberuserid=intfromuser.getStringExtra("menberuserid");
        setText(R.id.txtTrueName,intfromuser.getStringExtra("ReName"));
        // Spaces are stripped from the ID number before display, so "1101 0119" is shown as
        // "11010119".
        String nums=intfromuser.getStringExtra("Nums").replaceAll(" ", "");
        setText(R.id.TxtTruemenber,nums);
        setText(R.id.EtPhone,intfromuser.getStringExtra("Phone"));
        setnot(R.id.EtPhone);
        editphone = intfromuser.getStringExtra("Phone");
    	// Only "1" checks radio1. Any other value, or a missing Sex extra, leaves the radio group
    	// as the layout defines it.
    	if(Sex!=null){
    		if(Sex.equals("1"))
    			radio1.setChecked(true);
    	}//性别初始化选择
        // Must run before the save listener is attached, because Bind is what assigns
        // btnAddUserMenber.
        Bind();

        btnAddUserMenber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if (Validate()) {
                    showLoading("提示", "正在添加请稍候！");
                    // The save request runs off the UI thread. Its outcome reaches the screen only
                    // through the handler message that Register posts.
                    Thread thread = new Thread(new Runnable() {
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
			public void onClick(View v) {
				finish();
			}
		});
     // 将可选内容与ArrayAdapter连接起来
        ArrayAdapter<AreaItem> areaAdapter = new ArrayAdapter<AreaItem>(this,
                android.R.layout.simple_spinner_item, GetAppellatives());

        // 设置下拉列表的风格
        areaAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将adapter添加到spinner中
        spinnerAppellatives.setPrompt("请选择称谓");
        spinnerAppellatives.setAdapter(areaAdapter);
        // Maps the stored relationship id to a spinner position. Ids 15 to 21 are shifted down by
        // 9 (for example, 16 selects position 7), and any other id is used as the position
        // directly. Setting the selection fires onItemSelected, which rewrites Id from the chosen
        // item.
        if(AppellativeIDs!=null){
        	Id=Integer.parseInt(AppellativeIDs);
        	if(Integer.parseInt(AppellativeIDs)>14&&Integer.parseInt(AppellativeIDs)<22)
        		spinnerAppellatives.setSelection(Integer.parseInt(AppellativeIDs)-9, true);
        	else spinnerAppellatives.setSelection(Integer.parseInt(AppellativeIDs), true);
        }
        spinnerAppellatives
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    public void onItemSelected(
                            AdapterView<?> parent, View view,
                            int position, long id) {
                        // 记录当前选择的称谓ID
                        Id = ((AreaItem) spinnerAppellatives.getSelectedItem()).getID();
                    }

                    public void onNothingSelected(
                            AdapterView<?> arg0) {
                    }
                });
    }

    /**
     * Runs on the worker thread. It builds the familyUser JSON from the fields last filled by
     * Validate, posts it to EditFamilyUser and always sends exactly one message to the handler.
     */
    private void Register() {
				PropertiesManage p = new PropertiesManage();
	    		UserLogin userlogin=p.GetUser(); 
			    if(userlogin!=null){
			 	userID=Integer.parseInt(userlogin.getId());
			}    	    
		 // radio0 checked gives sex 0, and anything else gives 1.
		 int sex = 0;
	   		if (radio0.isChecked()) {
                sex = 0;
            } else {
                sex = 1;
            }
		try {
			
			Message msg = handler.obtainMessage();
											
			// Field values are taken as they stand at this moment. Id is the spinner's choice, and
			// UserID carries menberuserid.
			JSONStringer vehicle = new JSONStringer().object()
					.key("familyUser")
					.object()
					.key("Id").value(ID_)
					.key("ReName").value(ReName)
					.key("AppellativeIDs").value(Id)
					.key("Nums").value(CardNo)
					.key("UserID").value(menberuserid)
					.key("Sex").value(sex)
					.key("Phone").value(editphone)
					.key("IsRegisterType").value(1)		
					.endObject().endObject();
			JSONObject result=jsonHelper.postLoading("UserMainService/EditFamilyUser",
					vehicle.toString());
			Bundle bundle = new Bundle();
			bundle.putString("ReturnMessage",
					result.getString("ReturnMessage"));
			bundle.putString("ReturnData", result.getString("ReturnData"));
			msg.setData(bundle);
			msg.sendToTarget();
		} catch (Exception e) {
			ErrorLog.W("UserCreatembActivity", e);
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("ReturnMessage", "修改失败，请稍后重试！");
			bundle.putString("ReturnData", "0");
			msg.setData(bundle);
			msg.sendToTarget();
		}
    }

    /**
     * Re-reads the name, ID number and phone text from the form each time it is called, so later
     * checks see the latest edits.
     */
    private void Bind() {
        ControlManage controlManage = new ControlManage(this);
        btnAddUserMenber = (Button) findViewById(R.id.btn_Register);
        ReName = controlManage.getControlValue(R.id.txtTrueName);//真实姓名
        CardNo = controlManage.getControlValue(R.id.TxtTruemenber);//身份证卡号
        editphone = controlManage.getControlValue(R.id.EtPhone);
    }

    /**
     * Checks run in order and only the first failure is reported. The name is required and at most
     * 6 characters, then the ID number and phone must pass Validator, then the relationship rules
     * apply. Returns true only when no message was set.
     */
    private boolean Validate() {
         String msg = null;
        Bind();
        if (TextUtils.isEmpty(ReName)) {
            msg = "真实姓名没有填写！";
        } else if (ReName.length() > 6) {
        	msg = "真实姓名格式过长！";
        } else if (!Validator.IDCardValidate(CardNo)) {
            msg = "身份证号码没有填写或格式不正确！";
        }
        else if(!Validator.isPhone(editphone)){
        	 msg = "电话号码没有填写或格式不正确！";
        }
        else if(AppellativeIDs.equals("0")){//判断注册用户不能修改关系
        	if(Id!=0)
        		 msg = "注册用户不可更改关系！";
        }else if(!AppellativeIDs.equals("0")&&Id==0){
        	 msg = "不可更改家庭用户为注册自己！";
        }
        if (msg != null) {
            MessShow(msg);
        }
        return msg == null;

    }
    /**
     * 关系类型
     */
    protected List<AreaItem> GetAppellatives() {

        // Builds the relationship list shown in the spinner. Index 0 is a synthetic "自己" entry
        // with id 0, followed by each server row's Id and AppellactiveName.
        List<AreaItem> list = new ArrayList<AreaItem>();
        String url = "UserMainService/GetAppellatives";
        HKRestClient restClient = new HKRestClient();
        try {
            // 添加请求
            String resultString = restClient.getString(url);
            JSONObject json = new JSONObject(resultString);
            // 把JSON数据中的ReturnData数据取出来
            JSONArray RESOURCEJSON = json.getJSONArray("ReturnData");
            
            // Runs at most once. When ReturnData is non-empty it adds the "自己" entry, and when it
            // is empty nothing is added.
            for (int i = 0; i < RESOURCEJSON.length(); i++) {
                if (RESOURCEJSON.length() > 0) {
                   
                	 AreaItem pitem = new AreaItem(0, "自己");
                        list.add(pitem);
                } else {
                    break;
                }
                break;
            }

            // If a row fails to parse, the JSONException ends this loop and the rows already added
            // are kept.
            for (int j = 0; j < RESOURCEJSON.length(); j++) {
                JSONObject rowItem = RESOURCEJSON.getJSONObject(j);
                AreaItem item = new AreaItem(rowItem.getInt("Id"), rowItem
                        .getString("AppellactiveName"));
                list.add(item);
            }

        } catch (IOException e) {
            ErrorLog.W("UserCreatembActivity", e);
        } catch (JSONException e) {
            ErrorLog.W("UserCreatembActivity", e);
        }

        // On a network or JSON error the list may be empty or partial, and the spinner is bound to
        // it as it is.
        return list;
    }
}
