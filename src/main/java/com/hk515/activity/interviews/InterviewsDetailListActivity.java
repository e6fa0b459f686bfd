/*
 * Shows one micro-interview's questions and replies in a pull-to-refresh list, loaded from the
 * GetMicroInterViewDetailAndQuestion service. initControll reads the intent extras and the login
 * details, sets which tabs and banner are visible, and loads the first page of 20 for a logged-in
 * user whose experience state is "2". The tab clicks, onRefresh, onLoadMore and onRestart then ask
 * for question type 2 or 3. DogetdataList replaces the list field and binds a new adapter to it,
 * while Dogetloadmore appends to that same list and notifies the adapter, so a load-more relies on
 * an earlier full load. Footer presence is tracked in isRemoveLine, and onStop cancels every
 * queued request tagged with this class's simple name.
 */
package com.hk515.activity.interviews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.myquestion.MaxImageActivity;
import com.hk515.activity.user.UserLoginActivity;
import com.hk515.activity.user.UserRegisterRealActivity;
import com.hk515.entity.InterviewsDetailListInfo;
import com.hk515.entity.InterviewsReply;
import com.hk515.entity.InterviewsReturnCount;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Receives onRefresh and onLoadMore through the IXListViewListener it registers on lv, in
 * initControll and again after each full load.
 */
public class InterviewsDetailListActivity extends BaseActivity implements
		MListView.IXListViewListener {
	/**
	 * Rows on screen. Each DogetdataList response replaces it and each Dogetloadmore response
	 * appends to it, and its size sets the next load-more range.
	 */
	private List<InterviewsDetailListInfo> list;
	/**
	 * Holds only the page from the latest load-more response until it is appended to list.
	 */
	private List<InterviewsDetailListInfo> tempList;
	private SharedPreferences settings;
	private SimpleDateFormat format;
	private MListView lv;
	private InterviewsQuestionAdapter adapter;
	/**
	 * Overwritten in initControll from the "IsRead" extra, which defaults to true there, and sent
	 * as IsRead in every request.
	 */
	private Boolean isread = false;
	/**
	 * Intent flag that drives the layout. Values 1, 3 and 5 choose the tab set in
	 * getinterviewstate, 1 forces question type 3 on every load, and 4 lets the adapter show the
	 * answer button.
	 */
	private int interviews_flags = 0;
	/**
	 * Set back to true after any successful response when interviews_flags is 1, 3 or 5.
	 */
	private boolean interviews_state = true;
	private Boolean isNaming = false;
	private String smallPic = "";
	private String UserID;
	/**
	 * Stay "0" until login details are copied in initControll or onRestart; they are sent as
	 * LoginName and PassWord.
	 */
	private String Username = "0";
	private String Password = "0";
	/**
	 * Question type of the selected tab: 2 for the answer-list tab and 3 for the question-list
	 * tab. onRefresh, onLoadMore and onRestart read it to fetch the same kind of rows.
	 */
	private int refreshtype = 2;
	/**
	 * Must equal "2" before any list is loaded or the ask-question page can be opened.
	 */
	private String isExperienceState = "0";
	private RelativeLayout advrelativeLayout;
	private ImageView imgclose;
	private ImageView imageshow;
	private LinearLayout linearLayout_questionlist;
	private LinearLayout linearLayout_makequestion;
	private LinearLayout lin_introduce;
	private TextView txt_answerlist;
	private TextView txt_questionlist;
	/**
	 * True while the list footer is detached; isAddFooterView re-attaches it only in that state,
	 * so the footer is never added twice.
	 */
	private boolean isRemoveLine = false;
	/**
	 * Whether the banner belongs on screen at all. The scroll listener toggles the banner only
	 * while this is true, so a closed banner stays hidden.
	 */
	private boolean hasadv = false;
	/**
	 * Keeps MyTotalCount, TotalCount and ReplyCount from the latest successful response of either
	 * request.
	 */
	private InterviewsReturnCount returnCount;
	/**
	 * Static, so it is shared by every instance of this activity for the life of the process. A
	 * MicroInterviewID is stored as a value when its banner is closed, and initControll checks the
	 * values to keep that banner hidden.
	 */
	public static Map<String, String> map = new HashMap<String, String>();
	private String State;
	private String MicroInterviewTitle;
	private String MicroInterviewID;
	private Button btnTopMore;

	/**
	 * initControll must run before initClick, because initClick attaches listeners to views that
	 * initControll looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interviews_detail);
		initControll();
		initClick();

	}

	/**
	 * 初始化控件
	 */
	private void initControll() {
		// Every page parameter comes from the launching intent. MicroInterviewID identifies the
		// interview in all requests and child screens.
		Intent intent = getIntent();
		smallPic = intent.getStringExtra("smallPic");
		isNaming = intent.getBooleanExtra("isNaming", false);
		MicroInterviewID = intent.getStringExtra("MicroInterviewID");
		interviews_flags = intent.getIntExtra("interviews_flags", 0);
		interviews_state = intent.getBooleanExtra("interviews_state", true);
		MicroInterviewTitle = intent.getStringExtra("MicroInterviewTitle");
		State = intent.getStringExtra("State");
		isread = intent.getBooleanExtra("IsRead", true);
		setText(R.id.txt_interviewtitle, MicroInterviewTitle);
		setText(R.id.interviewtxt_state, State);
		setText(R.id.btnTopMore, "分享");
		setClickBackListener(R.id.btn_back);
		setText(R.id.topMenuTitle, "");
		// isLogin and info come from BaseActivity. The credentials are copied because every
		// request body carries them.
		if (isLogin) {
			UserID = info.getUserID();
			Username = info.getLoginName();
			Password = info.getPasswordDecrypt();
			isExperienceState = info.getIsExperienceState();
		}

		btnTopMore = (Button) findViewById(R.id.btnTopMore);
		lv = (MListView) findViewById(R.id.lv);
		lv.setXListViewListener(this);
		advrelativeLayout = (RelativeLayout) findViewById(R.id.ll_bottom);
		imgclose = (ImageView) findViewById(R.id.img_close);
		imageshow = (ImageView) findViewById(R.id.img_show);
		linearLayout_questionlist = (LinearLayout) findViewById(R.id.linearLayout_questionlist);
		linearLayout_makequestion = (LinearLayout) findViewById(R.id.linearLayout_makequestion);
		lin_introduce = (LinearLayout) findViewById(R.id.lin_introduce);
		txt_answerlist = (TextView) findViewById(R.id.txt_answerlist);
		txt_questionlist = (TextView) findViewById(R.id.txt_questionlist);
		// Must come after the view lookups above, since it sets visibility on those views.
		getinterviewstate();

		// The banner is shown only for a named interview with a non-empty smallPic whose ID has
		// not been closed before. For example, after the user closes the banner for ID "A", map
		// holds the value "A" and a new visit to "A" takes the GONE branch.
		if ((isNaming && !smallPic.equals(""))) {
			if (map.isEmpty() || !map.containsValue(MicroInterviewID)) {
				hasadv = true;
				advrelativeLayout.setVisibility(View.VISIBLE);
				if (smallPic != null && !"".equals(smallPic)) {
					ImageLoader.getInstance().displayImage(smallPic, imageshow,
							getOptionsysIndex());
				} else {
					imageshow.setImageResource(R.drawable.banner);
				}
			} else if (map.containsValue(MicroInterviewID)) {
				hasadv = false;
				advrelativeLayout.setVisibility(View.GONE);
			}
		} else {
			hasadv = false;
			advrelativeLayout.setVisibility(View.GONE);
		}
		// Without a logged-in user in experience state "2", no request is sent and no adapter is
		// set on lv.
		if (isLogin && isExperienceState.equals("2")) {
			getData();
		}
	}

	/**
	 * 请求数据
	 */
	private void getData() {
		// The loading dialog shown here is dismissed by the response because refresh is passed as
		// 1. Flag 1 has only the question tab, so it asks for type 3, and every other flag starts
		// on the answer list, type 2.
		showLoading();
		if (interviews_flags == 1) {
			DogetdataList(1, 20, MicroInterviewID, isread, 1, 3);
		} else {
			DogetdataList(1, 20, MicroInterviewID, isread, 1, 2);
		}
	}

	private void initClick() {

		// Builds a plain-text share message from the title, the DoctorName and SendDate extras and
		// a download line, then opens the system chooser titled with the activity title.
		btnTopMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String docName = getIntent().getStringExtra("DoctorName");
				String sendTime = getIntent().getStringExtra("SendDate");
				String downurl = "http://www.clinic-app.example:86 ";
				StringBuffer content = new StringBuffer();
				content.append("#医生预约分享#：微访谈 : ")
						.append(MicroInterviewTitle).append("; 发起医生 : ")
						.append(docName).append("; 时间 : ").append(sendTime)
						.append("; 医生预约下载").append("\n").append(downurl);

				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_TEXT, content.toString());
				i.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(i, getTitle()));
			}
		});
		lin_introduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(InterviewsDetailListActivity.this,
						InterviewsIntroduceActivity.class);
				intent.putExtra("MicroInterviewID", MicroInterviewID);
				startActivity(intent);
			}
		});
		imageshow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(InterviewsDetailListActivity.this,
						InterviewsIntroduceActivity.class);
				intent.putExtra("MicroInterviewID", MicroInterviewID);
				startActivity(intent);
			}
		});
		// Closing the banner records the ID in the static map, so the banner stays hidden on later
		// visits to this interview within the same process.
		imgclose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				hasadv = false;
				advrelativeLayout.setVisibility(View.GONE);
				map.put(MicroInterviewID, MicroInterviewID);
			}
		});
		// Highlights the answer tab and reloads page 1 as type 2. The refreshtype it sets steers
		// later refreshes and load-mores to the same type.
		txt_answerlist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txt_answerlist
						.setTextColor(getResources().getColor(R.color.interview_tab));
				txt_questionlist
						.setTextColor(getResources().getColor(R.color.title_black));
				txt_answerlist
						.setBackgroundResource(R.drawable.segmented);
				txt_questionlist
						.setBackgroundResource(R.drawable.segmented2);

				if (isLogin && isExperienceState.equals("2")) {
					refreshtype = 2;
					showLoading();
					DogetdataList(1, 20, MicroInterviewID, isread, 1,
							refreshtype);
				} else {
					MessShow("没有数据");
				}
			}
		});
		// Ignored when interviews_flags is 1, where the question list is already the only tab and
		// type 3 is always used.
		txt_questionlist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (interviews_flags != 1) {
					txt_answerlist.setTextColor(getResources().getColor(
							R.color.title_black));
					txt_questionlist.setTextColor(getResources().getColor(
							R.color.interview_tab));
					txt_questionlist
							.setBackgroundResource(R.drawable.segmented);
					txt_answerlist
							.setBackgroundResource(R.drawable.segmented2);
					if (isLogin && isExperienceState.equals("2")) {
						refreshtype = 3;
						showLoading();
						DogetdataList(1, 20, MicroInterviewID, isread, 1,
								refreshtype);
					} else {
						MessShow("没有数据");
					}

				}
			}
		});
		// Sends a logged-in user in state "2" to the question form. A logged-in user in another
		// state goes to real-name registration with MyFlags 1, and anyone else goes to the login
		// page.
		linearLayout_makequestion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isLogin) {
					if (isExperienceState.equals("2")) {
						Intent intent = new Intent(
								InterviewsDetailListActivity.this,
								InterviewsQuestionActivity.class);
						intent.putExtra("MicroInterviewID", MicroInterviewID);
						startActivity(intent);
					} else {
						Intent intent = new Intent(
								InterviewsDetailListActivity.this,
								UserRegisterRealActivity.class);
						intent.putExtra("MyFlags", 1);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(InterviewsDetailListActivity.this,
							UserLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		// When scrolling stops, the intro bar, and the banner if hasadv, are shown only while the
		// first row is at the top.
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 滚动
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 空闲
					// Hiding at the bottom is undone by the top check that follows when the whole
					// list fits on screen. For example, with 5 rows all visible, the last visible
					// position equals count-1 and the bars hide, then the first visible position
					// is 0 and they show again.
					if (lv.getLastVisiblePosition() == lv.getCount() - 1)// 滑动到底部
					{
						lin_introduce.setVisibility(View.GONE);
						if (hasadv) {
							advrelativeLayout.setVisibility(View.GONE);
						}
					}
					int firstvisibleitem = lv.getFirstVisiblePosition();
					if (firstvisibleitem == 0)// 滑动到顶部
					{
						lin_introduce.setVisibility(View.VISIBLE);
						if (hasadv) {
							advrelativeLayout.setVisibility(View.VISIBLE);
						}
					} else {
						lin_introduce.setVisibility(View.GONE);
						if (hasadv) {
							advrelativeLayout.setVisibility(View.GONE);
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 开始滚动
					break;
				default:
					break;
				}
			}

			public void onScroll(AbsListView absListView,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

	}

	/**
	 * 获取微访谈状态
	 */
	private void getinterviewstate() {
		// Flag 1 shows only the question tab plus the ask button, 3 shows both tabs plus the ask
		// button, and 5 shows both tabs without the ask button. Any other value leaves the layout
		// defaults.
		if (interviews_flags == 1) {
			txt_answerlist.setVisibility(View.GONE);
			linearLayout_makequestion.setVisibility(View.VISIBLE);
			linearLayout_questionlist.setVisibility(View.VISIBLE);
			txt_questionlist.setVisibility(View.VISIBLE);
			txt_answerlist.setVisibility(View.GONE);
		} else if (interviews_flags == 3) {
			linearLayout_questionlist.setVisibility(View.VISIBLE);
			txt_answerlist.setVisibility(View.VISIBLE);
			linearLayout_makequestion.setVisibility(View.VISIBLE);
			txt_questionlist.setVisibility(View.VISIBLE);
			txt_answerlist.setVisibility(View.VISIBLE);
		} else if (interviews_flags == 5) {
			linearLayout_questionlist.setVisibility(View.VISIBLE);
			txt_answerlist.setVisibility(View.VISIBLE);
			linearLayout_makequestion.setVisibility(View.GONE);
			txt_questionlist.setVisibility(View.VISIBLE);
			txt_answerlist.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefresh() {
		// The condition holds for any non-null list as well as null, so each pull-down starts from
		// a new empty list.
		if (list == null || list.size() >= 0) {
			list = new ArrayList<InterviewsDetailListInfo>();
		}
		list.clear();
		// Passes refresh 0 because the pull-down header, not the loading dialog, shows progress.
		// Type 3 is used for the question tab or when flag 1 is set.
		if (refreshtype == 3 || interviews_flags == 1) {
			DogetdataList(1, 20, MicroInterviewID, isread, 0, 3);
		} else {
			DogetdataList(1, 20, MicroInterviewID, isread, 0, 2);
		}

	}

	@Override
	public void onLoadMore() {
		// Asks for the next 20 rows after those already held. With 20 rows loaded, the range is 21
		// to 40. list must be non-null, so a full load has to come first.
		int startsize = list.size() + 1;
		int endsize = list.size() + 20;
		if (refreshtype == 3 || interviews_flags == 1) {
			Dogetloadmore(startsize, endsize, MicroInterviewID, isread, 3);
		} else {
			Dogetloadmore(startsize, endsize, MicroInterviewID, isread, 2);
		}

	}

	/**
	 * 获取详细列表
	 */
	protected void DogetdataList(final int startindex, final int endindex,
			String interviewid, boolean IsRead, final int refresh,
			final int questiontype) {
		try {
			// The request body is never sent as is. Only the Encryption.getMD5 value and the
			// CBCString entry from Encryption.getEncryption, both computed from this JSON text, go
			// into the envelope below.
			JSONStringer jsonStringer = new JSONStringer().object()
					.key("LoginName").value(Username).key("PassWord")
					.value(Password).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("QuestionType").value(questiontype)
					.key("MicroInterviewID").value(interviewid).key("IsRead")
					.value(IsRead).key("StartIndex").value(startindex)
					.key("EndIndex").value(endindex).endObject();
			Map<String, String> mCBCString = Encryption
					.getEncryption(jsonStringer.toString());
			String MD5String = Encryption.getMD5(jsonStringer.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer userStringer = new JSONStringer().object()
					.key("ParaHashMd5").value(MD5String).key("ParaHashCBC")
					.value(CBCString).endObject();
			// The posted JSON holds just the two fields ParaHashMd5 and ParaHashCBC.
			JSONObject requestJson = new JSONObject(userStringer.toString());
			String URL = getString(R.string.request_url)
					+ "MicroInterviewServices"
					+ "/GetMicroInterViewDetailAndQuestion";

			MyJsonObjectRequest request = new MyJsonObjectRequest(
					Request.Method.POST, URL, requestJson,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								// A new list is made before the response is checked, so the rows
								// parsed below never mix with those from earlier loads.
								list = new ArrayList<InterviewsDetailListInfo>();
								if (refresh == 1) {
									dismissLoading();
								}
								if (!response.equals("") && response != null) {
									Boolean IsSuccess = response
											.getBoolean("IsSuccess");
									String sm = response
											.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
									}
									if (IsSuccess) {
										if (interviews_flags == 1
												|| interviews_flags == 3
												|| interviews_flags == 5) {
											if (!interviews_state) {
												interviews_state = true;
											}
										}
										// A missing ReturnData, or a missing key in any question
										// or reply, throws a JSONException. The catch below then
										// stops the refresh header and the page is dropped.
										JSONObject ReturnData = response
												.getJSONObject("ReturnData");
										if (ReturnData != null
												&& !"".equals(ReturnData)) {
											returnCount = new InterviewsReturnCount();
											returnCount.setMyQuestionCount(ReturnData.getInt("MyTotalCount"));
											returnCount.setQuestionCount(ReturnData.getInt("TotalCount"));
											returnCount.setReplyQuestionCount(ReturnData.getInt("ReplyCount"));

											// Each question becomes one InterviewsDetailListInfo.
											// The nested MicroInterViewReply object is read only
											// when HasReply is true.
											JSONArray MicroInterViewQuestion = ReturnData.getJSONArray("MicroInterViewQuestion");
											if (MicroInterViewQuestion != null	&& !"".equals(MicroInterViewQuestion)) {
												int interviewsSize = MicroInterViewQuestion.length();
												if (interviewsSize > 0) {
													for (int i = 0; i < MicroInterViewQuestion.length(); i++) {
														JSONObject interviews = (JSONObject) MicroInterViewQuestion.get(i);
														InterviewsDetailListInfo info = new InterviewsDetailListInfo();
														info.setCreateTime(interviews.getString("CreateTime"));
														info.setFace(interviews.getString("SendUserMinImage"));
														info.setID(interviews.getString("ID"));
														info.setQuestionContent(interviews.getString("QuestionContent"));
														info.setRealName(interviews.getString("RealName"));
														info.setUserID(interviews.getString("UserID"));
														info.setQuestionMaxPic(interviews.getString("QuestionMaxPic"));
														info.setQuestionMinPic(interviews.getString("QuestionMinPic"));
														info.setQuestionUserTypeID(interviews.getInt("QuestionUserTypeID"));
														info.setSex(interviews.getInt("Sex"));
														info.setHasReply(interviews.getBoolean("HasReply"));
														if (interviews.getBoolean("HasReply")) {
															JSONObject MicroInterViewReply = interviews.getJSONObject("MicroInterViewReply");
															if (MicroInterViewReply != null) {
																InterviewsReply replyinfo = new InterviewsReply();
																replyinfo.setReplyContent(MicroInterViewReply.getString("ReplyContent"));
																replyinfo.setReplyDate(MicroInterViewReply.getString("ReplyDate"));
																replyinfo.setReplyFace(MicroInterViewReply.getString("ReplyFace"));
																replyinfo.setReplyName(MicroInterViewReply.getString("ReplyName"));
																replyinfo.setReplyUserID(MicroInterViewReply.getInt("ReplyUserID"));
																replyinfo.setReplyMaxPic(MicroInterViewReply.getString("ReplyMaxPic"));
																replyinfo.setReplyMinPic(MicroInterViewReply.getString("ReplyMinPic"));
																replyinfo.setReplyID(MicroInterViewReply	.getInt("ReplyID"));
																info.setReplyInfo(replyinfo);
															}
														}
														list.add(info);
													}
												}
											}
										}
										// The page size decides the footer. 0 rows shows "no data"
										// and removes it, 1 to 19 rows means the last page and
										// removes it, and exactly 20 keeps it because more may
										// follow. For example, 13 rows removes the footer and 20
										// rows shows it.
										if (list.size() == 0) {
											MessShow("没有数据");
											isRemoveFooterView();
											lv.dismissFooterView();
										} else if (list.size() < 20) {
											isRemoveFooterView();
											lv.dismissFooterView();
										} else {
											isAddFooterView();
											lv.showFooterView();
										}
										// The adapter keeps a reference to this same list object,
										// so Dogetloadmore's list.addAll reaches it and only needs
										// notifyDataSetChanged.
										adapter = new InterviewsQuestionAdapter(	InterviewsDetailListActivity.this,	list);
										lv.setAdapter(adapter);
										lv.setXListViewListener(InterviewsDetailListActivity.this);
										// Stops the pull-down header and stamps the refresh time,
										// on success and in the catch below.
										onLoad();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								onLoad();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The dialog is dismissed only when this call showed it. onLoad runs
							// in both cases so a pull-down header never stays open.
							if (refresh == 1) {
								dismissLoading();
							}
							onLoad();
						}
					});
			// The tag lets onStop cancel this request together with the load-more requests.
			request.setTag(InterviewsDetailListActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取加载更多
	 */
	protected void Dogetloadmore(final int startindex, final int endindex,
			String interviewid, boolean IsRead, final int questiontype) {
		try {
			JSONStringer jsonStringer = new JSONStringer().object()
					.key("LoginName").value(Username).key("PassWord")
					.value(Password).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("QuestionType").value(questiontype)
					.key("MicroInterviewID").value(interviewid).key("IsRead")
					.value(IsRead).key("StartIndex").value(startindex)
					.key("EndIndex").value(endindex).endObject();
			Map<String, String> mCBCString = Encryption
					.getEncryption(jsonStringer.toString());
			String MD5String = Encryption.getMD5(jsonStringer.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer userStringer = new JSONStringer().object()
					.key("ParaHashMd5").value(MD5String).key("ParaHashCBC")
					.value(CBCString).endObject();
			JSONObject requestJson = new JSONObject(userStringer.toString());
			String URL = getString(R.string.request_url)
					+ "MicroInterviewServices"
					+ "/GetMicroInterViewDetailAndQuestion";
			MyJsonObjectRequest JSONRequest = new MyJsonObjectRequest(
					Request.Method.POST, URL, requestJson,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// A fresh list per response holds only this page, and its size,
								// not list's, decides the footer below.
								tempList = new ArrayList<InterviewsDetailListInfo>();
								if (!response.equals("") && response != null) {
									Boolean IsSuccess = response
											.getBoolean("IsSuccess");
									String sm = response
											.getString("ReturnMessage");
									if (sm != null && !"".equals(sm)) {
									}
									if (IsSuccess) {
										if (interviews_flags == 1
												|| interviews_flags == 3
												|| interviews_flags == 5) {
											if (!interviews_state) {
												interviews_state = true;
											}
										}
										JSONObject ReturnData = response
												.getJSONObject("ReturnData");
										if (ReturnData != null
												&& !"".equals(ReturnData)) {
											returnCount = new InterviewsReturnCount();
											returnCount.setMyQuestionCount(ReturnData
													.getInt("MyTotalCount"));
											returnCount.setQuestionCount(ReturnData
													.getInt("TotalCount"));
											returnCount.setReplyQuestionCount(ReturnData
													.getInt("ReplyCount"));
											JSONArray MicroInterViewQuestion = ReturnData
													.getJSONArray("MicroInterViewQuestion");
											if (MicroInterViewQuestion != null
													&& !""
															.equals(MicroInterViewQuestion)) {
												int interviewsSize = MicroInterViewQuestion
														.length();
												if (interviewsSize > 0) {
													for (int i = 0; i < MicroInterViewQuestion
															.length(); i++) {
														JSONObject interviews = (JSONObject) MicroInterViewQuestion
																.get(i);
														InterviewsDetailListInfo info = new InterviewsDetailListInfo();
														info.setCreateTime(interviews
																.getString("CreateTime"));
														info.setID(interviews
																.getString("ID"));
														info.setQuestionContent(interviews
																.getString("QuestionContent"));
														info.setRealName(interviews
																.getString("RealName"));
														info.setUserID(interviews
																.getString("UserID"));
														info.setQuestionMaxPic(interviews
																.getString("QuestionMaxPic"));
														info.setQuestionMinPic(interviews
																.getString("QuestionMinPic"));
														info.setQuestionUserTypeID(interviews
																.getInt("QuestionUserTypeID"));
														info.setSex(interviews
																.getInt("Sex"));
														info.setFace(interviews.getString("SendUserMinImage"));
														info.setHasReply(interviews
																.getBoolean("HasReply"));
														if (interviews
																.getBoolean("HasReply")) {
															JSONObject MicroInterViewReply = interviews
																	.getJSONObject("MicroInterViewReply");
															if (MicroInterViewReply != null) {
																InterviewsReply replyinfo = new InterviewsReply();
																replyinfo
																		.setReplyContent(MicroInterViewReply
																				.getString("ReplyContent"));
																replyinfo
																		.setReplyDate(MicroInterViewReply
																				.getString("ReplyDate"));
																replyinfo
																		.setReplyFace(MicroInterViewReply
																				.getString("ReplyFace"));
																replyinfo
																		.setReplyName(MicroInterViewReply
																				.getString("ReplyName"));
																replyinfo
																		.setReplyUserID(MicroInterViewReply
																				.getInt("ReplyUserID"));
																replyinfo
																		.setReplyMaxPic(MicroInterViewReply
																				.getString("ReplyMaxPic"));
																replyinfo
																		.setReplyMinPic(MicroInterViewReply
																				.getString("ReplyMinPic"));
																replyinfo
																		.setReplyID(MicroInterViewReply
																				.getInt("ReplyID"));
																info.setReplyInfo(replyinfo);
															}
														}
														tempList.add(info);
													}
												}
											}
											// Appends to the list the adapter already holds, then
											// redraws. Rows from earlier pages keep their
											// positions.
											list.addAll(tempList);
											adapter.notifyDataSetChanged();

											onLoad();
											// Uses the same footer rule as the full load, based on
											// this page's size. For example, 7 new rows removes
											// the footer and 20 keeps it.
											if (tempList.size() == 0) {
												isRemoveFooterView();
												lv.dismissFooterView();
											} else if (tempList.size() < 20) {
												isRemoveFooterView();
												lv.dismissFooterView();
											} else {
												isAddFooterView();
												lv.showFooterView();
											}
										}
									}
								}
							} catch (Exception e) {
								e.getStackTrace();
							}
						}
					}, null);
			JSONRequest
					.setTag(InterviewsDetailListActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(JSONRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Closes the pull-down header and shows the current time as the last refresh, formatted as
	 * year, month, day, hour and minute.
	 */
	private void onLoad() {
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		lv.stopRefresh();
		lv.setRefreshTime(date);

	}

	/**
	 * Inner class so its row handlers can call the activity's startActivity and image options and
	 * read interviews_flags and UserID.
	 */
	private class InterviewsQuestionAdapter extends BaseAdapter {

		private Context mcontext;
		private List<InterviewsDetailListInfo> list;

		public void setList(List<InterviewsDetailListInfo> list) {
			this.list = list;
		}

		public InterviewsQuestionAdapter(Context mcontext,
				List<InterviewsDetailListInfo> list) {
			this.mcontext = mcontext;
			this.list = list;
		}

		public int getCount() {
			// An empty list still reports one row, so the view has something to draw. getView
			// hides that placeholder's ll_main. For example, 0 rows gives 1 hidden row and 7 rows
			// gives 7.
			return (list.size() == 0) ? 1 : list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches the row's child views on the row via setTag, so recycled rows skip findViewById.
		 */
		private class ViewHolder {
			ImageView img_interviews_a, img_interviews, img_answer,
					img_question;
			TextView txt_name, txt_time, txt_content, txt_content_a,
					txt_name_a, txt_time_a;
			Button btn_answer;
			View ll_main, replyimage, ll_answer;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.interviews_ing_item, null);
				viewHolder = new ViewHolder();
				viewHolder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_name);
				viewHolder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				viewHolder.txt_content = (TextView) convertView
						.findViewById(R.id.txt_content);
				viewHolder.txt_content_a = (TextView) convertView
						.findViewById(R.id.txt_content_a);
				viewHolder.txt_name_a = (TextView) convertView
						.findViewById(R.id.txt_name_a);
				viewHolder.txt_time_a = (TextView) convertView
						.findViewById(R.id.txt_time_a);
				viewHolder.img_answer = (ImageView) convertView
						.findViewById(R.id.img_answer);
				viewHolder.img_question = (ImageView) convertView
						.findViewById(R.id.img_question);
				viewHolder.ll_main = convertView.findViewById(R.id.ll_main);
				viewHolder.btn_answer = (Button) convertView
						.findViewById(R.id.btn_answer);
				viewHolder.ll_answer = convertView.findViewById(R.id.ll_answer);
				viewHolder.img_interviews_a = (ImageView) convertView
						.findViewById(R.id.img_interviews_a);
				viewHolder.replyimage = convertView.findViewById(R.id.rl_img_a);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The placeholder row for an empty list hides all its content.
			if (list.size() == 0) {
				viewHolder.ll_main.setVisibility(View.GONE);
			} else {
				viewHolder.ll_main.setVisibility(View.VISIBLE);
				viewHolder.img_answer.setFocusable(false);
				viewHolder.img_question.setFocusable(false);
				final InterviewsDetailListInfo item = list.get(position);
				viewHolder.txt_name.setText(item.getRealName());
				if (item.getQuestionContent() != null
						&& !"".equals(item.getQuestionContent())) {
					viewHolder.txt_content.setVisibility(View.VISIBLE);
					viewHolder.txt_content.setText(item.getQuestionContent());
				} else {
					viewHolder.txt_content.setVisibility(View.GONE);
				}
				viewHolder.txt_time.setText(item.getCreateTime());
				item.getQuestionUserTypeID();
				// The question thumbnail is shown only when QuestionMinPic is set. A tap opens
				// MaxImageActivity with QuestionMaxPic, and only when that path is non-empty.
				final String ImagPath = item.getQuestionMinPic();
				if (ImagPath != null && !ImagPath.equals("")) {
					viewHolder.img_question.setVisibility(View.VISIBLE);
					viewHolder.img_question.setTag(ImagPath);
					ImageLoader.getInstance().displayImage(ImagPath,
							viewHolder.img_question,
							getOptionsDoccentertw());
					viewHolder.img_question
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									String maxPath = item.getQuestionMaxPic();
									if (maxPath != null && !"".equals(maxPath)) {
										Intent intent = new Intent(
												mcontext,
												MaxImageActivity.class);
										intent.putExtra("ImgPath", maxPath);
										startActivity(intent);
									}
								}
							});
				} else {
					viewHolder.img_question.setVisibility(View.GONE);
				}
				// Rows are recycled, so each branch sets the answer area's visibility and the
				// reply avatar image explicitly. The avatar falls back to doctor_avatar_m when
				// ReplyFace is empty.
				final InterviewsReply info = item.getReplyInfo();
				if (info != null && !info.equals("")) {
					viewHolder.ll_answer.setVisibility(View.VISIBLE);
					viewHolder.replyimage.setVisibility(View.VISIBLE);
					viewHolder.txt_name_a.setText(info.getReplyName());
					viewHolder.txt_time_a.setText(info.getReplyDate());
					viewHolder.txt_content_a.setText(info.getReplyContent());
					final String PicPathA = info.getReplyFace();
					if (PicPathA != null && !PicPathA.equals("")) {
						viewHolder.img_interviews_a.setTag(PicPathA);
						ImageLoader.getInstance().displayImage(PicPathA,
								viewHolder.img_interviews_a,
								getOptionsDoctorHeader());
					}else{
						viewHolder.img_interviews_a
						.setImageResource(R.drawable.doctor_avatar_m);
					}
				} else {
					viewHolder.ll_answer.setVisibility(View.GONE);
					// An unanswered question shows the answer button only under flag 4, and only
					// when its author is not the logged-in user.
					if (interviews_flags == 4
							&& !UserID.equals(item.getUserID())) {
						viewHolder.btn_answer.setVisibility(View.VISIBLE);
					} else {
						viewHolder.btn_answer.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}

	}

	/**
	 * 添加listView下来刷新按钮
	 */
	private void isAddFooterView() {
		// Re-attaches the footer only after isRemoveFooterView detached it, then clears the flag
		// so the next call does nothing.
		if (isRemoveLine) {
			lv.addFooterView();
			isRemoveLine = false;
		}
	}

	/**
	 * 移除listView下来刷新按钮
	 */
	private void isRemoveFooterView() {
		// Re-attaches first so removeFooterView always acts on an attached footer. For example,
		// two short pages in a row each re-add and then remove it, leaving it detached with
		// isRemoveLine true.
		isAddFooterView();
		lv.dismissFooterView();
		lv.removeFooterView();
		isRemoveLine = true;
	}

	protected void onRestart() {
		super.onRestart();
		// Credentials are read again because the login or registration pages started from this
		// screen may have changed them.
		if (isLogin) {
			UserID = info.getUserID();
			Username = info.getLoginName();
			Password = info.getPasswordDecrypt();
			isExperienceState = info.getIsExperienceState();
		}
		settings = getSharedPreferences("hk_doc_interviews", Context.MODE_PRIVATE);
		// When the "interviews_question_flags" preference is 1, the question list is reloaded as
		// type 3 under flag 1, or under flag 3 with the question tab selected. The preference is
		// reset to 0 only after a reload, so the reload happens once.
		int questionFlags = settings.getInt("interviews_question_flags", 0);
		if (questionFlags == 1 && interviews_flags == 1) {
			DogetdataList(1, 20, MicroInterviewID, isread, 0, 3);
			settings.edit().putInt("interviews_question_flags", 0).commit();
		} else if (questionFlags == 1 && interviews_flags == 3) {
			if (refreshtype == 3) {
				DogetdataList(1, 20, MicroInterviewID, isread, 0, 3);
				settings.edit().putInt("interviews_question_flags", 0).commit();
			}
		}
	}
	/**
	 * Cancels all requests still queued under this class's tag, so their responses do not reach
	 * this screen after it stops.
	 */
	protected void onStop() {
		super.onStop();
		if (VolleyTool.getInstance(InterviewsDetailListActivity.this)	.getmRequestQueue() != null) {
			VolleyTool.getInstance(InterviewsDetailListActivity.this).getmRequestQueue().cancelAll(	InterviewsDetailListActivity.class.getSimpleName());
		}
	}
}
