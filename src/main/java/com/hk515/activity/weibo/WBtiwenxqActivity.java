/*
 * Shows the message thread between the logged-in user and the person named in the starting intent,
 * and lets the user send a new question or delete a message. onCreate reads the intent and the
 * saved login. A background thread then fetches page 1 through getdata, and handlerOne builds the
 * adapter on the main thread. The header "load more" button fetches further pages through
 * runnableMore and handlerMore, which put older messages in front. Sending goes through Validate
 * and sentdata, whose result reaches handler_sent; on success handler_sent reloads page 1. A long
 * press on a message stores its id, position and sender in fields that the context-menu handler
 * later passes to deleteMsg, so the long press must come before the menu choice.
 */
package com.hk515.activity.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.common.AsyncImageLoader;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.util.Validator;
import com.hk515.entity.WBtwItem;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBtiwenxqActivity extends BaseActivity {

	private Button btnSent, btnBack;
	private EditText etContent;
	private QuestionAdapter adapter;
	private List<WBtwItem> list;
	private ListView list_tiwen;
	private Handler handlerOne, handlerMore;
	private LinearLayout moreView;
	private static final int CONTEXT_MENU_DEL = 0;
	private static final int CONTEXT_MENU_CANCEL = 1;
	private String ByAskUserID, ByAskUserName, ReplyContent;
	private String UserID;
	private int pageIndex = 1;		//问题下列表当前加载的页数
	private int UserType;			//当前用户类型
	private ProgressBar pg;			//“查看更多”按钮下的ProgressBar
	private Button bt;				//“查看更多”按钮
	private int isSend;				//区分本人或者对方发出的消息，1-本人发消息，0-对方发消息
	private String issuccess;		//用来后期获取发送问题是否失败原因
	private String RelationId;		//要删除的消息的Id
	private int sizefor;			//拿到数据实际参数，用来与6进行比较，确实是否显示“查看更多”
	private int mPosition;			//记录所删除项的位置


	/**
	 * 创建新Activity
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_tiwen_detail);

		initCotroll();

		showLoading("提示", "正在加载请稍候！");


		// arg1 is the number of items getdata returned, so 0 means nothing to show. sizefor
		// decides the header: a page of 6 shows the load-more button, while a page of 4 hides it
		// because no older page is expected.
		handlerOne = new Handler() {

			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				if (msg.arg1 == 0) {
					MessShow("没有提问列表数据");
					moreView.setVisibility(View.GONE);
				} else {
					if (sizefor<6) {
						moreView.setVisibility(View.GONE);
					}else {
						moreView.setVisibility(View.VISIBLE);
						// On older platform versions a header can only be added while the list has
						// no adapter, so the adapter is cleared first.
						list_tiwen.setAdapter(null);
						list_tiwen.addHeaderView(moreView);
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
					}
					// runnableOne replaced the list field with getdata's result, so the new
					// adapter wraps that list and shares it with the activity.
					adapter = new QuestionAdapter(WBtiwenxqActivity.this, list);

					list_tiwen.setAdapter(adapter);
					// Newest messages sit at the bottom, so the view scrolls to the last row.
					list_tiwen.setSelection(list_tiwen.getCount() - 1);			//ListView定位到最后一行

				}

			}

		};
		
		// The first page is fetched off the main thread; the loading dialog stays up until
		// handlerOne dismisses it.
		Thread t = new Thread(runnableOne);

		t.start();
		handlerMore = new Handler() {

			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				// arg1 is 0 when the requested older page came back empty, so the header is taken
				// out for good.
				if (msg.arg1 == 0) {
					MessShow("全部数据加载完毕");
					moreView.setVisibility(View.GONE);
					list_tiwen.removeHeaderView(moreView);
				} else {
					// A page shorter than 6 is taken as the oldest one, so the header is removed
					// even though its items are still added.
					if (sizefor<6) {
						moreView.setVisibility(View.GONE);
						list_tiwen.removeHeaderView(moreView);
					}	
					pg.setVisibility(View.GONE);
					bt.setVisibility(View.VISIBLE);
					// Older messages go in front of the current ones, and the shared list makes
					// notifyDataSetChanged show them.
					list.addAll(0, (List<WBtwItem>) msg.obj);
					adapter.notifyDataSetChanged();

				}

			}

		};

		initClickListener();

	}

	/**
	 * 实体键盘事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves the key unconsumed, so the default back handling still runs after
		// the list screen is started.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent(WBtiwenxqActivity.this,
					WBtiwenActivity.class);

			startActivity(intent);
		}
		return false;
		}

	
	/**
	 * ContextItem响应事件
	 */
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case CONTEXT_MENU_DEL:
			// RelationId is set only by a long press on a message, so it is null if no message was
			// long-pressed.
			if (RelationId!=null && !"".equals(RelationId)) {
				deleteMsg(RelationId,isSend);
			} else {
				MessShow("请重新操作");
			}
			break;
		}
		// Every item, including cancel, is reported as handled; only the delete item triggers a
		// request.
		return true;
	}
	
	/**
	 * 重写Context菜单方法
	 */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
    	// The header always shows the other party's name, whichever message was pressed.
    	menu.setHeaderTitle(ByAskUserName);
    	menu.add(0, CONTEXT_MENU_DEL, 1, "删除消息");
    	menu.add(0, CONTEXT_MENU_CANCEL, 2, "取消");
    }

	/**
	 * 初始化控件
	 */
	private void initCotroll() {
		btnSent = (Button) findViewById(R.id.btn_send);
		btnBack = (Button) findViewById(R.id.btnTopBack);
		etContent = (EditText) findViewById(R.id.et_input);
		list_tiwen = (ListView) findViewById(R.id.lv_chat);

		// The load-more row is inflated without a parent and becomes a list header only when
		// handlerOne receives a full page.
		moreView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.moredata, null);

		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);

		list = new ArrayList<WBtwItem>();

		Intent intent = getIntent();

		ByAskUserName = intent.getStringExtra("ByAskUserName");

		ByAskUserID = intent.getStringExtra("ByAskUserID");

		PropertiesManage ppm = new PropertiesManage();
		UserLogin userinfo = ppm.GetUser();

		UserID = userinfo.getId();

		// A missing name, a missing target id or no logged-in user id shows a message and finishes
		// the screen.
		if (ByAskUserName == null || "".equals(ByAskUserName)
				|| ByAskUserID == null || "".equals(ByAskUserID) || UserID == null) {
			MessShow("请重新操作");
			this.finish();
		}

		// UserType later picks which profile screen an avatar click opens; the handlers act only
		// on 2 and 3.
		UserType = Integer.valueOf(userinfo.getUserType());

		setText(R.id.topMenuTitle, ByAskUserName);

	}

	/**
	 * 验证数据可行性
	 * 
	 * @return 验证通过返回true
	 */
	private boolean Validate() {
		boolean result = true;

		String msgString = null;

		// When Validator.isLength returns true for the 1 and 301 bounds, the length message is
		// shown and Validate returns false.
		if (Validator.isLength(ReplyContent, 1, 301)) {
			msgString = "用户名输入的长度1-300个字符！";
		}

		if (msgString != null) {
			MessShow(msgString);
		}

		return msgString != null ? false : result;
	}

	/**
	 * 触发事件
	 */
	private void initClickListener() {
		btnSent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Trimming makes whitespace-only input count as empty.
				ReplyContent = etContent.getText().toString().trim();

				if (ReplyContent == null || ReplyContent.equals("")) {
					MessShow("提问消息不能为空！");
				} else {
					if (Validate()) {
						showLoading("提示", "正在发送请稍候！");

						// sentdata is called directly from this click handler rather than on a new
						// thread; its result still arrives through handler_sent.
						sentdata();

					}
				}
			}
		});

		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The button is swapped for the progress bar until handlerMore restores it.
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);

				showLoading("提示", "正在加载提问列表数据");

				Thread t = new Thread(runnableMore);

				t.start();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The list screen is started without finishing this one.
				Intent i = new Intent(WBtiwenxqActivity.this,
						WBtiwenActivity.class);

				startActivity(i);
			}
		});

	}

	Runnable runnableOne = new Runnable() {

		@Override
		public void run() {
			list.clear();
			// This local shadows the field, so the first page is always fetched; handler_sent
			// resets the field separately.
			int pageIndex = 1;
			list = getdata(pageIndex);
			Message m = handlerOne.obtainMessage();

			m.arg1 = list.size();

			m.sendToTarget();
		}
	};
	
	/**
	 * Fetches the next older page; handlerMore inserts it at index 0 on the main thread, because
	 * the list shows the oldest message at the top and the newest at the bottom. arg1 carries only
	 * the new page's size, so 0 means nothing older was returned.
	 */
	Runnable runnableMore = new Runnable() {

		@Override
		public void run() {
			// The counter is raised before the request, so the first press asks for page 2.
			pageIndex++;
			List<WBtwItem> loadMoreList = getdata(pageIndex);
			Message m = handlerMore.obtainMessage();
			m.obj = loadMoreList;

			m.arg1 = loadMoreList.size();

			m.sendToTarget();
		}
	};

	/**
	 * 私有类fill数据
	 */
	private class QuestionAdapter extends BaseAdapter {

		private Context context;
		/**
		 * The constructor replaces this empty list with the activity's list, so list changes plus
		 * notifyDataSetChanged reach the view.
		 */
		private List<WBtwItem> listset = new ArrayList<WBtwItem>();
		private AsyncImageLoader asyncImageLoader;

		public QuestionAdapter(Context context, List<WBtwItem> listset) {
			this.context = context;
			this.listset = listset;
			this.asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return listset.size();
		}

		@Override
		public Object getItem(int position) {
			return listset.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertview,
				ViewGroup parent) {

			ViewHolder holder;

			final WBtwItem tiwenItem = listset.get(position);

			LayoutInflater inflater = LayoutInflater.from(context);

			// 判断返回的数据是否为当前用户的数据

			if (tiwenItem.getAskUserID().equals(UserID)) {
				convertview = inflater.inflate(R.layout.wb_tiwen_detail_right,
						null);

				holder = new ViewHolder();

				holder.txtTiwenContent = (TextView) convertview
						.findViewById(R.id.wb_tiwen);

				holder.txtTime = (TextView) convertview
						.findViewById(R.id.wb_time);

				holder.imgUser = (ImageView) convertview
						.findViewById(R.id.avatar_chat_right);

				holder.imgTiwen = (ImageView) convertview
						.findViewById(R.id.img_tiwen);

			} else {
				convertview = inflater.inflate(R.layout.wb_tiwen_detail_left,
						null);

				holder = new ViewHolder();

				holder.txtTiwenContent = (TextView) convertview
						.findViewById(R.id.wb_tiwen);

				holder.txtTime = (TextView) convertview
						.findViewById(R.id.wb_time);

				holder.imgUser = (ImageView) convertview
						.findViewById(R.id.imgUserAvatar);

				holder.imgTiwen = (ImageView) convertview
						.findViewById(R.id.img_tiwen);
			}

			// Each message text is registered, so a long press on it opens the delete menu.
			registerForContextMenu((TextView)(convertview.findViewById(R.id.wb_tiwen)));
			
			convertview.setTag(holder);

			holder.imgUser.setFocusable(false);
			holder.txtTiwenContent.setFocusable(false);

			holder.txtTime.setText(tiwenItem.getCreateDate());

			holder.txtTiwenContent.setText(tiwenItem.getQuestionContent()
					+ "   ");

			String PicPath = tiwenItem.getAskPic();
			if (PicPath != null && !PicPath.equals("")) {

				String PicUrl = GetPucUrl(PicPath);

				// The URL is used as a tag so the load callback can find the matching avatar among
				// the visible rows; rows that have scrolled away no longer match.
				holder.imgUser.setTag(PicUrl);

				Drawable cachedImage = asyncImageLoader.loadDrawable(context,
						PicUrl, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								for (int k = 0; k < list_tiwen.getChildCount(); k++) {
									ImageView imageViewByTag = (ImageView) list_tiwen.getChildAt(k)
											.findViewWithTag(imageUrl);

									if (imageViewByTag != null) {
										imageViewByTag
												.setImageDrawable(imageDrawable);
									}
								}
							}
						});

				// A cached image is shown at once; otherwise a placeholder stays until the
				// callback sets the loaded drawable.
				if (cachedImage == null) {
					holder.imgUser.setImageResource(R.drawable.defaultt);
				} else {
					holder.imgUser.setImageDrawable(cachedImage);
				}

			}

			holder.imgUser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The profile screen depends on whose avatar it is and on user types. For
					// example, a type-3 user clicking anyone else always opens
					// WBgrysziliaoActivity, and types other than 2 and 3 open nothing.
					if (tiwenItem.getAskUserID().equals(UserID)) {
						switch (UserType) {
						case 2:
							Intent i = new Intent(WBtiwenxqActivity.this,
									WBgrysziliaoActivity.class);
							i.putExtra("DocUserID", UserID);
							startActivity(i);
							break;
						case 3:
							Intent j = new Intent(WBtiwenxqActivity.this,
									WBysgrziliaoAct.class);
							j.putExtra("UserID", UserID);
							startActivity(j);
							break;

						}
					} else {
						switch (UserType) {
						case 2:
							if (tiwenItem.getAskUserTypeID().equals("2")) {
								Intent i = new Intent(WBtiwenxqActivity.this,
										WBgrysziliaoActivity.class);
								i.putExtra("DocUserID", tiwenItem
										.getAskUserID());
								startActivity(i);
							} else if (tiwenItem.getAskUserTypeID().equals("3")) {
								Intent j = new Intent(WBtiwenxqActivity.this,
										WBysgrziliaoAct.class);
								j.putExtra("UserID", tiwenItem.getAskUserID());
								startActivity(j);
							}
							break;
						case 3:
							Intent k = new Intent(WBtiwenxqActivity.this,
									WBgrysziliaoActivity.class);
							k.putExtra("DocUserID", tiwenItem.getAskUserID());
							startActivity(k);
							break;
						}
					}
				}
			});
			
			holder.txtTiwenContent.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					// These fields carry the pressed message to onContextItemSelected and
					// deleteMsg.
					RelationId=tiwenItem.getQuestionRelationId();
					
					mPosition=position;
					
					if (tiwenItem.getAskUserID().equals(UserID)) {
						isSend=1;
					} else {
						isSend=0;
					}
					
					// Returning false leaves the long click unconsumed, so the context menu still
					// opens.
					return  false;
				}
			});
			
			return convertview;

		}

	}

	/**
	 * Clears the text and images a holder shows.
	 */
	public void resetViewHolder(ViewHolder holder) {
		holder.txtTiwenContent.setText(null);
		holder.txtTime.setText(null);
		holder.imgUser.setImageBitmap(null);
		holder.imgTiwen.setImageBitmap(null);
	}

	private class ViewHolder {
		TextView txtTiwenContent, txtTime;

		ImageView imgUser, imgTiwen;
	}

	/**
	 * 发送数据
	 */
	private void sentdata() {

		String data = "";
		String setResult = "";
		HKRestClient hrc = new HKRestClient();

		String reply = "";

		try {
			// URLEncoder turns spaces into "+", which are then rewritten as "%20": "a b" becomes
			// "a+b" and then "a%20b". A literal plus is already encoded as "%2B", so the rewrite
			// does not touch it.
			reply = URLEncoder.encode(ReplyContent, "UTF-8");

			reply = reply.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		ReplyContent = reply;

		// This default stays if the request or parsing fails before ReturnMessage is read, and
		// handler_sent shows it.
		issuccess = "网络连接失败";
		try {
			// The content is already encoded, while the user ids are put into the query as they
			// are.
			data = hrc.getString("QuestionService/askQuestion?" + "userID="
					+ UserID + "&docotorUserID=" + ByAskUserID
					+ "&questionContent=" + ReplyContent + "&tip=1");

			JSONObject jobj = new JSONObject(data);

			// The server message is kept in a field so handler_sent can show it when ReturnData
			// means failure.
			issuccess = jobj.getString("ReturnMessage");

			setResult = jobj.getString("ReturnData");

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLog.W("WBtiwenxqActivity", e);
		}

		// The result is posted even after an exception; setResult then stays "", which the handler
		// shows as a failure.
		Message msg = handler_sent.obtainMessage();

		Bundle bundle = new Bundle();

		bundle.putString("setResult", setResult);

		msg.setData(bundle);

		msg.sendToTarget();
	}

	/**
	 * 处理发送提问的结果
	 */
	private Handler handler_sent = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			Bundle bundle = msg.getData();
			String setResult = bundle.getString("setResult");

			// A ReturnData of "0", or the empty default left after an exception, counts as
			// failure.
			if (setResult.equals("0") || setResult.equals("")) {
				MessShow(issuccess);
			} else {
				etContent.setText("");

				//重新加载较新获取问题列表数据
				list.clear();
				// The header is removed before reloading so that handlerOne can add it again for a
				// full first page.
				list_tiwen.removeHeaderView(moreView);
				pageIndex=1;
				Thread t = new Thread(runnableOne);

				t.start();
			}
		}
	};

	/**
	 * 获取本人与ByAskUser（对方）的聊天纪录
	 * 
	 * @param index 页数
	 * @return 聊天纪录列表
	 */
	public List<WBtwItem> getdata(int index) {

		// This empty list is returned when the server reports failure, the array is empty, or an
		// exception occurs.
		List<WBtwItem> listReset = new ArrayList<WBtwItem>();

		HKRestClient hrc = new HKRestClient();

		try {
			String data = hrc
					.getString("QuestionService/GetQuestionOrReplyList?"
							+ "userId=" + UserID + "&byAskUserId="
							+ ByAskUserID + "&pageIndex=" + index);

			JSONObject jObject = new JSONObject(data);

			// Here IsSuccess is read as a boolean, while deleteMsg compares the same key as a
			// string.
			boolean isSuccess = jObject.getBoolean("IsSuccess");
			if (isSuccess) {

				JSONArray jarr = jObject.getJSONArray("ReturnData");

				int arrayLength = jarr.length();

				if (arrayLength > 0) {

					for (int i = 0; i < arrayLength; i++) {

						JSONObject jsonTemp = jarr.getJSONObject(i);

						WBtwItem twItem = new WBtwItem();

						twItem.setAskPic(jsonTemp.getString("AskPic"));
						twItem.setAskUserID(jsonTemp.getString("AskUserID"));
						twItem.setByAskHeadPic(jsonTemp
								.getString("ByAskHeadPic"));
						twItem.setByAskUserID(jsonTemp.getString("ByAskUserID"));
						twItem.setCreateDate(jsonTemp.getString("CreateDate"));
						twItem.setQuestionContent(jsonTemp
								.getString("QuestionContent"));
						twItem.setQuestionRelationId(jsonTemp
								.getString("QuestionRelationId"));
						twItem.setByaskUserTypeId(jsonTemp.getString("ByaskUserTypeId"));
						twItem.setAskUserTypeID(jsonTemp.getString("AskUserTypeID"));
						
						listReset.add(twItem);

					}

					// sizefor changes only for a non-empty page, so an empty page leaves the
					// previous page's size in place.
					sizefor=arrayLength;
					
					return listReset;

				} else {
					Toast.makeText(this, "没有提问列表", 2).show();
				}

			} else {
				Toast.makeText(getApplicationContext(), "网络连接失败",
						Toast.LENGTH_LONG).show();
				
			}

		} catch (Exception e) {
			// Any exception, such as a missing key, is caught here, and the items parsed before it
			// are still returned.
			e.printStackTrace();
		}
		
		

		return listReset;
	}
	
	private void deleteMsg(String id,int isSend) {
		HKRestClient hrcm = new HKRestClient();
		try {
			// isSend passes 1 for the user's own message and 0 for the other party's, as recorded
			// at the long press.
			String json = hrcm.getString("QuestionService/DeleteQusOrReply?" + "id=" + id + "&" + "isSend=" + isSend);
			JSONObject jsonobject = new JSONObject(json);
			String IsSuccess = jsonobject.getString("IsSuccess");
			
			if (IsSuccess.equals("true")) {
				
				// mPosition is the adapter position from the long press; removing from the shared
				// list and notifying updates the row.
				list.remove(mPosition);
				
				adapter.notifyDataSetChanged();
				
			} else {
				MessShow("删除消息失败！");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e1) {
			ErrorLog.W("WBtiwenxqActivity",e1);
		}

	}

}
