/*
 * Shows a paged list of the user's notices, lets the user open one or clear them all, and keeps
 * the list in step with a remote notice service. Each request builds a JSON body of login name,
 * password and platform type. That body is encrypted and MD5-hashed through Encryption, sent as
 * ParaHashCBC and ParaHashMd5, and posted on the shared Volley queue. getdata fills either the
 * adapter's own list (what 0, for the first load and load-more) or the separate holding list (what
 * 1, for pull-to-refresh), then posts what to the handler. The handler swaps the data in, toggles
 * the footer and the no-data hint, and advances pageIndex. isLoading allows only one list request
 * in flight at a time.
 */
package com.hk515.activity.set;

import android.annotation.SuppressLint;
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
import com.hk515.entity.SetNoticeInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 通知
 */
public class SetNoticeActivity extends BaseActivity implements MListView.IXListViewListener{

	private PropertiesManage manage;
	private Button btn_back, btn_topright;
	/**
	 * Next page to fetch, at 20 rows per page; onRefresh resets it to 1 and the handler increments
	 * it after every successful list response.
	 */
	private int pageIndex = 1;// 页数
	private boolean isLogin;
	/**
	 * Stays empty when no user is logged in, so requests are then sent with empty credentials.
	 */
	private String loginName = "";// 用户名
	private String loginPwd = "";// 密码
	private MListView lv;
	private TonggaoAdapter adapter;
	/**
	 * Holds refresh results until the handler copies them into the adapter and clears it;
	 * onRefresh creates it on first use.
	 */
	private ArrayList<SetNoticeInfo> list;
	/**
	 * Set once a page comes back empty; the handler then hides the footer when the row count is an
	 * exact multiple of 20. Nothing in this class sets it back to false.
	 */
	private boolean isFind = false;
	/**
	 * Guards getdata, so further calls are ignored until the current request answers or fails.
	 */
	private boolean isLoading = false;
	private int isRead=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set_notice);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		//有背景的Title设置（可在布局中更换图片）
		setText(R.id.btn_back, "返回");
		setText(R.id.btnTopMore, "清空");
		setText(R.id.topMenuTitle,"通告");
				
		lv = (MListView) findViewById(R.id.tonggao_list);
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_topright = (Button) this.findViewById(R.id.btnTopMore);
		// 是否登录信息
		manage = new PropertiesManage();
		// Credentials are read here and read again in onRestart.
		isLogin = manage.IsLogin();
		if (isLogin) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		
		adapter = new TonggaoAdapter(this);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		
		showLoading();
		// The first load appends into the adapter's own list with what 0, so the handler only
		// notifies the adapter instead of replacing its data.
		getdata(adapter.listadapt, 0); //第一次访问数据
		
		/**
		 * 返回设置主页。
		 */
		btn_back.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// Back starts the settings main screen explicitly and finishes this one.
				Intent intent = new Intent(SetNoticeActivity.this,SetMainActivity.class);
				startActivity(intent);
				finish();
			}
		});
			
		btn_topright.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				// The clear button does nothing on an empty list, so no confirmation dialog
				// appears.
				if (adapter.listadapt.size()!=0) {	
					showDialog("您确定要清空通告吗？");
					// setOnClickListener replaces any earlier listener, so only the one attached
					// here runs when OK is tapped.
					btn_ok.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// 清空通告的接口放到确定里面
								showLoading(getResources().getString(R.string.tip_clear));
								deleteData();
								alDialog.dismiss();

						}
					});
				}
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {

				isRead=1;
				// Hides the tapped row's unread dot at once; the notice's own read flag is left
				// unchanged, so the next adapter redraw takes the dot from the data again.
				TextView read=(TextView) view.findViewById(R.id.tonggao_paopao);
				if (isRead!=0) {
					read.setVisibility(View.GONE);
				}else {
					read.setVisibility(View.VISIBLE);
				}
				
				try {
					SetNoticeInfo notice = (SetNoticeInfo) lv
							.getItemAtPosition(arg2);
					// Passes the notice's fields as extras; the detail screen reads them back
					// under these same keys.
					Intent intent = new Intent(SetNoticeActivity.this,
							SetNoticeDetailActivity.class);
					intent.putExtra("Content", notice.getContent());
					intent.putExtra("NoticeID", notice.getNoticeID());
					intent.putExtra("NoticeName", notice.getNoticeName());
					intent.putExtra("SendTime", notice.getSendTime());
					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


	}
	
	
	
	/**
	 * 删除通告
	 */
	public void deleteData(){
		try {
			// The delete body carries no notice id, only credentials and platform type.
			JSONStringer v = new JSONStringer().object().
					key("LoginName").value(loginName).
					key("PassWord").value(loginPwd).
					key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.endObject();
			// The same plaintext JSON is both encrypted and MD5-hashed; the service receives the
			// two results side by side instead of the plaintext.
			Map<String, String> mCBCString = Encryption.getEncryption(v
					.toString());
			String MD5String = Encryption.getMD5(v.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer vehicle = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			JSONObject object = new JSONObject(vehicle.toString());
			
			String url = getString(R.string.request_url) + "NoticeService/DeleteNoticeByUserId";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST,
					url, object, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							dismissLoading();
							// Default text, shown when the response has no non-empty
							// ReturnMessage.
							String ReturnMessage = "您的网络不太给力，请稍候再试！";
							if (response != null) {
								if (!"".equals(response)) {
									try {
										boolean IsSuccess = response
												.getBoolean("IsSuccess");
										String rm = response.getString("ReturnMessage");
										if (rm != null && !rm.equals(""))
											ReturnMessage = rm;
										if (IsSuccess) {
											// On success the list is reloaded from page 1 through
											// onRefresh, which replaces the adapter contents with
											// whatever the service now returns.
											onRefresh();
										}else {											
											MessShow(ReturnMessage);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}	
							
							
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error,
									SetNoticeActivity.this));
						}
					});
			// Tagging with the class name groups this screen's requests under one tag on the
			// queue.
			request.setTag(SetNoticeActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * handler更新通告列表
	 * what 为 0 时是追加加载的数据，为 1 时是下拉刷新替换全部数据
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0: getdata has already appended the rows to the adapter's list, so only the
			// no-data check and a notify are needed.
			if (msg.what == 0) {
				if (pageIndex == 1) {
					lv.setRefreshTime();// 刷新时间
				}
				if (adapter.listadapt.size() == 0) {
					setVisible(R.id.txt_noData);
					lv.dismissFooterView();
				} 
				// 通知listview 需要更新数据
				adapter.notifyDataSetChanged();
			}
			// what 1: the holding list replaces the adapter contents and is then cleared, so the
			// next refresh starts empty.
			if (msg.what==1) {
				adapter.listadapt.clear();
				adapter.listadapt.addAll(list);
				adapter.notifyDataSetChanged();
				lv.stopRefresh();
				list.clear();
				lv.setRefreshTime();// 刷新时间
			}
			// On the first page, 20 or more rows mean another page may exist, so the load-more
			// footer is shown. For example, 20 rows show it, while 7 rows hide it and clear the
			// no-data hint.
			if ( pageIndex == 1) {
				if (adapter.listadapt.size() >= 20) {
					lv.showFooterView();
				} else {
					if(adapter.listadapt.size() == 0) // 没有数据的时候显示无数据提示
						setVisible(R.id.txt_noData);
					else 
						setGone(R.id.txt_noData);
					lv.dismissFooterView();
				}
			} else {
				// On later pages, a total not divisible by 20 (for example 47) means the last page
				// was short, so the footer goes. A total such as 40 keeps the footer unless an
				// empty page has set isFind.
				lv.dismissLoading();
				if (adapter.listadapt.size() % 20 == 0) {
					if (isFind) {
						lv.dismissFooterView();
					}
				} else {
					lv.dismissFooterView();
				}
			}
			// Runs after every handled message, so the next getdata asks for the following 20
			// rows.
			pageIndex++;
		};
	};
	
	
	/**
	 * 获取通告信息
	 * @param listInfo
	 * @param what 
	 */
	public void getdata(final ArrayList<SetNoticeInfo> listInfo, final int what) {
		// A call made while a request is pending is dropped silently, including a pull-to-refresh.
		if (!isLoading) {
			isLoading = true;
			// Row indexes are 1-based and inclusive: page 1 asks for rows 1–20, page 3 for rows
			// 41–60.
			int startIndex = (pageIndex-1)*20+1;
			int endIndex =	(pageIndex)*20;
			try {
				JSONStringer v = new JSONStringer().object()
						.key("LoginName").value(loginName)
						.key("PassWord").value(loginPwd)
						.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
						.key("StartIndex").value(startIndex)
						.key("EndIndex").value(endIndex)
						.endObject();

				Map<String, String> mCBCString = Encryption
						.getEncryption(v.toString());
				String MD5String = Encryption.getMD5(v.toString());
				String CBCString = mCBCString.get("CBCString");

				JSONStringer vehicle = new JSONStringer().object()
						.key("ParaHashCBC").value(CBCString)
						.key("ParaHashMd5").value(MD5String).endObject();

				JSONObject object = new JSONObject(vehicle.toString());
				String URL = getString(R.string.request_url) + "NoticeService/GetNoticeList";

				MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST,
						URL, object, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								// Cleared before parsing, so later calls can proceed whatever the
								// parsing below does.
								isLoading = false;
								String ReturnMessage = "您的网络不太给力，请稍候再试！";
								dismissLoading();
								try {
									if (response != null && !response.equals("")) {
										boolean isSuccess = response
												.getBoolean("IsSuccess");
										String rm = response
												.getString("ReturnMessage");

										// 判断返回信息是否没有内容，如果有则将返回的ReturnMessage保存到ReturnMessage变量里面
										if (!rm.equals("") && !rm.equals(null))
											ReturnMessage = rm;

										if (isSuccess) {
											JSONArray jsonArray = response
													.getJSONArray("ReturnData");
											int arrayLength = jsonArray.length();

											// An empty ReturnData is not an error: it sets isFind
											// and still sends the message, so the handler updates
											// the footer.
											if (arrayLength > 0) {
												for (int i = 0; i < jsonArray
														.length(); i++) {

													JSONObject obj = jsonArray
															.getJSONObject(i);
													SetNoticeInfo info = new SetNoticeInfo();
													info.setNoticeID(obj.getLong("NoticeId"));
													info.setContent(obj.getString("Content"));
													info.setSendTime(obj.getString("SendDate"));
													info.setSendType(obj.getInt("SendType"));
													info.setNoticeType(obj.getInt("NoticeType"));
													info.setNoticeName(obj.getString("NoticeName"));
													info.setRead(obj.getBoolean("IsRead"));
													// Rows go into whichever list the caller passed. If
													// a field is missing, the exception is caught below,
													// the rows already added stay, and no handler
													// message is sent.
													listInfo.add(info);
												}
											} else {
												isFind = true;
											}
											handler.sendEmptyMessage(what);

										} else {
											// A failure stops the spinner that matches the request
											// kind: the pull header for a refresh, the footer
											// loader otherwise.
											if (what == 1) lv.stopRefresh();
											else lv.dismissLoading();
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
								isLoading = false;
								dismissLoading();
								if (what == 1) lv.stopRefresh();
								else lv.dismissLoading();
								MessShow(VolleyErrorHelper.getMessage(error,SetNoticeActivity.this));
							}
						});
				request.setTag(SetNoticeActivity.class.getSimpleName());
				VolleyTool.getInstance(this).getmRequestQueue().add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 刷新数据。
	 */
	@Override
	public void onRefresh() {
		// A refresh restarts paging at 1 and loads into the holding list, so the existing rows
		// stay visible until the handler swaps them.
		pageIndex = 1;
		if (list==null) {
			list = new ArrayList<SetNoticeInfo>();
		}
		getdata(list, 1);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Shows the footer loader, then appends the next page straight into the adapter's list.
		lv.showLoading();
		getdata(adapter.listadapt, 0);
	}
	


	/**
	 * 适配器
	 */
	private class TonggaoAdapter extends BaseAdapter {

		private Context context;
		/**
		 * Backing list of the displayed rows; getdata and the handler change it directly from
		 * outside the adapter.
		 */
		private ArrayList<SetNoticeInfo> listadapt;

		public TonggaoAdapter(Context context) {
			this.context = context;
			listadapt = new ArrayList<SetNoticeInfo>();
		}

		@Override
		public int getCount() {
			return listadapt.size();
		}

		@Override
		public Object getItem(int position) {
			return listadapt.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			SetNoticeInfo notice = listadapt.get(position);
			View view = null;
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.set_notice_item, null);
				holder.pic_new = (TextView) view.findViewById(R.id.tonggao_paopao);// 圆点
				holder.txtname = (TextView) view.findViewById(R.id.tonggao_txtname);// 名称
				holder.txtContent = (TextView) view.findViewById(R.id.tonggao_txtcontent);// 内容
				holder.txtTime = (TextView) view.findViewById(R.id.tonggao_time);// 时间
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				view.setTag(holder);
			}

			holder.txtname.setText(notice.getNoticeName());
			holder.txtTime.setText(notice.getSendTime());
			holder.txtContent.setText(notice.getContent());
			// 是否已读
			if (notice.isRead()) {
				holder.pic_new.setVisibility(View.GONE);
			} else {
				holder.pic_new.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}
	
	
	/**
	 * Caches a row's four views and is stored as the row view's tag.
	 */
	static class ViewHolder {
		TextView pic_new;
		TextView txtname;
		TextView txtTime;
		TextView txtContent;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 检测当前是否连网
		if (IsNoConnection()) {
			MessShow("无法连接网络,请检查您的手机网络设置!");
		} else {
			// 是否登录信息
			manage = new PropertiesManage();
			isLogin = manage.IsLogin();
			if (isLogin) {
				loginName = info.getLoginName();
				loginPwd = info.getPasswordDecrypt();
			}
		}
	}
}
