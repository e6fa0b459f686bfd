/*
 * Shows a two-page screen. The first page loads a list of entries from the server and, on a tap,
 * opens SetSendComplainInfoActivity with that entry's type ID. The second page lists the user's
 * submitted records with any replies, page by page, and supports pull-to-refresh, load-more and
 * delete by long press. The activity reads the stored login at creation and again on restart, and
 * both fragments put those credentials into each request, which is posted through the shared
 * Volley queue. Each request carries the activity's simple class name as its tag so onStop can
 * cancel them together. Tab taps move the ViewPager, page changes recolour the tabs, and a
 * confirmed delete sets flags so that selecting the record page later reloads it.
 */
package com.hk515.activity.set;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk515.activity.BaseFragmentActivity;
import com.hk515.activity.R;
import com.hk515.activity.myquestion.MaxImageActivity;
import com.hk515.util.Encryption;
import com.hk515.view.MListView;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.IdeasInfo;
import com.hk515.entity.TextViewInfo;
import com.hk515.entity.UserLogin;
import com.hk515.activity.BaseFragment;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Hosts the two fragments in vPager and owns the state they share: the login strings used in
 * request bodies, the entry list behind the first page's rows, and the delete flag read when the
 * second page is selected.
 */
public class SetComplainAct extends BaseFragmentActivity {
	private Resources resources;
	private TextView txt_now, topMenuTitle;
	private TextView txt_over;
	private Button btnTopMore,btn_back;
	/**
	 * Index of the page last selected; onPageSelected compares it with the new page to decide
	 * whether to highlight the new tab.
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Start x of the tab indicator, computed in InitWidth to centre a bottomLineWidth-wide line
	 * within a quarter of the screen.
	 */
	private int offset = 0;// 动画图片偏移量
	private int bottomLineWidth;// 动画图片宽度
	/**
	 * Distance in pixels between the two tab positions, a quarter of the screen width.
	 */
	private int position_one;// 页卡1 -> 页卡2 偏移量
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private MyFragmentPagerAdapter adapter;
	private OverMessageTakeNotes overAct;
	/**
	 * Raw dataDictionaryInfo array from the last successful load of the first page.
	 */
	private JSONArray jsonbutton;
	/**
	 * Replaced as a whole by Gson parsing in NowAdmin; the first page's item click indexes into it
	 * by row position, so it must be the same list the adapter shows.
	 */
	private ArrayList<TextViewInfo> listBtn = new ArrayList<TextViewInfo>();// 联系管理员列表信息
	/**
	 * Stay empty strings when no user is logged in, and are still sent that way in every request.
	 */
	private String loginName = "", loginPwd = "";// 登录名
	private PropertiesManage manage;
	private UserLogin info;
	private boolean isLogin;// 是否登录
	/**
	 * Set to 1 once a delete is confirmed; while it is 1, selecting the record page calls
	 * refreshData on overAct.
	 */
	private int flags = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState means no saved fragment state is restored, so
		// the pager always starts from the fragments built in InitViewPager.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setyyghacty);
		resources = getResources();
		// InitWidth runs first so offset and position_one are ready before any page change; init
		// sets loginName and loginPwd before the fragments send their first requests.
		InitWidth();
		init();
		InitViewPager();
		initClick();
	}

	/** 初始化数据 **/
	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);
		topMenuTitle = (TextView) findViewById(R.id.topMenuTitle);
		topMenuTitle.setText("投诉或建议");
		btnTopMore = (Button) findViewById(R.id.btnTopMore);
		btnTopMore.setVisibility(View.GONE);
		txt_now = (TextView) findViewById(R.id.txt_now);
		txt_now.setText("联系管理员");
		txt_over = (TextView) findViewById(R.id.txt_over);
		txt_over.setText("消息记录");
		manage = new PropertiesManage();
		// Credentials are copied only when logged in; otherwise the earlier values, empty at
		// creation, remain.
		isLogin = manage.IsLogin();
		if (isLogin) {
			info = manage.GetUser();
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		// Tab taps only select page 0 or 1; the colour change happens in MyOnPageChangeListener.
		txt_now.setOnClickListener(new MyOnClickListener(0));
		txt_over.setOnClickListener(new MyOnClickListener(1));
	}
	/** 初始化事件 ***/
	private void initClick() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Starts SetmainAct as a new screen rather than finishing this one.
				Intent intent = new Intent(SetComplainAct.this, SetmainAct.class);
				startActivity(intent);
			}
		});

	}

	
	/***
	 * 初始化ViewPager
	 * 
	 ***/
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		NowAdmin fragment = new NowAdmin();
		overAct = new OverMessageTakeNotes();
		fragmentsList.add(fragment);// 添加界面
		// overAct keeps a handle to the record page so the page listener can ask it to reload.
		fragmentsList.add(overAct);
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so the initial selection does not
		// reach onPageSelected.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/***
	 * 适配
	 * 
	 ***/
	private void InitWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取屏幕分辨率宽度
		// bottomLineWidth still holds its default 0 here, so offset is half of a quarter screen:
		// on a 1080 px wide display offset is (270 - 0) / 2 = 135 and position_one is 270.
		offset = (int) ((screenW / 4.0 - bottomLineWidth) / 2);
		position_one = (int) (screenW / 4.0);
	}

	/***
	 * 取消未完成的请求
	 * 
	 ***/
	@Override
	protected void onStop() {
		super.onStop();
		// Every request in this class uses this same tag, so one cancelAll drops each pending
		// query or delete once the screen is no longer visible.
		if (VolleyTool.getInstance(SetComplainAct.this).getmRequestQueue() != null) {
			VolleyTool.getInstance(SetComplainAct.this).getmRequestQueue().cancelAll(SetComplainAct.class.getSimpleName());
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Login is read again because it may have changed while another screen was in front.
		manage = new PropertiesManage();
		isLogin = manage.IsLogin();
		if (isLogin) {
			info = manage.GetUser();
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		// This is the same list object the adapter holds, so it is cleared and refilled in place
		// with new fragment instances before the adapter is notified.
		fragmentsList.clear();
		NowAdmin fragment = new NowAdmin();
		overAct = new OverMessageTakeNotes();
		fragmentsList.add(fragment);// 添加界面
		fragmentsList.add(overAct);
		adapter.setFragmentsList(fragmentsList);
		adapter.notifyDataSetChanged();

	}

	// 消息记录界面
	private class OverMessageTakeNotes extends BaseFragment implements
			MListView.IXListViewListener {
		/**
		 * Inflated once in onCreate and returned by every onCreateView, so the list and its rows
		 * survive the pager destroying and recreating this page's view.
		 */
		private View mView;
		private MListView lv;
		private UserLogin info;
		private boolean isLogin;// 是否登录
		private InterviewsQuestionAdapter adapter;
		private PropertiesManage manage;
		/**
		 * 1-based number of the 20-row window to request next; the handler increments it after
		 * each completed load.
		 */
		private int pageIndex = 1;
		/**
		 * Receives rows during a refresh so the shown list is replaced only once the whole page
		 * has arrived.
		 */
		private ArrayList<IdeasInfo> tempList;// 刷新列表临时存放listinfo数据
		private ImageLoader loader;
		private DisplayImageOptions options;// 图片下载选项
		/**
		 * Becomes true when a load returns an empty array; the handler then hides the load-more
		 * footer, and a finished refresh resets it.
		 */
		private boolean isFind = false;// 默认是查询出数据的，false为查询出数据

		private void initLoder() {
			// Uses the same fallback image for empty URLs and failed downloads; images are cached
			// in memory and on disk, and EXIF orientation is applied.
			loader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder()
			// 图片地址为空时显示的图片
					.showImageForEmptyUri(R.drawable.addpic)
					// 加载失败图片
					.showImageOnFail(R.drawable.addpic)
					// 设置图片是否缓存内存中
					.cacheInMemory(true)
					// 设置图片是否硬盘读取缓存
					.cacheOnDisc(true).considerExifParams(true).build();
		}

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Inflated without attaching so the pager can add it later; vPager only supplies
			// layout parameters.
			mView = inflater.inflate(R.layout.set_ideas,
					(ViewGroup) getActivity().findViewById(R.id.vPager), false);
			manage = new PropertiesManage();
			isLogin = manage.IsLogin();
			if (isLogin) {
				info = manage.GetUser();
			}
			// The loader must be set up before initView, because initView starts the first load
			// whose rows are bound with loader and options.
			initLoder();
			initView();
			initClick();

		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// A view can have only one parent, so if the cached view is still inside an earlier
			// container it is detached first; removeAllViewsInLayout clears every child of that
			// old parent, not just this view.
			ViewGroup mgroup = (ViewGroup) mView.getParent();
			if (mgroup != null) {
				mgroup.removeAllViewsInLayout();
			}
			return mView;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Points the activity's overAct at the instance actually resumed, which matters after
			// onRestart built a replacement.
			overAct = this;
		}

		/**** 初始化数据 ****/
		public void initView() {
			lv = (MListView) mView.findViewById(R.id.idea_list);
			adapter = new InterviewsQuestionAdapter(getActivity());
			lv.setAdapter(adapter);
			lv.setXListViewListener(this);
			// Initial load: what 0 appends page 1 directly into the adapter's list.
			getdata(adapter.list, 0);

		}

		/**** 初始化事件 ****/
		private void initClick() {
			lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Positions are shifted by one against the adapter, so position 1 is list
					// index 0; position 0 and anything past the list size are ignored and the long
					// click is not consumed.
					if (arg2 < 1 || arg2 > adapter.list.size()) {
						return false;
					}
					final IdeasInfo item = adapter.list.get(arg2 - 1);
					new AlertDialog.Builder(SetComplainAct.this).setTitle("提示")
							.setMessage("确定要删除投诉反馈吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											// The flag is set before sending, so the record page
											// reloads when selected again whatever the delete
											// result.
											flags = 1;
											deleteComplain(item.getComplaintsID());
										}
									})
							.setNegativeButton("取消", null).show();
					return true;
				}
			});
		}

		/*** 删除投诉 ***/
		private void deleteComplain(long ComplaintsID) {
			try {
				// The plain JSON with credentials and record ID is not posted as is: Encryption
				// turns its text into the CBCString map entry and an MD5 value, and only those two
				// go into the body.
				JSONStringer loginjson = new JSONStringer().object()
						.key("LoginName").value(loginName).key("PassWord")
						.value(loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
						.key("ComplaintId").value(ComplaintsID).endObject();
				Map<String, String> pm = Encryption.getEncryption(loginjson
						.toString());
				String MD5String = Encryption.getMD5(loginjson.toString());
				String CBCString = pm.get("CBCString");
				JSONStringer hashjson = new JSONStringer().object()
						.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
						.value(MD5String).endObject();
				JSONObject requestJson = new JSONObject(hashjson.toString());
				final String URL = getString(R.string.request_url) + "SetupManagementServices/DeleteComplaintsInfo";
				MyJsonObjectRequest request = new MyJsonObjectRequest(
						Request.Method.POST, URL, requestJson,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								String ReturnMessage = "您的网络不太给力，请稍后再试！";
								try {
									if (!response.equals("") && response != null) {
										String rm = response.getString("ReturnMessage");
										boolean isSuccess = response.getBoolean("IsSuccess");
										// Server text replaces the default message only when it is
										// non-empty.
										if (!rm.equals("") && !rm.equals(null)) ReturnMessage = rm;
										// Success goes to the handler as message 2, which reloads
										// page 1; a failure shows the server's message instead.
										if (isSuccess) {
											Message msg = new Message();
											msg.what = 2;
											msg.obj = isSuccess;
											handler.sendMessage(msg);
										} else {
											SetComplainAct.this.MessShow(ReturnMessage);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								SetComplainAct.this.MessShow(VolleyErrorHelper.getMessage(error,
										getActivity()));
							}
						});
				request.setTag(SetComplainAct.class.getSimpleName());
				VolleyTool.getInstance(SetComplainAct.this).getmRequestQueue().add(
						request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/*** 查询投诉信息 ***/
		public void getdata(final ArrayList<IdeasInfo> listInfo, final int what) {
			// Window bounds are inclusive and 20 wide: pageIndex 1 asks for 1..20, pageIndex 3 for
			// 41..60. what 0 appends to the given list (first page or load more), what 1 fills
			// tempList for a refresh; the same code is passed to the handler and to stopLoad.
			int startindex = (pageIndex - 1) * 20 + 1;
			final int endindex = pageIndex * 20;
			try {
				JSONStringer loginjson = new JSONStringer().object().key("LoginName")
						.value(loginName).key("PassWord").value(loginPwd)
						.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).key("StartIndex")
						.value(startindex).key("EndIndex").value(endindex).endObject();
				Map<String, String> pm = Encryption.getEncryption(loginjson.toString());
				String MD5String = Encryption.getMD5(loginjson.toString());
				String CBCString = pm.get("CBCString");
				JSONStringer hashjson = new JSONStringer()
					.object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String)
					.endObject();
				JSONObject requestJson = new JSONObject(hashjson.toString());
				final String URL = getString(R.string.request_url) + "SetupManagementServices/GetComplaintsInfo";
				MyJsonObjectRequest request = new MyJsonObjectRequest(
						Request.Method.POST,
						URL,
						requestJson,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jObject) {
								try {
									// A null response counts as failure instead of throwing.
									boolean isSuccess = jObject != null && !"".equals(jObject) ? jObject
												.getBoolean("IsSuccess") : false;
									if (isSuccess) {
										JSONObject jsonf = jObject.getJSONObject("ReturnData");
										JSONArray array = jsonf.getJSONArray("complaintsInfo");
										// An empty array marks the end of the data through isFind;
										// the handler still runs so the footer state is updated.
										if (array != null && array.length() > 0) {
											for (int i = 0; i < array.length(); i++) {
												JSONObject json = array.getJSONObject(i);
												IdeasInfo info = new IdeasInfo();
												info.setComplaintsContent(json.getString("ComplaintsContent"));
												info.setRealName(json.getString("RealName"));
												info.setComplaintsID(json.getLong("ComplaintID"));
												info.setUserID(json.getLong("UserID"));
												info.setComplaintsType(json.getInt("ComplaintsType"));
												info.setCreateDate(json.getString("CreateDate"));
												info.setComplaintsMaxImage(json.getString("ComplaintsMaxImage"));
												info.setComplaintsMinImage(json.getString("ComplaintsMinImage"));
												// A reply arrives as a JSON string under info; an
												// empty string or the literal text null means no
												// reply, otherwise it is parsed into a second
												// IdeasInfo attached to the row.
												if (json.has("info")) {
													String in = json.getString("info");
													if (!in.equals("") && in != null  && !in.equals("null")) {
														JSONObject object = new JSONObject(in);
														IdeasInfo asinfo = new IdeasInfo();
														asinfo.setComplaintsContent(object.getString("ComplaintsContent"));
														asinfo.setRealName(object.getString("RealName"));
														asinfo.setComplaintsID(object.getLong("ComplaintID"));
														asinfo.setUserID(object.getLong("UserID"));
														asinfo.setComplaintsType(object.getInt("ComplaintsType"));
														asinfo.setCreateDate(object.getString("CreateDate"));
														asinfo.setComplaintsMaxImage(object.getString("ComplaintsMaxImage"));
														asinfo.setComplaintsMinImage(object.getString("ComplaintsMinImage"));
														info.setInfo(asinfo);
													}
												}
												// Rows are appended one at a time, so if a later
												// element fails to parse, earlier rows stay in
												// listInfo and the catch only ends the loading
												// indicator.
												listInfo.add(info);
											}
										} else {
											isFind = true;// 没查询到数据
										}
										handler.sendEmptyMessage(what);
									} else {
										// The handler is not reached on failure, so the loading
										// indicator is closed here.
										stopLoad(what);
										SetComplainAct.this.MessShow("您的网络不太给力，请检测下您的网络！");
									}
								} catch (Exception e) {
									stopLoad(what);
									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								stopLoad(what);
								SetComplainAct.this.MessShow(VolleyErrorHelper.getMessage(error,
										getActivity()));
							}
						});
				request.setTag(SetComplainAct.class.getSimpleName());
				VolleyTool.getInstance(SetComplainAct.this).getmRequestQueue().add(
						request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * what 1 came from a refresh, so the refresh header is closed; any other code closes the
		 * load-more indicator.
		 */
		private void stopLoad(int what) {
			if (what == 1) {
				lv.stopRefresh();
			} else {
				lv.dismissLoading();
			}
		}

		/*** 刷新之后执行的方法 ***/
		public void refreshData() {
			// Resets paging and empties tempList so the reload starts from page 1 with no leftover
			// rows.
			pageIndex = 1;
			if (tempList == null) {
				tempList = new ArrayList<IdeasInfo>();
			}
			tempList.clear();
			getdata(tempList, 1);
		}

		@Override
		public void onRefresh() {
			// Unlike refreshData, tempList is not cleared here; the handler clears it after each
			// swap.
			pageIndex = 1;
			if (tempList == null) {
				tempList = new ArrayList<IdeasInfo>();
			}
			getdata(tempList, 1);

		}

		/** 加载更多 **/
		@Override
		public void onLoadMore() {
			// Appends the window numbered by pageIndex to the adapter's list.
			lv.showLoading();
			getdata(adapter.list, 0);
		}

		/** 处理查询、刷新及删除结果 **/
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0 && pageIndex == 1) {
					lv.setRefreshTime();
				}
				if (msg.what == 1) {
					// The whole list is replaced at once, then tempList is emptied for the next
					// refresh.
					adapter.list.clear();
					adapter.list.addAll(tempList);
					adapter.notifyDataSetChanged();
					isFind = false;
					lv.stopRefresh();
					tempList.clear();
					lv.setRefreshTime();
				}
				// 执行删除消息
				if (msg.what == 2) {
					// A delete reloads page 1 as a refresh and returns early, so pageIndex is not
					// advanced until that reload's own message arrives.
					boolean isSuccess = (Boolean) msg.obj;
					if (isSuccess) {
						pageIndex = 1;
						if (tempList == null) {
							tempList = new ArrayList<IdeasInfo>();
						}
						getdata(tempList, 1);
						return;
					}
				}
				// 刷新之后及加载更多之后
				if(pageIndex==1){
					if (adapter.list.size()>=20) {
						lv.showFooterView();
					}else{
						lv.removeFooterView();
						lv.setAdapter(adapter);
					}
				}else{
					lv.dismissLoading();
					adapter.notifyDataSetChanged();
					if ((adapter.list.size() % 20 != 0) || isFind) {
						lv.dismissFooterView();
					}
				}
				// Advances so the next load-more asks for the following window; after a refresh
				// this leaves pageIndex at 2.
				pageIndex++;

			}
		};

		/** 自定义适配 **/
		private class InterviewsQuestionAdapter extends BaseAdapter {
			// 上下文
			private Context mcontext;
			// 对象列表
			private ArrayList<IdeasInfo> list;

			public InterviewsQuestionAdapter(Context mcontext) {
				this.mcontext = mcontext;
				list = new ArrayList<IdeasInfo>();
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
				return position;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				final IdeasInfo item = list.get(position);
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(mcontext).inflate(
							R.layout.set_complain_list, null);
					holder = new ViewHolder();
					holder.txt_name = (TextView) convertView
							.findViewById(R.id.txt_name);
					holder.txt_time = (TextView) convertView
							.findViewById(R.id.txt_time);
					holder.txt_content = (TextView) convertView
							.findViewById(R.id.txt_content);
					holder.btn_answer = (Button) convertView
							.findViewById(R.id.btn_answer);
					holder.txt_content_a = (TextView) convertView
							.findViewById(R.id.txt_content_a);
					holder.txt_name_a = (TextView) convertView
							.findViewById(R.id.txt_name_a);
					holder.txt_time_a = (TextView) convertView
							.findViewById(R.id.txt_time_a);
					holder.img_answer = (ImageView) convertView
							.findViewById(R.id.img_answer);
					holder.img_question = (ImageView) convertView
							.findViewById(R.id.img_question);
					holder.ll_answer = convertView.findViewById(R.id.ll_answer);
					convertView.setTag(holder);
				} else {
					holder = (com.hk515.activity.set.SetComplainAct.OverMessageTakeNotes.ViewHolder) convertView
							.getTag();
				}
				holder.txt_name.setText(item.getRealName());// 患者账号
				// Empty content hides the text view so a recycled row does not keep another row's
				// text.
				if (!item.getComplaintsContent().equals("")
						&& item.getComplaintsContent() != null) {
					holder.txt_content.setVisibility(View.VISIBLE);
					holder.txt_content.setText(item.getComplaintsContent());
				} else {
					holder.txt_content.setVisibility(View.GONE);
				}
				holder.txt_time.setText(item.getCreateDate());
				holder.btn_answer.setVisibility(View.GONE);// 暂时不用删除
				// The images are made non-focusable so the row keeps receiving the list's long
				// click used for delete.
				holder.img_answer.setFocusable(false);
				holder.img_question.setFocusable(false);
				// 患者图片url
				String ImagPath = item.getComplaintsMaxImage();
				if (ImagPath != null && !ImagPath.equals("")) {
					holder.img_question.setVisibility(View.VISIBLE);
					loader.displayImage(ImagPath, holder.img_question, options);// 加载图片
					// 点击图片查看大图
					holder.img_question.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									String maxPath = item.getComplaintsMaxImage();
									if (maxPath != null && !"".equals(maxPath)) {
										Intent intent = new Intent(mcontext,MaxImageActivity.class);
										intent.putExtra("ImgPath", maxPath);
										startActivity(intent);
									}
								}
							});
				} else {
					holder.img_question.setVisibility(View.GONE);
				}
				// The reply block shows only when getdata attached a parsed reply; its thumbnail
				// uses the small URL, while a tap opens the reply's large URL.
				if (item.getInfo() != null) {
					holder.ll_answer.setVisibility(View.VISIBLE);
					holder.txt_name_a.setText("管理员");
					holder.txt_time_a.setText(item.getInfo().getCreateDate());
					holder.txt_content_a.setText(item.getInfo().getComplaintsContent());// 回复内容
					String ImagPathA = item.getInfo().getComplaintsMinImage();
					if (ImagPathA != null && !ImagPathA.equals("")) {
						holder.img_answer.setVisibility(View.VISIBLE);
						loader.displayImage(ImagPathA, holder.img_answer, options);// 加载图片
						// 点击图片查看大图
						holder.img_answer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								String maxPath = item.getInfo().getComplaintsMaxImage();
								if (maxPath != null && !"".equals(maxPath)) {
									Intent intent = new Intent(mcontext,MaxImageActivity.class);
									intent.putExtra("ImgPath", maxPath);
									startActivity(intent);
								}
							}
						});
					} else {
						holder.img_answer.setVisibility(View.GONE);
					}
				} else {
					holder.ll_answer.setVisibility(View.GONE);
				}
				return convertView;
			}
		}

		/**
		 * Caches a row's child views in the row's tag so recycled rows skip the lookups.
		 */
		private class ViewHolder {
			TextView txt_name;
			TextView txt_time;
			TextView txt_content;
			Button btn_answer;
			TextView txt_time_a;
			TextView txt_content_a;
			TextView txt_name_a;
			ImageView img_answer;
			ImageView img_question;
			View ll_answer;
		}
	}
	/**
	 * First page: reuses the set_ideas layout but hides R.id.layout and shows linear_complaim,
	 * then loads one window of 20 entries and lists their names.
	 */
	private class NowAdmin extends BaseFragment {
		private View mView;
		private ListView listView;//联系管理员数据

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LayoutInflater inflater = getActivity().getLayoutInflater();
			mView = inflater.inflate(R.layout.set_ideas,
					(ViewGroup) getActivity().findViewById(R.id.vPager), false);
			initView();
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			ViewGroup mgroup = (ViewGroup) mView.getParent();
			if (mgroup != null) {
				mgroup.removeAllViewsInLayout();
			}
			return mView;
		}

		/**** 初始化数据 ****/
		private void initView() {
			mView.findViewById(R.id.layout).setVisibility(View.GONE);
			mView.findViewById(R.id.linear_complaim).setVisibility(View.VISIBLE);
			listView = (ListView) mView.findViewById(R.id.complaim_list);
			// The dialog is dismissed in both the success and error callbacks of getdata, so it
			// stays up until the request answers.
			SetComplainAct.this.showLoading("提示", "正在加载，请稍候！");
			getdata(1, 20);
			initClick();
		}

		/**** 初始化事件 ****/
		private void initClick() {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The row position indexes straight into listBtn, the same list given to
					// MyAdapter.
					TextViewInfo btninfo = listBtn.get(position);
					Intent intent = new Intent(getActivity(), SetSendComplainInfoActivity.class);
					intent.putExtra("ComplaintsType", btninfo.getTypeID());
					getActivity().startActivity(intent);
				}
			});
		}
		/**** 填充listView界面 ******/
		private class MyAdapter extends BaseAdapter {
			//上下文
			private Context context;
			//集合
			private List<TextViewInfo> list;
			/**
			 * Keeps the given list by reference.
			 */
			public MyAdapter(Context context, List<TextViewInfo> list) {
				this.context = context;
				this.list = list;
			}
			@Override
			public int getCount() {
				return list.size();
			}
			@Override
			public Object getItem(int arg0) {
				return list.get(arg0);
			}
			@Override
			public long getItemId(int arg0) {
				return arg0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup arg2) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.set_complain_item, null);
					holder.txt_complain = (TextView) convertView
							.findViewById(R.id.txt_complain);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.txt_complain.setText(list.get(position).getName());
				return convertView;
			}
		}
		private class ViewHolder {
			TextView txt_complain;
		}
		//获取联系管理员数据
		public void getdata(int startIndex,int endIndex) {
			try {
				// Same request shape as the record query but always for entries 1 to 20; the
				// answer is read from dataDictionaryInfo instead.
				JSONStringer loginjson = new JSONStringer().object()
						.key("LoginName").value(loginName).key("PassWord")
						.value(loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
						.key("StartIndex").value(startIndex)
						.key("EndIndex").value(endIndex).endObject();
				Map<String, String> pm = Encryption.getEncryption(loginjson
						.toString());
				String MD5String = Encryption.getMD5(loginjson.toString());
				String CBCString = pm.get("CBCString");
				JSONStringer hashjson = new JSONStringer().object()
						.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
						.value(MD5String).endObject();
				JSONObject requestJson = new JSONObject(hashjson.toString());
				final String URL = getString(R.string.request_url) + "SetupManagementServices/GetComplaintsInfo";
				MyJsonObjectRequest request = new MyJsonObjectRequest(
						Request.Method.POST, URL, requestJson,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject json1) {
								// Dismissed first so the dialog closes even if parsing fails
								// below.
								SetComplainAct.this.pdDialog.dismiss();
								try {
									boolean isSuccess = json1 != null && !""
											.equals(json1) ? json1
											.getBoolean("IsSuccess") : false;
									if (isSuccess) {
										JSONObject jObject = json1.getJSONObject("ReturnData");
										jsonbutton = jObject.getJSONArray("dataDictionaryInfo");
										// An empty array skips this block, leaving the list
										// without an adapter and showing no message.
										if (jsonbutton != null && jsonbutton.length() > 0) {
											//将数据转换成集合实体类
											String str = jsonbutton.toString();
											// The anonymous TypeToken subclass keeps the generic
											// element type at runtime so Gson builds TextViewInfo
											// objects from the array text.
											Type listType = new TypeToken<ArrayList<TextViewInfo>>() {}.getType();
											Gson gson = new Gson();
											// Replaces the activity's listBtn; item clicks read
											// from this new list.
											listBtn = gson.fromJson(str, listType);
											LinearLayout layout = (LinearLayout) findViewById(R.id.linear_complaim);
											if (listBtn.isEmpty()) {
												SetComplainAct.this.MessShow("没有数据");
											}else {
												listView.setAdapter(new MyAdapter(SetComplainAct.this,listBtn));
											}
										}
									} else {
										SetComplainAct.this.MessShow("您的网络不太给力，请检测下您的网络！");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								SetComplainAct.this.pdDialog.dismiss();
								SetComplainAct.this.MessShow(VolleyErrorHelper.getMessage(error,
										SetComplainAct.this));
							}
						});
				request.setTag(SetComplainAct.class.getSimpleName());
				VolleyTool.getInstance(SetComplainAct.this)
						.getmRequestQueue().add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	// 头标点击
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		/**
		 * The page this tab selects: 0 for the first tab, 1 for the second.
		 */
		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragmentsList;

		/**
		 * Swaps the list behind getCount and getItem; call notifyDataSetChanged afterwards.
		 */
		public void setFragmentsList(ArrayList<Fragment> fragmentsList) {
			this.fragmentsList = fragmentsList;
		}

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragmentsList) {
			super(fm);
			this.fragmentsList = fragmentsList;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentsList.get(arg0);
		}

		@Override
		public int getItemPosition(Object object) {
			// Delegates to FragmentPagerAdapter, whose default reports every page as unchanged.
			return super.getItemPosition(object);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {
			// The new tab is highlighted only when coming from the other page, and the other tab
			// is always greyed.
			Animation animation = null;
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one, 0, 0, 0);
					txt_now.setTextColor(resources.getColor(R.color.light_blue));
					txt_now.setBackgroundResource(R.drawable.segmented);

				}
				txt_over.setTextColor(resources.getColor(R.color.tab_gray));
				txt_over.setBackgroundResource(R.drawable.segmented2);

				break;
			case 1:
				// After a confirmed delete, the record page reloads as it becomes visible.
				if (flags == 1) {
					overAct.refreshData();
				}
				if (currIndex == 0) {
					// The indicator moves from offset to position_one, and returning to page 0
					// moves it from position_one to 0; with the 1080 px example that is 135 to
					// 270, then 270 to 0.
					animation = new TranslateAnimation(offset, position_one, 0,0);
					txt_over.setTextColor(resources
							.getColor(R.color.light_blue));
					txt_over.setBackgroundResource(R.drawable.segmented);
				}
				txt_now.setTextColor(resources.getColor(R.color.tab_gray));
				txt_now.setBackgroundResource(R.drawable.segmented2);

				break;
			}
			// Recorded now so the comparisons above see the previous page on the next selection.
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}
}
