/*
 * Shows the signed-in user's question threads with doctors as a paged, pull-to-refresh list, and
 * lets the user open or delete a thread. onCreate and onRestart call doJsonRequest for the first
 * page, whose result lands in onResponse; onRefresh and onLoadMore send the same list request with
 * their own callbacks. getRequestObject wraps credentials and a 1-based inclusive index range into
 * a hashed, encrypted body. The field list is shared by the adapter, the click handlers and
 * deleteMsg, which relies on the long-click handler having stored DocUserID and DelFlags first.
 * Every request is tagged with the class's simple name so onStop can cancel whatever is still
 * pending.
 */
package com.hk515.activity.ask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.view.MListView;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.QuestionInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * @Description: 我的提问列表
 */
public class MyQuestionActivity extends BaseActivity implements Response.ErrorListener,Response.Listener<JSONObject>,MListView.IXListViewListener{
	/**
	 * Pull-to-refresh list view; this activity registers itself as its refresh and load-more
	 * listener once data has arrived.
	 */
	private MListView lv;
	private Button btn_ok;
	private MyAdapter adapter;
	private View ll_noDate;
	/**
	 * Rows currently shown; replaced wholesale by first-page loads, appended to by onLoadMore and
	 * deleteMsg.
	 */
	private List<QuestionInfo> list;
	private SimpleDateFormat format;
	/**
	 * Doctor user id of the row last long-pressed, read by the delete menu action; empty until a
	 * long press happens.
	 */
	private String DocUserID = "";
	private String IsMedicalRecords;
	private List<QuestionInfo> tempList;
	/**
	 * List-view position of the row last long-pressed; the matching data index is DelFlags - 1.
	 */
	private int DelFlags = -1;
	private List<QuestionInfo> deleteList;
	/**
	 * Login name used for the last first-page load, compared in onRestart to detect a change of
	 * account.
	 */
	private String ReloginName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_question);
		initControll();
		registerForContextMenu(lv); 
		initClickListener();
	}
	/**
	 * 重写方法，如果在之前页面登录了
	 */
	protected void onRestart() {
		super.onRestart();
		manage = new PropertiesManage();
		isLogin = manage.IsLogin();
		if(isLogin){
			info = manage.GetUser();
			if(ReloginName.equals(info.getLoginName())){//判断是否更换了账号
				return;
			}else{
				ReloginName = info.getLoginName();
				doJsonRequest(1, 20);
			}
		}else{
			Intent intent = new Intent(MyQuestionActivity.this,QuestionNoLoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	
	/**
	 * Cancels every queued or running request carrying this class's tag, so no callback touches
	 * the views after the screen is stopped.
	 */
	protected void onStop() {
		super.onStop();
		if(VolleyTool.getInstance(MyQuestionActivity.this).getmRequestQueue()!=null){
			VolleyTool.getInstance(MyQuestionActivity.this).getmRequestQueue().cancelAll(MyQuestionActivity.class.getSimpleName());
		}
	}
	
	/**
	 * 长按菜单选择
	 */
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case 0:
			if(DocUserID==null||"".equals(DocUserID)){
				MessShow("请重新操作");
			}else{
				deleteMsg(list.size(), list.size());
			}
			break;
		}
		return true;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("提示");
		menu.add(0, 0, 1, "删除");
		menu.add(0, 1, 2, "取消");
	}
	/**
	 * 初始化控件
	 */
	private void initControll() {
		btn_ok = (Button) findViewById(R.id.btn_ok);//咨询医生按钮
		ll_noDate = findViewById(R.id.ll_noDate);//无数据显示
		lv = (MListView) findViewById(R.id.lv);//listview
		ReloginName = info.getLoginName();
		doJsonRequest(1, 20);//请求网络
	}
	/**
	 * 初始化所有的点击事件
	 */
	private void initClickListener() {
		//咨询医生
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyQuestionActivity.this,AskDocIndexActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MyQuestionActivity.this.startActivity(intent);
				finish();
			}
		});
		//listview OnItem点击事件
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				QuestionInfo item = (QuestionInfo) lv.getItemAtPosition(arg2);
				IsMedicalRecords = info.getIsMedicalRecords();
				boolean falg ;
				if(IsMedicalRecords==null||"".equals(IsMedicalRecords)||!IsMedicalRecords.equals("true")){
					SharedPreferences sp = getSharedPreferences("hk_question_doc", Context.MODE_PRIVATE);
					boolean firstDossier = sp.getBoolean("firstDossier", false);
					if(firstDossier){
						falg = false;
					}else{
						falg = true;
					}
				}else{
					falg = false;
				}
				if(!falg){//有档案(进入咨询医生界面)
					Intent intent = new Intent(MyQuestionActivity.this,MyQuestionDetailActivity.class);
					intent.putExtra("DoctorUserID", item.getUserId());
					intent.putExtra("DoctorUserName",item.getUserName());
					startActivity(intent);
				}else{//没有档案(进入完善档案界面)
					Intent intent = new Intent(MyQuestionActivity.this,PerfectDossierActivity.class);
					intent.putExtra("DoctorUserID", item.getUserId());
					intent.putExtra("DoctorUserName",item.getUserName());
					intent.putExtra("isQuestion",true);
					startActivity(intent);
				}
				// A list-view position maps to data index position - 1, e.g. position 3 clears the
				// unread count of list element 2, then redraws only that row.
				if(item.getUnReadCount()>0&&list.size()>(arg2-1)){
					item.setUnReadCount(0);
					list.set(arg2-1, item);
					adapter.updateView(arg2);
				}
			}
		});
		//listview OnItem长按点击事件
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				QuestionInfo item = (QuestionInfo) lv.getItemAtPosition(arg2);
				DocUserID = item.getUserId();
				DelFlags = arg2;
				return false;
			}
		});
	}
	/**
	 * listview下拉刷新
	 */
	public void onRefresh() {
		String url = getRequestUrl();//地址
		JSONObject mRequestObject = getRequestObject(1, 20);
		MyJsonObjectRequest mJsonObjectRequest = new MyJsonObjectRequest(Method.POST, url, mRequestObject, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
            	if(list!=null&&!"".equals(list)&&list.size()>0){
            		list.clear();
            	}
            	list = getList(response);
            	onLoad();
            	ll_noDate.setVisibility(View.GONE);
            	if(list.size()==0){
    				ll_noDate.setVisibility(View.VISIBLE);
    			}else if(list.size()<20){
    				lv.dismissFooterView();
    			}else{
    				lv.showFooterView();
    			}
            	adapter = new MyAdapter(MyQuestionActivity.this,list);
            	lv.setAdapter(adapter);
            	lv.setXListViewListener(MyQuestionActivity.this);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                onLoad();
                ll_noDate.setVisibility(View.VISIBLE);
                MessShow(VolleyErrorHelper.getMessage(error, MyQuestionActivity.this));
            }
        });
		mJsonObjectRequest.setTag(MyQuestionActivity.class.getSimpleName());//设置标签
		VolleyTool.getInstance(MyQuestionActivity.this).getmRequestQueue().add(mJsonObjectRequest);//添加到队列
	}


	/**
	 * 加载更多
	 */
	public void onLoadMore() {
		this.lv.showLoading();
		tempList = new ArrayList<QuestionInfo>();
		String url = getRequestUrl();//地址
		int StartIndex = list.size()+1;
		int EndIndex = StartIndex + 20 - 1;
		JSONObject mRequestObject = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest mJsonObjectRequest = new MyJsonObjectRequest(Method.POST, url, mRequestObject, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
            	tempList = getList(response);
            	list.addAll(tempList);
            	// Appending to the shared list and notifying is enough because the adapter was
            	// built on this same list object by the earlier first-page load.
            	adapter.notifyDataSetChanged();
            	onLoad();
    			// Footer stays only after another full page of 20; an empty or short page ends
    			// paging.
    			if(tempList.size()==0){
    				lv.dismissFooterView();
    			}else if(tempList.size()<20){
    				lv.dismissFooterView();
    			}else{
    				lv.showFooterView();
    			}
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            	onLoad();
            	MessShow(VolleyErrorHelper.getMessage(error, MyQuestionActivity.this));
            }
        });
		mJsonObjectRequest.setTag(MyQuestionActivity.class.getSimpleName());//设置标签
		VolleyTool.getInstance(MyQuestionActivity.this).getmRequestQueue().add(mJsonObjectRequest);//添加到队列
	}
	/**
	 * 跟新刷新时间
	 */
	private void onLoad() {
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		lv.stopRefresh();
		lv.setRefreshTime(date);
		lv.dismissLoading();
	}
	
	
	/**
	 * 处理数据，获取list
	 * @param jObject
	 * @return
	 */
	private List<QuestionInfo> getList(JSONObject jObject) {
		List<QuestionInfo> list = new ArrayList<QuestionInfo>();
		if(jObject!=null&&!"".equals(jObject)){
			try {
				boolean IsSuccess = jObject.getBoolean("IsSuccess");
				if(IsSuccess){
					JSONArray arr = jObject.getJSONArray("ReturnData");
					int length = arr.length();
					if(length>0){
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							QuestionInfo de = getQuestionInfo(obj);
							list.add(de);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * 获取一个QuestionInfo
	 * @param obj
	 * @return
	 */
	private QuestionInfo getQuestionInfo(JSONObject obj) {
		QuestionInfo de = new QuestionInfo();
		try {
			de.setContent(obj.getString("Content"));
			de.setCreateDate(obj.getString("CreateDate"));
			de.setMessageType(obj.getInt("MessageType"));
			de.setRecordId(obj.getString("RecordId"));
			de.setShowCloseText(obj.getBoolean("ShowCloseText"));
			de.setShowOrderLink(obj.getBoolean("ShowOrderLink"));
			de.setSmallImageUrl(obj.getString("SmallImageUrl"));
			de.setUnReadCount(obj.getInt("UnReadCount"));
			de.setUserIconUrl(obj.getString("UserIconUrl"));
			de.setUserId(obj.getString("UserId"));
			de.setUserName(obj.getString("UserName"));
			de.setPrivateDoctorServiceExpire(obj.getBoolean("PrivateDoctorServiceExpire"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return de;
	}
	/**
	 * 获得请求地址
	 * @return
	 */
	private String getRequestUrl() {
		return "http://patientapi.example/QAService/GetQAList";
	}
	/**
	 * 获得请求对象
	 * @return
	 */
	private JSONObject getRequestObject(int StartIndex,int EndIndex) {
		JSONObject mRequestObject = null;
		try {
			JSONStringer vehicle = new JSONStringer()
										.object()
										.key("LoginName").value(info.getLoginName())
										.key("PassWord").value(info.getPasswordDecrypt())
										.key("PlatformType").value(2L)
										.key("StartIndex").value(StartIndex)
										.key("EndIndex").value(EndIndex)
										.endObject();
			Map<String, String> mRequestValue = Encryption.getEncryption(vehicle.toString());
			String ParaHashMd5 = Encryption.getMD5(vehicle.toString());
			String ParaHashCBC = mRequestValue.get("CBCString");
			JSONStringer mJSONStringer = new JSONStringer().object()
					.key("ParaHashCBC").value(ParaHashCBC)
					.key("ParaHashMd5").value(ParaHashMd5)
					.endObject();
			mRequestObject = new JSONObject(mJSONStringer.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mRequestObject;
	}
	/**
	 * 网络请求
	 */
	private void doJsonRequest(int StartIndex,int EndIndex) {
		showLoading("提示", getResources().getString(R.string.tip_init));
		String url = getRequestUrl();//地址
		JSONObject mRequestObject = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest mJsonObjectRequest = new MyJsonObjectRequest(Method.POST, url,mRequestObject, this,this);
		mJsonObjectRequest.setTag(MyQuestionActivity.class.getSimpleName());//设置标签  
		VolleyTool.getInstance(MyQuestionActivity.this).getmRequestQueue().add(mJsonObjectRequest);//添加到队列
	}
	/**
	 * 网络请求失败回调
	 */
	public void onErrorResponse(VolleyError error) {
		pdDialog.dismiss();
		MessShow(VolleyErrorHelper.getMessage(error, this));
		ll_noDate.setVisibility(View.VISIBLE);
	}
	/**
	 * 网络请求成功回调
	 */
	public void onResponse(JSONObject response) {
		pdDialog.dismiss();
		list = getList(response);
		if (list.size() == 0) {
			ll_noDate.setVisibility(View.VISIBLE);
			if (!(adapter == null || "".equals(adapter))) {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		} else {
			lv.setVisibility(View.VISIBLE);
			ll_noDate.setVisibility(View.GONE);
			if (list.size() < 20) {
				lv.dismissFooterView();
			} else {
				lv.showFooterView();
			}
			adapter = new MyAdapter(MyQuestionActivity.this, list);
			lv.setAdapter(adapter);
			lv.setXListViewListener(MyQuestionActivity.this);
		}
	}
	/**
	 * 删除消息
	 */
	private void deleteMsg(int StartIndex,int EndIndex) {
		showLoading("提示", getResources().getString(R.string.tip_delet));
		try {
			JSONStringer mJSONStringer;
			JSONStringer vehicle = new JSONStringer()
										.object()
										.key("LoginName").value(info.getLoginName())
										.key("PassWord").value(info.getPasswordDecrypt())
										.key("PlatformType").value(2L)
										.key("CurrentUserId").value(info.getUserID())
										.key("OtherUserId").value(DocUserID)
										.key("StartIndex").value(StartIndex)
										.key("EndIndex").value(EndIndex)
										.endObject();
			Map<String, String> mRequestValue = Encryption.getEncryption(vehicle.toString());
			String ParaHashMd5 = Encryption.getMD5(vehicle.toString());
			String ParaHashCBC = mRequestValue.get("CBCString");

			mJSONStringer = new JSONStringer().object()
					.key("ParaHashCBC").value(ParaHashCBC)
					.key("ParaHashMd5").value(ParaHashMd5)
					.endObject();
			JSONObject mRequestObject = new JSONObject(mJSONStringer.toString());

			String URL = "http://patientapi.example/QAService/EmptyQAToMe";
			MyJsonObjectRequest mJsonObjectRequest = new MyJsonObjectRequest(Method.POST, URL, mRequestObject,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							try {
								pdDialog.dismiss();
								String ReturnMessage = "您的网络不太给力，请稍候再试！";
								if (response.equals("") || response == null) {
									return;
								} else {
									boolean IsSuccess = response.getBoolean("IsSuccess");
									String sm = response.getString("ReturnMessage");
									if(sm!=null&&!"".equals(sm)){
										ReturnMessage = sm;
									}
									if (IsSuccess) {
										MessShow(ReturnMessage);
										JSONArray arr = response.getJSONArray("ReturnData");
										int length = arr.length();
										deleteList = new ArrayList<QuestionInfo>();
										if(length>0){
											for (int i = 0; i < arr.length(); i++) {
												JSONObject obj = arr.getJSONObject(i);
												QuestionInfo de = getQuestionInfo(obj);
												deleteList.add(de);
											}
										}
										// The bounds test guards the remove: DelFlags - 1 must be
										// a valid index, e.g. DelFlags 3 removes element 2 when at
										// least 3 rows exist. Rows returned in ReturnData are then
										// appended to keep the page filled.
										if(list!=null&&!"".equals(list)&&list.size()>0&&list.size()>DelFlags-1){
											list.remove(DelFlags-1);
											if(deleteList.size()>0){
												list.addAll(deleteList);
											}
											if(list.size()==0){
												ll_noDate.setVisibility(View.VISIBLE);
											}else if(list.size()<20){
												lv.dismissFooterView();
											}
											adapter.setList(list);
											adapter.notifyDataSetChanged();
										}
									} else {
										MessShow(ReturnMessage);
									}
								}
							} catch (Exception e) {
								// Any failure while handling the response, including a missing key
								// or an index problem, falls back to reloading the first page.
								e.printStackTrace();
								MessShow("请重新操作");
								doJsonRequest(1, 20);
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error, MyQuestionActivity.this));
						}
					});
			mJsonObjectRequest.setTag(MyQuestionActivity.class.getSimpleName());//设置标签  
			VolleyTool.getInstance(MyQuestionActivity.this).getmRequestQueue().add(mJsonObjectRequest);//添加到队列
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/********************************************************* listview adpter ********************************************************/
	private class MyAdapter extends BaseAdapter {
		private List<QuestionInfo> list;
		private Activity mcontext;
		
		/**
		 * Replaces the backing list; callers must call notifyDataSetChanged afterwards for the
		 * view to redraw.
		 */
		public void setList(List<QuestionInfo> list) {
			this.list = list;
		}

		public MyAdapter(Activity mcontext, List<QuestionInfo> list){
			this.mcontext = mcontext;
			this.list = list;
		}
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
			// Ids are just positions, so they change when a row is removed.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = null;
			QuestionInfo de = list.get(position);
			ViewHolder holder = null;
			if (mView == null) {
				mView = LayoutInflater.from(mcontext).inflate(R.layout.my_question_item, null);
				holder = new ViewHolder();
				holder.txt_content = (TextView) mView.findViewById(R.id.txt_content);//消息内容
				holder.pao_question = (TextView) mView.findViewById(R.id.pao_question);//个数
				holder.txt_time = (TextView) mView.findViewById(R.id.txt_time);//时间
				holder.txt_name = (TextView) mView.findViewById(R.id.txt_name);//名字
				holder.img_doc = (ImageView) mView.findViewById(R.id.img_doc);//医生头像
				holder.txt_marking = (TextView) mView.findViewById(R.id.txt_marking);//标记（私人医生or 远程医生）
				mView.setTag(holder);
			} else {
				holder = (ViewHolder) mView.getTag();
			}
			holder.txt_time.setText(de.getCreateDate());
			holder.txt_name.setText(de.getUserName());
			// The marking label is written only for the order-link or closed-service case; other
			// rows keep whatever text the layout holds.
			if(de.isShowOrderLink()){
				holder.txt_marking.setText("（远程医生）");
			}else if(de.isShowCloseText()){
                holder.txt_marking.setText("（关闭服务）");
			}
			holder.img_doc.setFocusable(false);
			String ImagPath1 = de.getUserIconUrl();
			// A non-empty icon path is turned into a full URL by GetPucUrl and loaded
			// asynchronously; an empty or null one shows the default drawable.
			if(ImagPath1!=null&&!ImagPath1.equals("")){
				String imgPath = GetPucUrl(ImagPath1);
				holder.img_doc.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(imgPath,holder.img_doc, getOptionsdoctor());
			}else{
				holder.img_doc.setImageResource(R.drawable.defaultt);
			}
			if(de.getUnReadCount()<=0){
				holder.pao_question.setVisibility(View.GONE);
			}else{
				holder.pao_question.setVisibility(View.VISIBLE);
			}
			// Type 1 shows the message text, 2 an image placeholder, 3 a voice placeholder; any
			// other type leaves the content view as inflated.
			if(de.getMessageType()==1){
				holder.txt_content.setText(de.getContent());
			}else if(de.getMessageType()==2){
				holder.txt_content.setText("[图片]");
			}else if(de.getMessageType()==3){
				holder.txt_content.setText("[语音]");
			}
			return mView;
		}
		/**
		 * Redraws one visible row in place instead of rebuilding the whole list. itemIndex is a
		 * list-view position, so the child offset is itemIndex minus the first visible position
		 * while the data comes from itemIndex - 1. Rows above the visible range are skipped.
		 */
		public void updateView(int itemIndex) {
			// 得到第一个可显示控件的位置，
			int visiblePosition = lv.getFirstVisiblePosition();
			// 只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
			if (itemIndex - visiblePosition >= 0) {
				// 得到要更新的item的view
				View view = lv.getChildAt(itemIndex - visiblePosition);
				QuestionInfo de = list.get(itemIndex-1);
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.txt_content = (TextView) view.findViewById(R.id.txt_content);//消息内容
				holder.pao_question = (TextView) view.findViewById(R.id.pao_question);//个数
				holder.txt_time = (TextView) view.findViewById(R.id.txt_time);//时间
				holder.txt_name = (TextView) view.findViewById(R.id.txt_name);//名字
				holder.img_doc = (ImageView) view.findViewById(R.id.img_doc);//医生头像
				holder.txt_time.setText(de.getCreateDate());
				holder.txt_name.setText(de.getUserName());
				holder.txt_marking = (TextView) view.findViewById(R.id.txt_marking);//标记（私人医生or 远程医生）
				holder.img_doc.setFocusable(false);
				if(de.isShowOrderLink()){
					holder.txt_marking.setText("（远程医生）");
				}else if(de.isShowCloseText()){
					holder.txt_marking.setText("（关闭服务）");
				}
				String ImagPath1 = de.getUserIconUrl();
				if(ImagPath1!=null&&!ImagPath1.equals("")){
					String imgPath = GetPucUrl(ImagPath1);
					holder.img_doc.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(imgPath,holder.img_doc, getOptionsdoctor());
				}else{
					holder.img_doc.setImageResource(R.drawable.defaultt);
				}
				if(de.getUnReadCount()<=0){
					holder.pao_question.setVisibility(View.GONE);
				}else{
					holder.pao_question.setVisibility(View.VISIBLE);
				}
				if(de.getMessageType()==1){
					holder.txt_content.setText(de.getContent());
				}else if(de.getMessageType()==2){
					holder.txt_content.setText("[图片]");
				}else if(de.getMessageType()==3){
					holder.txt_content.setText("[语音]");
				}
			}
		}
	}
	
	/**
	 * Row views looked up once and stored on the row with setTag, so updateView can reach them
	 * through getTag.
	 */
	private class ViewHolder {
		TextView txt_content;
		TextView pao_question;
		TextView txt_time;
		TextView txt_name;
		ImageView img_doc;
		TextView txt_marking;
	}
}
