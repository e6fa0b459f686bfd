/*
 * Lets the user pick departments to subscribe to for micro interviews. onCreate reads the stored
 * login, posts an encrypted request for all departments with their current subscription flag, and
 * lists them through MyAdapter. Tapping a row flips that department's flag and checkbox. The
 * top-right button collects the positions the adapter marks as chosen, rejects more than five, and
 * posts the chosen IDs to the subscribe endpoint. On success it stores a flag in shared
 * preferences and opens InterviewsActivity, and both requests carry this class's simple name as
 * tag so onStop can cancel them.
 */
package com.hk515.activity.interviews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.entity.DepartmentsInfo;
import com.hk515.entity.UserLogin;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class InterviewsSubscribeActivity extends BaseActivity{
	/**
	 * Filled only by the department list reply. The row click handler indexes into it by position,
	 * and the adapter is built from this same list, so their order matches.
	 */
	private List<DepartmentsInfo> list = new ArrayList<DepartmentsInfo>();
	private Button btnOK;
	private Button btn_back;
	private View ll_department;
	private View ll_progress;
	/**
	 * Sent as "0" when no user is logged in.
	 */
	private String Username="0";
	private String Password="0";
	private ListView lv;
	/**
	 * Null until the department list has loaded; the confirm button does nothing while it is null.
	 */
	private MyAdapter adapter;
	/**
	 * Never reassigned in this class; it is only passed to the save request as SearchName.
	 */
	private String searchName = "";
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ur_choice_list);
		initControll();
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ll_progress.setVisibility(View.GONE);
				if (msg.arg1==0) {
					ll_department.setVisibility(View.GONE);
					MessShow("没有数据");
				}else {
					ll_department.setVisibility(View.VISIBLE);
					adapter = new MyAdapter(list,InterviewsSubscribeActivity.this);
					lv.setAdapter(adapter);
				}
			}
		};
		getDataList();
		initClick();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Cancels every pending list or save request carrying this class's tag when the activity
		// stops.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(InterviewsSubscribeActivity.class.getSimpleName());
		}
	}
	private void initControll(){
		setText(R.id.topMenuTitle, "微访谈订阅");
		setText(R.id.btnTopMore, "确定");
		ll_department = findViewById(R.id.ll_list);
		ll_progress = findViewById(R.id.ll_progress);
		btnOK = (Button)findViewById(R.id.btnTopMore);
		btn_back = (Button) findViewById(R.id.btn_back);
		lv = (ListView)findViewById(R.id.lv_lv);
		list = new ArrayList<DepartmentsInfo>();
		manage = new PropertiesManage();
		if(manage.IsLogin())
        {
			UserLogin info=manage.GetUser();
			Username=info.getLoginName();
			Password=info.getPasswordDecrypt();
			
        }
	}
	private void initClick(){
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取当前页面选中的选项
				if(adapter == null) return;
				// A position counts as chosen whenever the adapter's state map holds an entry for
				// it, and the ID of the item at that position is collected.
				HashMap<Integer, Boolean> state = adapter.state;
				// This local list shadows the department field and holds only the chosen IDs.
				List<Integer> list = new ArrayList<Integer>();
				for(int i=0;i<adapter.getCount();i++){
					
					if(state.get(i)!=null&&!"".equals(state.get(i))){
						DepartmentsInfo info = (DepartmentsInfo) adapter.getItem(i);
						list.add(info.getID());
					}
				}
				// Six chosen rows give a size of 6, so only the limit message appears and nothing
				// is sent. Five or fewer, including none, go to the save request with search name,
				// start index 1 and end index 20.
				if(list.size()>5){
					MessShow("最多只能订阅5个科室！");
				}else{
					showLoading("提交中...");
					DosaveDepartments(list,searchName,1,20);
				}
				
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the department field, not the chosen-ID list of the confirm handler.
				DepartmentsInfo department= list.get(position);
		            //获取ViewHolder控件
				ViewHolder viewHolder=(ViewHolder) view.getTag();
	            if(department.isSubscribeState()==true){
	            	department.setSubscribeState(false);
	            	
	            	viewHolder.cb.setChecked(false);
	            }
	            else{
	            	department.setSubscribeState(true);
	            	viewHolder.cb.setChecked(true);
	            } 
	            adapter.notifyDataSetChanged();
		        
			}
		});
	}
	/**
	 * Posts the login and platform type to fetch the department dictionary. It is hashed the same
	 * way as the save request, with the MD5 and CBC forms of one JSON string. A JSONException
	 * while building the body is printed and no request is queued, leaving the progress view up.
	 */
	private void getDataList(){
		try{
			JSONStringer params = new JSONStringer().object()
					.key("LoginName").value(Username)
					.key("PassWord").value(Password)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.endObject();
			Map<String,String> mapencryption = Encryption.getEncryption(params.toString());
			String MD5String = Encryption.getMD5(params.toString());
			String CBCString = mapencryption.get("CBCString");
			JSONStringer hashedParams = new JSONStringer().object() 
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String)
					.endObject();
			JSONObject requestJson = new JSONObject(hashedParams.toString());
			String URL = getString(R.string.request_url) +"MicroInterviewServices/GetSubscribeorNoSubscribeDepartmentsDictionary";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL,
					requestJson, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								String mes="您的网络不太给力，请稍候再试！";
								//关闭加载
								ll_progress.setVisibility(View.GONE);
								if(!response.equals("") && response != null)
								{
									// A missing IsSuccess or ReturnMessage key throws, and the
									// catch swallows it, so no message appears.
									boolean IsSuccess = response.getBoolean("IsSuccess");
									String sm = response.getString("ReturnMessage");
									if(sm != null && !"".equals(sm) ){
										mes = sm;
									}
									if(IsSuccess){
										JSONArray array = response.getJSONArray("ReturnData");
										if(array == null || "".equals(array)){
											
										}else{
											int arrayLength=array.length();
											if(arrayLength<=0)
											{
												
											}
											else{
												// Each entry must carry ID, DepartmentsName and
												// SubscribeState. A missing key stops the loop and
												// the list is not shown, though earlier entries are
												// already in the field.
												for (int i = 0; i < array.length(); i++) { 
													JSONObject obj = array.getJSONObject(i);
													DepartmentsInfo info = new DepartmentsInfo();
													info.setID(obj.getInt("ID")); 
													info.setDepartmentsName(obj.getString("DepartmentsName"));
													// This server flag is the value the row click later
													// toggles.
													info.setSubscribeState(obj.getBoolean("SubscribeState"));
													list.add(info);
												}
											}
										}
										// An empty ReturnData array ends here, hiding the list and
										// showing a network message.
										if(list != null && !"".equals(list) && list.size() != 0){
											ll_department.setVisibility(View.VISIBLE);
											adapter = new MyAdapter(list,InterviewsSubscribeActivity.this);
											lv.setAdapter(adapter);
										}else{
											ll_department.setVisibility(View.GONE);
											MessShow("网络不给力请稍候再试！");
										}
									}else{
										MessShow(mes);
									}
								}
								
							} catch (Exception e) {
								e.getStackTrace();
								
							}
						}
					},new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ll_progress.setVisibility(View.GONE);
							MessShow("您的网络不太给力，请稍候再试！");
						}
					});
			request.setTag(InterviewsSubscribeActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the chosen IDs together with the login. startindex and endindex go out as StartIndex
	 * and EndIndex, and ProdepartmentId is fixed at 0.
	 */
	private void DosaveDepartments(List<Integer> departments,String searchname,int startindex, int endindex){
		try{
			JSONStringer params = new JSONStringer().object()
					.key("LoginName").value(Username)
					.key("Password").value(Password)
					.key("DepartmentID").value(departments)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("SearchName").value(searchname)
					.key("ProdepartmentId").value(0)
					.key("StartIndex").value(startindex) 
					.key("EndIndex").value(endindex)
					.endObject();
			
			// JSONStringer writes a List that is not a JSONArray as the quoted text of its
			// toString, so IDs 3 and 7 come out as "DepartmentID":"[3, 7]". The two replaces turn
			// that into "DepartmentID":[3, 7], and an empty selection becomes [].
			String s = params.toString();
			//去掉数组两侧的引号
			String formatStr = s.replace("\"[", "[");
			String newFormatStr = formatStr.replace("]\"", "]");
			
			//加密
			Map<String,String> mapencryption = Encryption.getEncryption(newFormatStr);
			String MD5String = Encryption.getMD5(newFormatStr);
			String CBCString = mapencryption.get("CBCString");
			
			JSONStringer hashedParams = new JSONStringer().object() 
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String)
					.endObject();
			JSONObject requestJson = new JSONObject(hashedParams.toString());
			String URL = getString(R.string.request_url) +"MicroInterviewServices/SubscriptionOrRemoveByDepartmentId";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL,
					requestJson, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								
								//关闭加载
								dismissLoading();
								String mes="您的网络不太给力，请稍候再试！";
								if(!response.equals("") && response != null)
								{
									boolean IsSuccess = response.getBoolean("IsSuccess");
									String sm = response.getString("ReturnMessage");
									if(sm != null && !"".equals(sm) ){
										mes = sm;
									}
									if(IsSuccess){
										
										// Writes 1 under interviews_s_flags in the private
										// hk_doc_interviews preferences. commit writes
										// synchronously, so it completes before InterviewsActivity
										// is started.
										SharedPreferences settings = getSharedPreferences("hk_doc_interviews",MODE_PRIVATE);
										settings.edit().putInt("interviews_s_flags",1).commit();
										Intent intent = new Intent(InterviewsSubscribeActivity.this,InterviewsActivity.class);
										startActivity(intent);
									}else{
										MessShow(mes);
									}
								}
							} catch (Exception e) {
								e.getStackTrace();
							}
						}
					},new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Closes the "submitting" indicator that the confirm button showed.
							dismissLoading();
							MessShow("您的网络不太给力，请稍候再试！");
						}
					});
			request.setTag(InterviewsSubscribeActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
