/*
 * Shows the signed-in user's notices in a pull-to-refresh list, 20 per page, and opens a tapped
 * notice in SettonggaoallAct. getdata builds and posts the request, parses the reply into
 * TonggaoInfo items and sends handler a message whose what code says which list was filled: 0
 * appends straight into the adapter's list, 1 fills the list field, which handler then copies over
 * the adapter's rows. pageIndex is shared: getdata reads it to choose the range and handler
 * advances it after each successful load. The clear button calls deleteData, which reloads page 1
 * through onRefresh on success.
 */
package com.hk515.activity.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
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
import com.hk515.entity.TonggaoInfo;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 通知列表活动类
 */
public class SettonggaoAct extends BaseActivity implements MListView.IXListViewListener{
	
	//ListView控件，适配器对象，列表数据源，清空数据按钮
	private MListView lv;
	private TonggaoAdapter adapter;
	private ArrayList<TonggaoInfo> list;
	private Button btn_topright,btn_back;
	//页数，Manage对象，是否登录，用户名，用户密码，是否已无更多数据
	private int pageIndex = 1;
	private PropertiesManage manage;
	private boolean isLogin;
	private String loginName="", loginPwd="";
	/**
	 * isFind turns true when a successful reply holds no items, and makes handler hide the
	 * load-more footer on later pages.
	 */
	private boolean isFind = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_tonggao);
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initView(){	
		//设置信息
		setText(R.id.btn_back,"返回");
		setText(R.id.btnTopMore,"清空");
		setText(R.id.topMenuTitle,"通告");
		lv = (MListView) findViewById(R.id.tonggao_list);
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_topright = (Button)this.findViewById(R.id.btnTopMore);
		
		//显示水球
		initBottomClickListener();
		initBottomPao();
		setBackgroundDrawable(R.id.btnGoMore_wb, R.drawable.menu05b);
		
		//取出用户信息
		manage = new PropertiesManage();
		isLogin = manage.IsLogin();
		// When not signed in the credentials stay empty strings, and they are still sent in every
		// request.
		if(isLogin){
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		adapter = new TonggaoAdapter(this);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		showLoading("提示","正在加载，请稍候！");
		// The first load uses what 0, so items go straight into the adapter's list, and pageIndex
		// 1 makes handler stamp the refresh time.
		getdata(adapter.listadapt,0);
		
		//返回按钮监听
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back opens SetmainAct explicitly and finishes this screen rather than relying on
				// the back stack.
				Intent intent = new Intent(SettonggaoAct.this,SetmainAct.class);
				startActivity(intent);
				finish();
			}
		});
		
		//清空按钮
		btn_topright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The delete request is sent only while rows are shown.
				if(adapter.listadapt.size()!=0){
					showLoading("请稍候","正在清空请稍候！");
					deleteData();
				}
			}
		});
		
		//ListView列表点击监听
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The four extras are read back under the same keys by SettonggaoallAct.
				TonggaoInfo notice = (TonggaoInfo) lv.getItemAtPosition(position);
				Intent intent = new Intent(SettonggaoAct.this,SettonggaoallAct.class);
				intent.putExtra("Content", notice.getContent());
				intent.putExtra("NoticeID",notice.getNoticeID());
				intent.putExtra("NoticeName", notice.getNoticeName());
				intent.putExtra("SendTime", notice.getSendTime());
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * 清空数据方法
	 */
	public void deleteData(){
		try {
			// The plain JSON holds the credentials; it goes once to Encryption.getEncryption,
			// whose CBCString entry is sent, and once to getMD5, and only those two strings are
			// posted.
			JSONStringer js = new JSONStringer().object().key("LoginName").value(loginName)
					.key("PassWord").value(loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			Map<String, String> Enc = Encryption.getEncryption(js.toString());
			String md5 = Encryption.getMD5(js.toString());
			String cbc = Enc.get("CBCString");
			
			JSONStringer stringer = new JSONStringer().object().key("ParaHashCBC").value(cbc)
					.key("ParaHashMd5").value(md5).endObject();
			JSONObject jsonObject = new JSONObject(stringer.toString());
			String url = getString(R.string.request_url) + "NoticeService/DeleteNoticeByUserId";
			
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, url, jsonObject
					, new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							pdDialog.dismiss();
							String ReturnMessage = "您的网络不太给力，请稍候再试！";
							if ((response != null) && (!"".equals(response))) {
								try {
									boolean IsSuccess = response.getBoolean("IsSuccess");
									String rm = response.getString("ReturnMessage");
									if (rm != null && !rm.equals("")) {
										ReturnMessage = rm;
									}
									if (IsSuccess) {
										MessShow(ReturnMessage);
										// After a successful clear, onRefresh reloads page 1 and
										// replaces the rows through handler's what 1 path.
										onRefresh();
									} else {
										MessShow(ReturnMessage);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error
									, SettonggaoAct.this));
						}
					});
			// Tagging with the class's simple name lets the shared queue address this screen's
			// requests as a group.
			request.setTag(SettonggaoAct.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * 根据页数从网络获取数据
	 * @param listInfo
	 * @param what
	 */
	public void getdata(final ArrayList<TonggaoInfo> listInfo,final int what){
		// Pages hold 20 items with 1-based inclusive bounds: pageIndex 1 asks for 1..20, pageIndex
		// 3 for 41..60.
		int startIndex = (pageIndex - 1) * 20+1;
		int endIndex = pageIndex * 20;
		try {
			//请求参数
			JSONStringer js = new JSONStringer().object().key("LoginName").value(loginName)
					.key("PassWord").value(loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("StartIndex").value(startIndex).key("EndIndex").value(endIndex).endObject();
			
			Map<String, String> Enc = Encryption.getEncryption(js.toString());
			String md5 = Encryption.getMD5(js.toString());
			String cbc = Enc.get("CBCString");
			
			JSONStringer stringer = new JSONStringer().object().key("ParaHashCBC").value(cbc)
					.key("ParaHashMd5").value(md5).endObject();
			JSONObject jsonObject = new JSONObject(stringer.toString());
			
			String URL = getString(R.string.request_url) + "NoticeService/GetNoticeList";
			
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, jsonObject,
					new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							String ReturnMessage ="您的网络不太给力，请稍候再试！";
							pdDialog.dismiss();	
							try {
								if ((response != null) && (!response.equals(""))) {
									boolean isSuccess = response.getBoolean("IsSuccess");
									String rm = response.getString("ReturnMessage");
									// A non-empty ReturnMessage replaces the default network text.
									if((!rm.equals(""))&&(!rm.equals(null))){
										 ReturnMessage = rm;
									}
									if (isSuccess) {
										JSONArray jsonArray = response.getJSONArray("ReturnData");
										int arrayLength = jsonArray.length();
										// An empty page sets isFind and still posts to handler, so
										// the footer can be hidden.
										if (arrayLength > 0) {
											for(int i=0;i<jsonArray.length();i++){
												JSONObject obj = jsonArray.getJSONObject(i);
												TonggaoInfo info  = new TonggaoInfo();
												info.setNoticeID(obj.getLong("NoticeId"));
												info.setContent(obj.getString("Content"));
												info.setSendTime(obj.getString("SendDate"));
												info.setSendType(obj.getInt("SendType"));
												info.setNoticeType(obj.getInt("NoticeType"));
												info.setNoticeName(obj.getString("NoticeName"));
												info.setRead(obj.getBoolean("IsRead"));
												listInfo.add(info);
											}
										}else{
											isFind = true;
										}
										// Only this path reaches handler and so advances
										// pageIndex; when IsSuccess is false the message is shown
										// and pageIndex stays.
										handler.sendEmptyMessage(what);
									}else{
										MessShow(ReturnMessage);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								MessShow(ReturnMessage);
								// On a parse failure the refresh or load-more indicator is stopped
								// according to what.
								stopListLoading(what);
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							pdDialog.dismiss();
							MessShow(VolleyErrorHelper.getMessage(error, SettonggaoAct.this));
							stopListLoading(what);
						}
					});
			request.setTag(SettonggaoAct.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	
	}
	
	//结束列表的刷新或加载状态
	private void stopListLoading(int what) {
		// what 1 means a pull-to-refresh, so its header indicator stops; any other value stops the
		// load-more indicator.
		if (what == 1) {
			lv.stopRefresh();
		} else {
			lv.dismissLoading();
		}
	}
	
	//ListView适配器
	private class TonggaoAdapter extends BaseAdapter{

		private Context context;
		/**
		 * Owned by the adapter; getdata with what 0 appends into it directly from the response
		 * callback.
		 */
		private ArrayList<TonggaoInfo> listadapt;
		
		public TonggaoAdapter(Context context){
			this.context = context;
			listadapt = new ArrayList<TonggaoInfo>();
		}
		@Override
		public int getCount() {
			return listadapt.size();
		}

		@Override
		public Object getItem(int position) {
			return listadapt.get(position) ;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids follow row order rather than the notice.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TonggaoInfo notice = listadapt.get(position);
			SettonggaoAct.ViewHolder holder = null;
			
			// Rows are reused; a holder is created once per inflated row and kept in the view tag.
			if(convertView == null){
				holder = new SettonggaoAct.ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.set_tonggao_list,null);
				holder.pic_new = (TextView) convertView.findViewById(R.id.tonggao_paopao);
				holder.txtname = (TextView) convertView.findViewById(R.id.tonggao_txtname);
				holder.txtContent = (TextView) convertView.findViewById(R.id.tonggao_txtcontent);
				holder.txtTime = (TextView) convertView.findViewById(R.id.tonggao_time);

				convertView.setTag(holder);								
			}else{
					holder = (SettonggaoAct.ViewHolder) convertView.getTag();
					convertView.setTag(holder);	
			} 
			
			holder.txtname.setText(notice.getNoticeName());
			holder.txtTime.setText(notice.getSendTime());
			holder.txtContent.setText(notice.getContent());
			
			// The badge is set both ways because a reused row may still carry the previous item's
			// visibility.
			if(notice.isRead()){
				//已经查看的，不显示水球
				holder.pic_new.setVisibility(View.GONE);
			}else{
				holder.pic_new.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Caches a row's four TextViews so getView skips findViewById on reused rows.
	 */
	static class ViewHolder {
		TextView pic_new;
		TextView txtname;
		TextView txtContent;
		TextView txtTime;
	}
	
	//ListView下拉刷新
	@Override
	public void onRefresh() {
		// Refresh restarts at page 1, clears isFind and loads into the separate list, so the shown
		// rows stay until handler swaps them in.
		pageIndex = 1;
		isFind = false;
		if (list == null) {
			list = new ArrayList<TonggaoInfo>();
		}
		getdata(list, 1);
	}
	
	//ListView上拉加载
	@Override
	public void onLoadMore() {
		// Load more appends the page named by pageIndex, which handler advanced after the previous
		// load.
		lv.showLoading();
		getdata(adapter.listadapt, 0);
	}
	
	//根据消息类型更新列表：0为首次加载或上拉加载，1为下拉刷新
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For what 0 the rows are already in the adapter's list, so only a redraw is needed;
			// an empty list shows a notice and hides the footer.
			if (msg.what == 0) {
				if (pageIndex == 1) {
					lv.setRefreshTime();
				}
				if(adapter.listadapt.size()==0){
					MessShow("没有数据");
					lv.dismissFooterView();
				}
				
				adapter.notifyDataSetChanged();
			}
			if (msg.what == 1) {
				// For what 1 the fresh page replaces the adapter's rows, and list is emptied so
				// the next refresh starts blank.
				adapter.listadapt.clear();
				adapter.listadapt.addAll(list);
				adapter.notifyDataSetChanged();
				lv.stopRefresh();
				list.clear();
				lv.setRefreshTime();
			}
			// On page 1 the footer shows only for 20 or more rows; on later pages it is hidden
			// when the total is not a multiple of 20, for example 47 rows, or the last page came
			// back empty.
			if (pageIndex == 1) {
				if (adapter.listadapt.size() >= 20) {
					lv.showFooterView();
				}else{
					lv.dismissFooterView();
				}
			} else {
				lv.dismissLoading();
				if ((adapter.listadapt.size() % 20 != 0)||isFind) {
					lv.dismissFooterView();
				}
			}
			// Runs after every handled message, so after a refresh pageIndex becomes 2 and the
			// next load more asks for items 21..40.
			pageIndex++;
		}
	};
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Sign-in state is read again on return to the screen before the list reloads from page 1.
		manage = new PropertiesManage();
		isLogin = manage.IsLogin();
		if(isLogin){
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		
		onRefresh();
		
	}

	
}
