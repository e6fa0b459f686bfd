/*
 * Shows the signed-in user's question conversations with doctors as a paged, pull-to-refresh list,
 * and lets the user open a conversation or delete one. Every server call posts to a QAService
 * endpoint. The body is made by encrypting and hashing a plaintext JSON of the credentials plus a
 * 1-based index range, and each request is tagged with the class's simple name so onStop can
 * cancel them together. The first page (indexes 1 to 20) arrives through the activity's own
 * onResponse. Refresh reloads that page, load-more appends the next 20 rows, and a delete removes
 * one row and appends whatever rows the server returns. The activity's list and the adapter's list
 * are kept as the same object, so mutating it and calling notifyDataSetChanged redraws the view,
 * and a page shorter than 20 rows hides the load-more footer.
 */
package com.hk515.activity.myquestion;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.hk515.activity.askdoctor.AskDocIndexActivity;
import com.hk515.activity.askdoctor.PerfectDossierActivity;
import com.hk515.entity.QuestionInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.common.HKAppConstant;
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
 * 我的提问
 * 
 */
public class MyQuestionActivity extends BaseActivity implements
		MListView.IXListViewListener, Response.Listener<JSONObject>,
		Response.ErrorListener {

	private MyAdapter adapter;
	/**
	 * Loaded rows in display order; the adapter is built on this same object, so the append in
	 * onLoadMore shows up after notifyDataSetChanged.
	 */
	private List<QuestionInfo> list;

	/**
	 * Rows from the most recent load-more page; its size decides whether the footer stays.
	 */
	private List<QuestionInfo> tempList;
	private View ll_noDate;

	private MListView lv;
	private Button btn_confirm;
	private String DocUserID = "";

	/**
	 * List-view position of the row picked by a long press; the code treats position p as list
	 * index p - 1, so -1 means nothing has been picked yet.
	 */
	private int DelFlags = -1;

	/**
	 * Rows returned by the delete call, appended to list after the deleted row is removed.
	 */
	private List<QuestionInfo> deleteList;

	private SimpleDateFormat format;

	private String IsMedicalRecords;
	/**
	 * Login name that the current data was loaded for; onRestart compares against it to decide
	 * whether to reload.
	 */
	private String ReloginName = "";
	/**
	 * True while the footer is detached, so isAddFooterView re-attaches it only once.
	 */
	private boolean isRemoveLine = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_question);
		// initControll expects info to be set already, since it reads the login name before the
		// first request.
		initControll();
		initClickListener();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Login state is re-read on every restart, because the user may have signed in as someone
		// else or signed out while away.
		manage = new PropertiesManage();
		isLogin = manage.IsLogin();
		if (isLogin) {
			info = manage.GetUser();
			// Reloads only when the account changed; returning as the same user keeps the list and
			// scroll position as they were.
			if (!ReloginName.equals(info.getLoginName())) {
				ReloginName = info.getLoginName();
				// 请求数据
				doJsonRequest(1, 20);
			}
		} else {
			// Signed out: switch to the not-logged-in screen and close this one so Back does not
			// return to stale data.
			Intent intent = new Intent(MyQuestionActivity.this,
					QuestionNoLoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Each request here sets the class's simple name as its tag, so this cancels every pending
		// load, refresh and delete; their callbacks then do not touch views of a stopped activity.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(MyQuestionActivity.class.getSimpleName());
		}
	}

	private void initControll() {
		btn_confirm = (Button) findViewById(R.id.btn_ok);
		ll_noDate = findViewById(R.id.ll_noDate);
		lv = (MListView) findViewById(R.id.lv);
		// Records the account for the first load so that onRestart reloads only after a switch.
		ReloginName = info.getLoginName();
		// 请求数据
		doJsonRequest(1, 20);
	}

	private void initClickListener() {
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyQuestionActivity.this,
						AskDocIndexActivity.class);
				// CLEAR_TOP brings back an existing ask-doctor screen rather than stacking a new
				// one, and finish drops this list.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the list-view position, which the code treats as one ahead of the list
				// index.
				QuestionInfo item = (QuestionInfo) lv.getItemAtPosition(arg2);

				IsMedicalRecords = info.getIsMedicalRecords();
				boolean dossierFlags = false;
				// Only the "true" value counts as having records; null, empty or any other text
				// goes on to the preference check.
				if (IsMedicalRecords == null || "".equals(IsMedicalRecords)
						|| !IsMedicalRecords.equals("true")) {
					SharedPreferences messPerfectDossier = getSharedPreferences(
							"hk_question_doc", MODE_PRIVATE);
					boolean firstDossier = messPerfectDossier.getBoolean(
							"firstDossier", false);
					// The dossier screen is shown only when the user has no records and the
					// firstDossier preference is still false; otherwise the detail screen opens
					// straight away.
					if (firstDossier) {
						dossierFlags = false;
					} else {
						dossierFlags = true;
					}
				}

				if (dossierFlags) {
					Intent intent = new Intent(MyQuestionActivity.this,
							PerfectDossierActivity.class);
					intent.putExtra("DoctorUserID", item.getUserId());
					intent.putExtra("DoctorUserName", item.getUserName());
					intent.putExtra("isQuestion", true);
					intent.putExtra("ValidateEntry", 0);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyQuestionActivity.this,
							MyQuestionDetailActivity.class);
					intent.putExtra("DoctorUserID", item.getUserId());
					intent.putExtra("DoctorUserName", item.getUserName());
					intent.putExtra("ValidateEntry", 0);
					startActivity(intent);
				}
				// Clears the unread badge locally without a reload: for position 3 the item is
				// written back at list index 2 and the on-screen row at position 3 is redrawn.
				if (item.getUnReadCount() > 0 && list.size() > arg2 - 1) {
					item.setUnReadCount(0);
					list.set(arg2 - 1, item);
					adapter.updateView(arg2);
				}
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				QuestionInfo item = (QuestionInfo) lv.getItemAtPosition(arg2);
				DocUserID = item.getUserId();
				// Saved for deleteMsg's callback, which runs after the dialog and removes list
				// index DelFlags - 1.
				DelFlags = arg2;

				showDialog("确定删除对话？");
				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Start and end index are both the current row count; with 20 rows loaded
						// the request carries 20 to 20, and any rows it returns are appended after
						// the removal, so 20 rows become 19 and then 20 again.
						deleteMsg(list.size(), list.size());
						alDialog.dismiss();
					}
				});
				return true;
			}
		});
	}

	/**
	 * Re-attaches the footer only if isRemoveFooterView detached it earlier, so repeated calls
	 * never add it twice.
	 */
	private void isAddFooterView() {
		if (isRemoveLine) {
			lv.addFooterView();
			isRemoveLine = false;
		}
	}

	private void isRemoveFooterView() {
		// Attaches first so that the hide and remove always follow an add and isRemoveLine ends up
		// true.
		isAddFooterView();
		lv.dismissFooterView();
		lv.removeFooterView();
		isRemoveLine = true;
	}

	@Override
	public void onRefresh() {
		// Refetches indexes 1 to 20 without the loading dialog, since the list header's own
		// refresh indicator is showing.
		String Url = getRequestUrl();
		JSONObject object = getRequestObject(1, 20);
		MyJsonObjectRequest req = new MyJsonObjectRequest(Method.POST, Url,
				object, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The old list object is cleared before being replaced, which also empties
						// the old adapter's data until the new adapter is set below.
						if (list != null && !"".equals(list) && list.size() > 0) {
							list.clear();
						}
						list = getList(response);
						onLoad();
						ll_noDate.setVisibility(View.GONE);
						// 0 rows shows the empty view, fewer than 20 means there are no more pages
						// and the footer goes, and exactly 20 keeps the footer for load-more.
						if (list.size() == 0) {
							isRemoveFooterView();
							ll_noDate.setVisibility(View.VISIBLE);
						} else if (list.size() < 20) {
							isRemoveFooterView();
						} else {
							isAddFooterView();
							lv.showFooterView();
						}
						// A new adapter is bound to the new list object so that later appends to
						// list reach it.
						adapter = new MyAdapter(MyQuestionActivity.this, list);
						lv.setAdapter(adapter);
						lv.setXListViewListener(MyQuestionActivity.this);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onLoad();
						ll_noDate.setVisibility(View.VISIBLE);
						MessShow(VolleyErrorHelper.getMessage(error,
								MyQuestionActivity.this));
					}
				});
		req.setTag(MyQuestionActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}

	@Override
	public void onLoadMore() {
		lv.showLoading();
		tempList = new ArrayList<QuestionInfo>();

		String Url = getRequestUrl();
		// Ranges are 1-based and inclusive: with 20 rows loaded this asks for 21 to 40.
		int StartIndex = list.size() + 1;
		int EndIndex = StartIndex + 20 - 1;
		JSONObject object = getRequestObject(StartIndex, EndIndex);

		MyJsonObjectRequest req = new MyJsonObjectRequest(Method.POST, Url,
				object, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						tempList = getList(response);
						// Appending to the shared list is what makes notifyDataSetChanged show the
						// new rows.
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
						onLoad();
						// Both empty and short pages mean the server has no rows past this page,
						// so load-more is turned off.
						if (tempList.size() == 0) {
							isRemoveFooterView();
						} else if (tempList.size() < 20) {
							isRemoveFooterView();
						} else {
							isAddFooterView();
							lv.showFooterView();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(error,
								MyQuestionActivity.this));
					}
				});
		req.setTag(MyQuestionActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(req);
	}

	/**
	 * Ends the pull or load indicators and stamps the current time as the list's last refresh
	 * time.
	 */
	private void onLoad() {
		format = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = format.format(new Date());
		lv.stopRefresh();
		lv.setRefreshTime(date);
		lv.dismissLoading();
	}

	/**
	 * Returns an empty list on null input, IsSuccess false, an empty ReturnData or a JSON error;
	 * if an error hits partway through the array, the rows parsed before it are kept.
	 */
	private List<QuestionInfo> getList(JSONObject jObject) {
		List<QuestionInfo> list = new ArrayList<QuestionInfo>();
		if (jObject != null && !"".equals(jObject)) {
			try {
				boolean IsSuccess = jObject.getBoolean("IsSuccess");
				if (IsSuccess) {
					JSONArray array = jObject.getJSONArray("ReturnData");
					int arrayLength = array.length();
					if (arrayLength > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							QuestionInfo item = getQuestionInfo(obj);
							list.add(item);
						}
						return list;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Fields are set in order and the first missing key stops parsing, so the fields before it
	 * keep their values and the rest keep their defaults; a missing SmallImageUrl, for example,
	 * leaves UnReadCount and UserId unset.
	 */
	private QuestionInfo getQuestionInfo(JSONObject obj) {
		QuestionInfo item = new QuestionInfo();
		try {
			item.setContent(obj.getString("Content"));
			item.setCreateDate(obj.getString("CreateDate"));
			item.setMessageType(obj.getInt("MessageType"));
			item.setRecordId(obj.getString("RecordId"));
			item.setSmallImageUrl(obj.getString("SmallImageUrl"));
			item.setUnReadCount(obj.getInt("UnReadCount"));
			item.setUserIconUrl(obj.getString("UserIconUrl"));
			item.setUserId(obj.getString("UserId"));
			item.setUserName(obj.getString("UserName"));
			item.setPrivateDoctorServiceExpire(obj
					.getBoolean("PrivateDoctorServiceExpire"));
			item.setDoctorCurrentServiceType(obj
					.getInt("DoctorCurrentServiceType"));
			item.setDoctorPatientRelationship(obj
					.getInt("DoctorPatientRelationship"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	private String getRequestUrl() {
		return new StringBuilder(getString(R.string.request_url)).append(
				"QAService/NewGetQAList").toString();
	}

	private JSONObject getRequestObject(int StartIndex, int EndIndex) {
		JSONObject object = null;
		try {
			// Plaintext holds the login name, decrypted password, platform type and the inclusive
			// index range; it is never sent as it is.
			JSONStringer jsonStringer = new JSONStringer().object()
					.key("LoginName").value(info.getLoginName()).key("PassWord")
					.value(info.getPasswordDecrypt()).key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE).key("StartIndex").value(StartIndex)
					.key("EndIndex").value(EndIndex).endObject();

			// Only the CBCString entry of the map is used; the MD5 is taken from the same
			// plaintext, so both fields describe one payload.
			Map<String, String> mCBCString = Encryption
					.getEncryption(jsonStringer.toString());
			String MD5String = Encryption.getMD5(jsonStringer.toString());

			String CBCString = mCBCString.get("CBCString");
			JSONStringer hashRequest = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();
			object = new JSONObject(hashRequest.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Null if building the JSON failed; the request is then created with a null body.
		return object;
	}

	private void doJsonRequest(int StartIndex, int EndIndex) {
		showLoading(getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject object = getRequestObject(StartIndex, EndIndex);
		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Method.POST, Url, object, this, this);
		jsonObjectRequest.setTag(MyQuestionActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		dismissLoading();
		MessShow(VolleyErrorHelper.getMessage(error, this));
		ll_noDate.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResponse(JSONObject response) {
		dismissLoading();
		// Replaces the list instead of appending, because this path is only used for loading the
		// first page.
		list = getList(response);
		if (list.size() == 0) {
			isRemoveFooterView();
			ll_noDate.setVisibility(View.VISIBLE);
			// When the new result is empty, the existing adapter is pointed at the new empty list
			// so that it stops drawing the old rows.
			if (adapter != null && !"".equals(adapter)) {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
		} else {
			lv.setVisibility(View.VISIBLE);
			ll_noDate.setVisibility(View.GONE);
			if (list.size() < 20) {
				isRemoveFooterView();
			} else {
				isAddFooterView();
				lv.showFooterView();
			}
			// A fresh adapter is bound to the new list, and the refresh/load-more listener is
			// registered only once there is data.
			adapter = new MyAdapter(MyQuestionActivity.this, list);
			lv.setAdapter(adapter);
			lv.setXListViewListener(this);
		}

	}

	private void deleteMsg(int StartIndex, int EndIndex) {
		showLoading(getResources().getString(R.string.tip_delet));
		JSONObject object = null;
		JSONStringer jsonStringer;
		try {
			// Same credential block as the list request, plus both user ids to name the
			// conversation and the index range forwarded from the caller.
			jsonStringer = new JSONStringer().object().key("LoginName")
					.value(info.getLoginName()).key("PassWord")
					.value(info.getPasswordDecrypt()).key("PlatformType")
					.value(HKAppConstant.PLATFORMTYPE_VAULE).key("CurrentUserId").value(info.getUserID())
					.key("OtherUserId").value(DocUserID).key("StartIndex")
					.value(StartIndex).key("EndIndex").value(EndIndex)
					.endObject();

			Map<String, String> mCBCString = Encryption
					.getEncryption(jsonStringer.toString());
			String MD5String = Encryption.getMD5(jsonStringer.toString());

			String CBCString = mCBCString.get("CBCString");
			JSONStringer hashRequest = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();

			object = new JSONObject(hashRequest.toString());

			String URL = new StringBuilder(getString(R.string.request_url))
					.append("QAService/EmptyQAToMe").toString();
			MyJsonObjectRequest request = new MyJsonObjectRequest(Method.POST,
					URL, object, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								dismissLoading();
								// Fallback text shown when the server returns no ReturnMessage of
								// its own.
								String ReturnMessage = getResources().getString(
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
										MessShow(ReturnMessage);
										JSONArray array = response
												.getJSONArray("ReturnData");
										int arrayLength = array.length();
										deleteList = new ArrayList<QuestionInfo>();
										if (arrayLength > 0) {
											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array
														.getJSONObject(i);
												QuestionInfo item = getQuestionInfo(obj);
												deleteList.add(item);
											}
										}
										// Removal uses the list-view position saved by the long
										// press, minus one for the list index; the row is removed
										// before the server's rows are appended.
										if (list != null && !"".equals(list)
												&& list.size() > 0
												&& list.size() > DelFlags - 1) {
											// 将删除项删除
											list.remove(DelFlags - 1);
											if (deleteList.size() > 0) {
												list.addAll(deleteList);
											}
											// After the update, an empty list shows the empty view
											// and fewer than 20 rows turns off load-more, the same
											// rules as in loading.
											if (list.size() == 0) {
												isRemoveFooterView();
												ll_noDate
														.setVisibility(View.VISIBLE);
											} else if (list.size() < 20) {
												isRemoveFooterView();
											}
											// setList keeps the adapter on the same object as list
											// before the redraw.
											adapter.setList(list);
											adapter.notifyDataSetChanged();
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
									MyQuestionActivity.this));
						}
					});
			request.setTag(MyQuestionActivity.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter over the conversations; positions passed to getView are indexes into its own list,
	 * while updateView takes list-view positions.
	 */
	private class MyAdapter extends BaseAdapter {

		private Activity mcontext;
		private List<QuestionInfo> list;

		public void setList(List<QuestionInfo> list) {
			this.list = list;
		}

		public MyAdapter(Activity mcontext, List<QuestionInfo> list) {
			super();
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			View view = null;
			// A new row layout is inflated for every call and its holder is stored in the view's
			// tag, where updateView reads it back.
			QuestionInfo item = list.get(position);

			if (view == null) {
				view = LayoutInflater.from(mcontext).inflate(
						R.layout.my_question_item, null);
				holder = new ViewHolder();

				holder.txt_content = (TextView) view
						.findViewById(R.id.txt_content);
				holder.pao_question = (TextView) view
						.findViewById(R.id.pao_question);
				holder.txt_time = (TextView) view.findViewById(R.id.txt_time);
				holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
				holder.img_doc = (ImageView) view.findViewById(R.id.img_doc);
				holder.txt_marking = (TextView) view
						.findViewById(R.id.txt_marking);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.txt_time.setText(item.getCreateDate());
			holder.txt_name.setText(item.getUserName());

			// Relationship 1 shows the remote-doctor label for service types 1 and 3 and the
			// closed-service label otherwise; relationships 2 and 3 show the closed-service label
			// unless the service type is 2 or 3; any other case sets no label text.
			switch (item.getDoctorPatientRelationship()) {
			case 1:
				if (item.getDoctorCurrentServiceType() == 1
						|| item.getDoctorCurrentServiceType() == 3) {
					holder.txt_marking.setText("（远程医生）");
				} else {
					holder.txt_marking.setText("（关闭服务）");
				}
				break;
			case 2:
			case 3:
				if (item.getDoctorCurrentServiceType() != 2
						&& item.getDoctorCurrentServiceType() != 3) {
					holder.txt_marking.setText("（关闭服务）");
				}
				break;
			}

			holder.img_doc.setFocusable(false);
			String ImagPath = item.getUserIconUrl();
			// A non-empty icon URL is loaded asynchronously with the doctor image options;
			// otherwise the bundled default drawable is shown.
			if (ImagPath != null && !ImagPath.equals("")) {
				holder.img_doc.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(ImagPath,
						holder.img_doc, getOptionsdoctor());
			} else {
				holder.img_doc.setImageResource(R.drawable.defaultt);
			}

			// The unread badge is shown only for a positive unread count.
			if (item.getUnReadCount() <= 0) {
				holder.pao_question.setVisibility(View.GONE);
			} else {
				holder.pao_question.setVisibility(View.VISIBLE);
			}

			// Type 1 shows the message text, 2 and 3 show fixed placeholders for images and voice,
			// and other types set no content text.
			if (item.getMessageType() == 1) {// 文字
				holder.txt_content.setText(item.getContent());
			} else if (item.getMessageType() == 2) {// 图片
				holder.txt_content.setText("[图片]");
			} else if (item.getMessageType() == 3) {// 语音
				holder.txt_content.setText("[语音]");
			}
			return view;
		}

		// 更新指定项
		public void updateView(int itemIndex) {
			// 得到第一个可显示控件的位置
			int visiblePosition = lv.getFirstVisiblePosition();
			// Rows above the first visible position have no child view, so they are skipped.
			if (itemIndex - visiblePosition >= 0) {
				View convertView = lv.getChildAt(itemIndex - visiblePosition);// 参数是位置
				QuestionInfo item = list.get(itemIndex - 1);
				ViewHolder holder = (ViewHolder) convertView.getTag();

				holder.txt_content = (TextView) convertView
						.findViewById(R.id.txt_content);
				holder.pao_question = (TextView) convertView
						.findViewById(R.id.pao_question);
				holder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.img_doc = (ImageView) convertView
						.findViewById(R.id.img_doc);

				holder.txt_time.setText(item.getCreateDate());
				holder.txt_name.setText(item.getUserName());
				holder.txt_marking = (TextView) convertView
						.findViewById(R.id.txt_marking);
				holder.img_doc.setFocusable(false);
				// Applies the same label, icon, badge and content rules as getView, so a redrawn
				// row matches a freshly bound one.
				switch (item.getDoctorPatientRelationship()) {
				case 1:
					if (item.getDoctorCurrentServiceType() == 1
							|| item.getDoctorCurrentServiceType() == 3) {
						holder.txt_marking.setText("（远程医生）");
					} else {
						holder.txt_marking.setText("（关闭服务）");
					}
					break;
				case 2:
				case 3:
					if (item.getDoctorCurrentServiceType() != 2
							&& item.getDoctorCurrentServiceType() != 3) {
						holder.txt_marking.setText("（关闭服务）");
					}
					break;

				}

				String ImagPath = item.getUserIconUrl();

				if (ImagPath != null && !ImagPath.equals("")) {
					holder.img_doc.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(ImagPath,
							holder.img_doc, getOptionsdoctor());
				} else {
					holder.img_doc.setImageResource(R.drawable.defaultt);
				}

				if (item.getUnReadCount() <= 0) {
					holder.pao_question.setVisibility(View.GONE);
				} else {
					holder.pao_question.setVisibility(View.VISIBLE);
				}

				if (item.getMessageType() == 1) {// 文字
					holder.txt_content.setText(item.getContent());
				} else if (item.getMessageType() == 2) {// 图片
					holder.txt_content.setText("[图片]");
				} else if (item.getMessageType() == 3) {// 语音
					holder.txt_content.setText("[语音]");
				}
			}
		}

	}

	/**
	 * Holds the six row views that are looked up once per inflated row and kept in its tag.
	 */
	private class ViewHolder {
		TextView txt_content;
		TextView pao_question;
		TextView txt_time;
		TextView txt_name;
		TextView txt_marking;
		ImageView img_doc;
	}

}
