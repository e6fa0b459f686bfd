/*
 * Shows a private-message conversation between the logged-in user and one other user, and lets the
 * user send text, voice or cropped-photo messages. Worker threads call the REST service and pass
 * results as Messages to Handlers, which update the ListView and close the shared loading dialog
 * on the UI thread. getdata loads the newest page into list, and a "load more" header view calls
 * getdatamore to put older pages in front. sentdata posts one message and, once the send succeeds,
 * reloads page 1. A long press followed by the context menu deletes one message. pageIndex,
 * sizefor, list and pdDialog are shared by all of these steps.
 */
package com.hk515.activity.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.common.AsyncImageLoader;
import com.hk515.common.AsyncImageLoader.ImageCallback;
import com.hk515.common.CommonUtils;
import com.hk515.util.ControlManage;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.common.SelectPicPopupWindow;
import com.hk515.entity.CustomDialog;
import com.hk515.entity.CustomDialog2;
import com.hk515.entity.LetterItem;
import com.hk515.entity.ViewArea;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The fields below are written both from worker threads and from the Handlers and listeners that
 * run on the UI thread.
 */
public class WBsentsxActivity extends BaseActivity {
	private LetterAdapter adapter;
	private ListView list_sixin;
	/**
	 * Id of the logged-in user, read from PropertiesManage in onCreate and sent with every
	 * request.
	 */
	private String UserID;
	/**
	 * After onCreate this holds the id of the other person in the conversation, whichever side
	 * that person was on in the message that opened the screen.
	 */
	private String ReceiveUserID;
	private String ReceiveUserDetailID;
	private String SendName;
	private String ReceiveName;
	private String ReplyContent;
	/**
	 * Id of the message this conversation replies to; it is sent as "0" when the intent does not
	 * carry one.
	 */
	private String parentPrivateletterID;
	/**
	 * Base64 text of the last voice file or photo; sentdata fills it and sends it as
	 * UploadInfo.SourceStream.
	 */
	private String SourceStream;
	/**
	 * Type of the message being sent: "1" for text, "3" for voice, and any other value (the caller
	 * passes "2") for an image.
	 */
	private String ContentType;
	private String ByAskUserName;
	private byte[] mContent;
	private Button btnfind, btnsent, btnluyin;
	private EditText edit_text;
	private LetterItem sixin;
	private LinearLayout.LayoutParams parm, parm2;
	private ImageButton img_btn;
	/**
	 * Sent as IsPd in every send request; it stays 0 unless the intent carries a non-empty IsPd
	 * extra.
	 */
	private int IsPd = 0;

	private MediaPlayer mediaPlayer;
	/**
	 * Item ids for the context menu that onCreateContextMenu builds and onContextItemSelected
	 * reads.
	 */
	private static final int CONTEXT_MENU_DEL = 0;
	private static final int CONTEXT_MENU_CANCEL = 1;

	/**
	 * Reads the intent extras and works out which side is the other party. It then wires the input
	 * controls and starts two background jobs: the first-page load and the read-state update.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wb_sixin_last);
		this.setClickBackListener(R.id.btnTopBack);
		Intent intent = getIntent();

		parentPrivateletterID = intent.getStringExtra("privateLetterID");
		ReceiveName = intent.getStringExtra("ReceiveName");
		SendName = intent.getStringExtra("SendName");
		String SendUserID = intent.getStringExtra("SendUserID");
		ReceiveUserID = intent.getStringExtra("ReceiveUserID");
		ReceiveUserDetailID = intent.getStringExtra("SendUserDetailID");
		// Only a non-empty extra is parsed; any text that is not a whole number makes
		// Integer.parseInt throw.
		if (intent.getStringExtra("IsPd") != null
				&& !"".equals(intent.getStringExtra("IsPd"))) {
			IsPd = Integer.parseInt(intent.getStringExtra("IsPd"));
		}

		PropertiesManage pro = new PropertiesManage();
		UserLogin user = pro.GetUser();
		UserID = user.getId();
		System.out.println("----1");
		System.out.println("UserID = " + UserID);
		System.out.println("ReceiveUserID = " + ReceiveUserID);
		// If the current user received the message that opened the screen, the other party is its
		// sender. For example, UserID "7", ReceiveUserID "7" and SendUserID "9" make ReceiveUserID
		// "9". Otherwise the current user was the sender, so the title shows ReceiveName instead.
		if (UserID.equals(ReceiveUserID)) {
			ReceiveUserID = SendUserID;
		} else {
			SendName = ReceiveName;
		}
		this.setText(R.id.topMenuTitle, SendName);

		if (parentPrivateletterID == null) {
			parentPrivateletterID = "0";
		}
		list_sixin = (ListView) findViewById(R.id.lv_chat);
		btnfind = (Button) findViewById(R.id.btn_find);
		btnsent = (Button) findViewById(R.id.ib_send);
		btnluyin = (Button) findViewById(R.id.btn_luyin);
		edit_text = (EditText) this.findViewById(R.id.et_input);
		// The screen starts in text mode; the voice button appears only after the voice option in
		// the popup is chosen.
		btnluyin.setVisibility(View.GONE);

		// The header row that loads older pages. It is built here, but handler adds it to the list
		// only when the first page is full.
		moreView = (LinearLayout) getLayoutInflater().inflate(R.layout.moredata, null);// 加载更多布局
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);

		// The dialog stays open until handler dismisses it, or until dismissLoadingOnUi runs when
		// the load throws.
		this.showLoading("提示", "正在加载请稍候！");
		Thread thread2 = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getdata(pageIndex);
				} catch (JSONException e) {
					ErrorLog.W("YyghHospitalViewActivity", e);
					dismissLoadingOnUi();
				} catch (IOException e) {
					ErrorLog.W("YyghHospitalViewActivity", e);
					dismissLoadingOnUi();
				}
			}
		});
		thread2.start();

		// The long-click listener runs before the context menu opens. It stores the pressed row,
		// and returning false lets the menu appear.
		registerForContextMenu(list_sixin);
		list_sixin.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// addHeaderView(view) registers the header with null data, so a long press on the
				// "load more" row gets null here. Returning true consumes that press and no menu
				// opens.
				sixin = (LetterItem) list_sixin.getItemAtPosition(arg2);
				if (sixin == null) {
					return true;
				}
				RelationId = sixin.getPrivateLetterID();
				sendid = sixin.getSendUserID();
				// The position counts the header row when the header is shown; handler_deleteMsg
				// subtracts one in that case.
				mPosition = arg2;
				return false;
			}
		});

		// Press and hold to record. ACTION_DOWN shows the recording dialog, resets the second
		// counter and starts the recorder. ACTION_UP closes the dialog and stops recording, which
		// also sends the clip. Returning true keeps the ACTION_UP event coming to this listener.
		btnluyin.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showImgforyuyin();
					time_yy = 0;
					startRecording();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					b2.dismiss();
					stopRecording();
				}
				return true;
			}
		});

		btnfind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The arrow background changes while the popup is open; the popup's dismiss
				// listener puts the other arrow back.
				setBackgroundDrawable(R.id.btn_find, R.drawable.xia);
				showWindow(arg0);
			}
		});

		btnsent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				data();

				// Empty input is ignored without a message, and no loading dialog is shown.
				if (ReplyContent == null || ReplyContent.equals("")) {

				} else {
					showLoading("提示", "正在发送请稍候！");
					Thread thread2 = new Thread(new Runnable() {
						public void run() {
							sentdata("1");
						}
					});
					thread2.start();
				}
			}
		});

		// Marks the conversation as read in parallel with the first load; its result is not used.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				updateState();
			}
		});
		thread.start();

		// 更多的按钮的监听
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the progress bar in place of the button while runnableMore fetches the
				// next page on a worker thread.
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				showLoading("提示", "正在加载私信列表数据");
				new Thread(runnableMore).start();

			}
		});
		// Receives one older page from runnableMore. arg1 of 0 means there are no more rows, so
		// the header is removed. A page of fewer than 6 rows is treated as the last one. The
		// header is removed too, but the rows are still added. Rows are inserted at index 0 so
		// older messages sit above the ones already shown.
		handlerMore = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				if (msg.arg1 == 0) {
					MessShow("全部数据加载完毕");
					moreView.setVisibility(View.GONE);
					list_sixin.removeHeaderView(moreView);
				} else {
					if (sizefor < 6) {
						moreView.setVisibility(View.GONE);
						list_sixin.removeHeaderView(moreView);
					}
					pg.setVisibility(View.GONE);
					bt.setVisibility(View.VISIBLE);
					list.addAll(0, (List<LetterItem>) msg.obj);
					adapter.notifyDataSetChanged();
				}
			}
		};
	}

	/**
	 * Calls the read-state endpoint for messages from ReceiveUserID to UserID. The reply is only
	 * parsed, so an IsSuccess key missing from the reply ends in the JSONException log.
	 */
	private void updateState() {
		HKRestClient Client = new HKRestClient();
		try {
			String content = Client
					.getString("PrivateLetterService/UpdatePrivateLetterState?userId="
							+ UserID + "&sendId=" + ReceiveUserID);
			if (content != null) {
				JSONObject jsonObject = new JSONObject(content);
				jsonObject.getString("IsSuccess");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLog.W("WBtiwenxqActivity", e);
		}
	}

	/**
	 * Worker threads cannot touch the dialog, so the dismiss is posted to the UI thread.
	 */
	private void dismissLoadingOnUi() {
		runOnUiThread(new Runnable() {
			public void run() {
				pdDialog.dismiss();
			}
		});
	}

	/**
	 * Copies the text box into ReplyContent, which sentdata sends as SendContent for text
	 * messages.
	 */
	public void data() {
		ControlManage manage = new ControlManage(this);

		ReplyContent = manage.getControlValue(R.id.et_input);
	}

	/**
	 * Builds a phonePrivateLetter JSON request for the given type, posts it, and reports through
	 * handler_sent. Every outcome, including thrown errors, ends in exactly one message to
	 * handler_sent.
	 */
	public void sentdata(String contentType) {
		this.ContentType = contentType;
		HKRestClient client = new HKRestClient();
		JSONStringer requestJson = null;
		Message msg = handler_sent.obtainMessage();
		try {
			if (ContentType.equals("1") && ContentType != null) {
				// 文本
				requestJson = new JSONStringer().object().key("phonePrivateLetter")
						.object().key("UserID").value(UserID)
						.key("ReceiveUserID").value(ReceiveUserID)
						.key("ReceiveUserDetailID").value(ReceiveUserDetailID)
						.key("SendContent").value(ReplyContent)
						.key("ParentPrivateletterID")
						.value(parentPrivateletterID).key("ContentType")
						.value(ContentType).key("IsPd").value(IsPd).endObject()
						.endObject();

			} else if (ContentType.equals("3") && ContentType != null) {
				// 语音
				if (audioRecFile != null) {
					FileInputStream inputFile = new FileInputStream(
							audioRecFile);
					// The buffer is sized to the whole recorded file, and one read call fills it
					// before it is Base64-encoded.
					byte[] buffer = new byte[(int) audioRecFile.length()];
					inputFile.read(buffer);
					inputFile.close();
					SourceStream = Base64.encodeToString(buffer, Base64.DEFAULT);
				}
				// Voice uploads carry ActionType "5", FileType "2", extension ".mp3" and LenTime.
				// LenTime is the second counter that updateThread advanced while the button was
				// held.
				requestJson = new JSONStringer().object().key("phonePrivateLetter")
						.object().key("UserID").value(UserID)
						.key("ReceiveUserID").value(ReceiveUserID)
						.key("ReceiveUserDetailID").value(ReceiveUserDetailID)
						.key("IsPd").value(IsPd).key("SendContent").value("")
						.key("ParentPrivateletterID")
						.value(parentPrivateletterID).key("ContentType")
						.value(ContentType).key("UploadInfo").object()
						.key("ActionType").value("5").key("FileType")
						.value("2").key("SourceStream").value(SourceStream)
						.key("ExtendName").value(".mp3").key("LenTime")
						.value(time_yy).endObject().endObject().endObject();

			} else {
				System.out.println("---1");
				System.out.println("ContentType = " + ContentType);
				// 图片
				if (photo != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
					SourceStream = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
				}
				requestJson = new JSONStringer().object().key("phonePrivateLetter")
						.object().key("UserID").value(UserID)
						.key("ReceiveUserID").value(ReceiveUserID)
						.key("ReceiveUserDetailID").value(ReceiveUserDetailID)
						.key("IsPd").value(IsPd).key("SendContent").value("")
						.key("ParentPrivateletterID")
						.value(parentPrivateletterID).key("ContentType")
						.value(ContentType).key("UploadInfo").object()
						.key("ActionType").value("4").key("FileType")
						.value("1").key("SourceStream").value(SourceStream)
						.key("ExtendName").value(".jpg").endObject()
						.endObject().endObject();
			}

			JSONObject response = jsonHelper.postLoading(
					this.getResource(R.string.SENT_SIXIN), requestJson.toString());
			// "0" stands for failure. It is replaced only when a response arrived and its
			// ReturnData is not null.
			String returnData = "0";
			System.out.println("-----------------");
			System.out.println("*--vehicle = " + requestJson.toString());
			Log.i("vehicle",requestJson.toString());
			System.out.println("*--res = " + response);
			System.out.println("-----------------2");
			if (response != null) {
				if (response.getString("ReturnData") != null) {
					returnData = response.getString("ReturnData");
				}
			}
			Bundle data = new Bundle();
			data.putString("ReturnData", returnData);
			// With no response, the text shown to the user is the fixed network-failure message.
			data.putString("ReturnMessage", response != null ? response.getString("ReturnMessage") : "网络连接失败");
			msg.setData(data);

			msg.sendToTarget();

		} catch (JSONException e) {

			e.printStackTrace();
			sendFailed(msg);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			sendFailed(msg);
		} catch (IOException e) {

			e.printStackTrace();
			sendFailed(msg);
		}
	}

	/**
	 * Sends the same Bundle shape as a failed response, so handler_sent shows the failure text and
	 * closes the dialog.
	 */
	private void sendFailed(Message msg) {
		Bundle data = new Bundle();
		data.putString("ReturnData", "0");
		data.putString("ReturnMessage", "网络连接失败");
		msg.setData(data);
		msg.sendToTarget();
	}

	/**
	 * ReturnData "1" means the send succeeded. The input is cleared, paging returns to page 1, and
	 * the adapter, rows and header are dropped before page 1 is reloaded. The loading dialog stays
	 * open until handler closes it after the reload. Any other value closes the dialog and shows
	 * ReturnMessage.
	 */
	private Handler handler_sent = new Handler() {

		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			Log.i("msg*-*-", data.getString("ReturnData"));
			System.out.println("*-**-" + data.getString("ReturnData"));
			if (data.getString("ReturnData").equals("1")
					&& data.getString("ReturnData") != null) {
				edit_text.setText("");
				pageIndex = 1;
				adapter = null;
				list.clear();
				list_sixin.removeHeaderView(moreView);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							getdata(pageIndex);
						} catch (JSONException e) {
							ErrorLog.W("YyghHospitalViewActivity", e);
							dismissLoadingOnUi();
						} catch (IOException e) {
							ErrorLog.W("YyghHospitalViewActivity", e);
							dismissLoadingOnUi();
						}
					}
				});
				thread.start();
			} else {
				pdDialog.dismiss();
				MessShow(data.getString("ReturnMessage"));
			}
		}
	};

	/**
	 * Row count of the most recently fetched page. A value of 6 or more means the "load more"
	 * header is in the list, which changes how list positions map to rows.
	 */
	private int sizefor;
	/**
	 * One-based page number; runnableMore raises it before each older-page request, and a
	 * successful send resets it to 1.
	 */
	private int pageIndex = 1;
	/**
	 * The rows shown by the adapter, oldest first. getdata replaces the whole list object, and
	 * handlerMore puts older rows at the front.
	 */
	private ArrayList<LetterItem> list = new ArrayList<LetterItem>();
	private ArrayList<LetterItem> listmore = new ArrayList<LetterItem>();

	/**
	 * Fetches one page for the pair UserID and ReceiveUserID on the calling worker thread. On
	 * success, Gson turns ReturnData into LetterItem rows, and handler gets the row count in arg1.
	 * Network and parse errors are thrown to the caller, which logs them and closes the dialog.
	 */
	public void getdata(int pageIndex) throws IOException, JSONException {
		HKRestClient Client = new HKRestClient();
		String content = Client
				.getString("PrivateLetterService/getNewPrivateLetterDetail?userId="
						+ UserID
						+ "&sendUserId="
						+ ReceiveUserID
						+ "&pageIndex="
						+ pageIndex);
		JSONObject jsonObject = new JSONObject(content);
		boolean b = jsonObject.getBoolean("IsSuccess");
		String error = jsonObject.getString("ReturnMessage");
		if (b == true) {
			JSONArray jsonArray = jsonObject.getJSONArray("ReturnData");
			if (jsonArray.length() > 0) {
				String backData = jsonArray.toString();
				Type type = new TypeToken<ArrayList<LetterItem>>() {
				}.getType();
				Gson gson = new Gson();
				list = gson.fromJson(backData, type);
			}
			// Set before the message is sent, so handler sees the size of this page when it
			// decides about the header.
			sizefor = jsonArray.length();
			Message msg = handler.obtainMessage();
			msg.arg1 = list.size();
			msg.sendToTarget();
		} else {
			// getdata runs on a worker thread; the toast must be shown on the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					pdDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG)
					.show();
				}
			});
		}
	}

	/**
	 * Same request as getdata, but the rows are returned instead of stored in list. Any exception
	 * is caught and an empty list is returned, which handlerMore reports as "all data loaded".
	 */
	public ArrayList<LetterItem> getdatamore(int pageIndex) {
		listmore = new ArrayList<LetterItem>();
		try {
			HKRestClient Client = new HKRestClient();

			String content = Client
					.getString("PrivateLetterService/getNewPrivateLetterDetail?userId="
							+ UserID
							+ "&sendUserId="
							+ ReceiveUserID
							+ "&pageIndex=" + pageIndex);
			JSONObject jsonObject = new JSONObject(content);
			boolean b = jsonObject.getBoolean("IsSuccess");
			String error = jsonObject.getString("ReturnMessage");
			if (b == true) {
				JSONArray jsonArray = jsonObject.getJSONArray("ReturnData");
				if (jsonArray.length() > 0) {
					String backData = jsonArray.toString();
					Type type = new TypeToken<ArrayList<LetterItem>>() {
					}.getType();
					Gson gson = new Gson();
					listmore = gson.fromJson(backData, type);
				}
				sizefor = jsonArray.length();
			} else {
				Toast.makeText(getApplicationContext(), "网络连接失败",
						Toast.LENGTH_LONG).show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listmore;

	}

	/**
	 * Builds the adapter for the first page on the UI thread. It always closes the loading dialog,
	 * whether or not rows arrived.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.arg1 == 0) {
				MessShow("没有私信列表数据");
				moreView.setVisibility(View.GONE);

			} else {

				if (sizefor < 6) {
					moreView.setVisibility(View.GONE);

				} else {
					// A full page means older pages may exist. The adapter is cleared first so
					// that the header is added while the list has no adapter.
					moreView.setVisibility(View.VISIBLE);
					list_sixin.setAdapter(null);
					list_sixin.addHeaderView(moreView);
					bt.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
				}
				adapter = new LetterAdapter(WBsentsxActivity.this, list);
				list_sixin.setAdapter(adapter);
				// Scrolls to the last row, so the newest message is on screen.
				list_sixin.setSelection(list_sixin.getCount() - 1);

			}
			pdDialog.dismiss();
		}

	};

	/**
	 * Runs on a worker thread. pageIndex goes up before the request, so the first "load more" asks
	 * for page 2.
	 */
	Runnable runnableMore = new Runnable() {

		@Override
		public void run() {
			/** 在这里写耗时的操作 */
			pageIndex = pageIndex + 1;
			List<LetterItem> item = getdatamore(pageIndex);
			Message msg = handlerMore.obtainMessage();
			msg.obj = item;
			msg.arg1 = item.size();
			msg.sendToTarget();
		}

	};

	/**
	 * Wraps the list object passed in without copying it. addAll and remove on that same list show
	 * up after notifyDataSetChanged, and handler builds a new adapter when getdata replaces the
	 * list.
	 */
	private class LetterAdapter extends BaseAdapter {
		private ArrayList<LetterItem> listset = new ArrayList<LetterItem>();
		private Context context;
		private AsyncImageLoader asyncImageLoader;

		public LetterAdapter(Context context, ArrayList<LetterItem> list) {

			this.context = context;
			this.listset = list;
			asyncImageLoader = new AsyncImageLoader();

		}

		public int getCount() {
			return this.listset.size();
		}

		public Object getItem(int position) {
			return listset.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row every time. It uses the right-hand layout when the current user sent
		 * the message and the left-hand layout otherwise. Both layouts use the same ids for the
		 * time, image, voice button, clickable area and extra image view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;

			final LetterItem letterItem = listset.get(position);
			LayoutInflater inflater = LayoutInflater.from(WBsentsxActivity.this);
			if (letterItem.getSendUserID().equals(UserID)) {
				view = inflater.inflate(R.layout.wb_sent_right, null);
				holder = new ViewHolder();
				holder.txtPrivateLetterContent = (TextView) view
						.findViewById(R.id.message_chat_right);
				holder.txtTime = (TextView) view.findViewById(R.id.wb_time);
				holder.pic_tou = (ImageView) view
						.findViewById(R.id.avatar_chat_right);
				holder.pic_sixin = (ImageView) view
						.findViewById(R.id.img_sixin);
				holder.btn_yuyin = (Button) view.findViewById(R.id.list_yuyin);
				holder.view = view.findViewById(R.id.rela_sixin);
				holder.pic_bigyl = (ImageView) view
						.findViewById(R.id.img_bigyl);
				view.setTag(holder);

			} else {
				view = inflater.inflate(R.layout.wb_sent_left, null);
				holder = new ViewHolder();
				holder.txtPrivateLetterContent = (TextView) view
						.findViewById(R.id.wb_xinxi);
				holder.txtTime = (TextView) view.findViewById(R.id.wb_time);
				holder.pic_tou = (ImageView) view
						.findViewById(R.id.imgUserAvatar);
				holder.pic_sixin = (ImageView) view
						.findViewById(R.id.img_sixin);
				holder.btn_yuyin = (Button) view.findViewById(R.id.list_yuyin);
				holder.view = view.findViewById(R.id.rela_sixin);
				holder.pic_bigyl = (ImageView) view
						.findViewById(R.id.img_bigyl);
				view.setTag(holder);
			}
			holder.txtTime.setText(letterItem.getCreateDate());

			// 文字
			if (letterItem.getContentType() != null
					&& letterItem.getContentType().equals("1")) {
				holder.btn_yuyin.setVisibility(View.GONE);
				holder.pic_bigyl.setVisibility(View.GONE);
				holder.txtPrivateLetterContent.setText(letterItem
						.getPrivateLetterContent() + "   ");

			} else if (letterItem.getContentType() != null
					&& letterItem.getContentType().equals("2")) {
				holder.btn_yuyin.setVisibility(View.GONE);
				holder.pic_bigyl.setVisibility(View.GONE);

				// 图片
				final String PicPath_sixin = letterItem
						.getPrivateLetterContent();

				if (PicPath_sixin != null) {
					Bitmap returnBitMap = setpic(PicPath_sixin);
					holder.pic_sixin.setImageBitmap(returnBitMap);
					holder.pic_sixin.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Bitmap bitmaobig = setpic(letterItem.getBigPic());
							showImg(bitmaobig);
						}
					});

				}

			} else if (letterItem.getContentType() != null
					&& letterItem.getContentType().equals("3")) {

				String time = letterItem.getLenTime();
				int timeyy = Integer.parseInt(time);
				if (timeyy > 20) {
					holder.btn_yuyin.setWidth(300);
				} else {
					holder.btn_yuyin.setWidth(timeyy * 15);
				}

				// INVISIBLE still takes up layout space, so the width set above decides the size
				// of the bubble.
				holder.btn_yuyin.setVisibility(View.INVISIBLE);
				// 语音时长
				holder.txtPrivateLetterContent.setText(time + "\"");

				// Taps on the bubble area start or stop playback of this clip.
				holder.view.setFocusable(false);

				final ViewHolder holder1 = holder;
				// Swaps in the side-specific animation and toggles it. It then downloads the clip
				// on a worker thread and plays it on the UI thread. animationDrawable is one field
				// shared by all rows, so only one clip's animation is tracked at a time.
				holder.view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						holder1.pic_bigyl.setVisibility(View.GONE);
						if (letterItem.getSendUserID().equals(UserID)) {
							holder1.pic_sixin
									.setImageResource(R.drawable.updateylright);
						} else {
							holder1.pic_sixin
									.setImageResource(R.drawable.updateyiliang);
						}
						if (animationDrawable == null) {
							animationDrawable = (AnimationDrawable) holder1.pic_sixin
									.getDrawable();
						}

						// Posted so the toggle runs after the view has the new drawable. A running
						// animation is stopped and forgotten; otherwise it starts.
						holder1.pic_sixin.post(new Runnable() {
							@Override
							public void run() {
								if (animationDrawable.isRunning()) {
									animationDrawable.stop();
									animationDrawable = null;
								} else {
									animationDrawable.start();
								}
							}
						});

						new Thread(new Runnable() {
							public void run() {
								final String filename = downloadFile(letterItem
										.getPrivateLetterContent());
								runOnUiThread(new Runnable() {
									public void run() {

						if (filename != null) {
							if (mediaPlayer == null) {
								mediaPlayer = new MediaPlayer();
								try {
									mediaPlayer.setDataSource(filename);
									mediaPlayer.prepare();
									mediaPlayer.start();
									mediaPlayer
											.setOnCompletionListener(new OnCompletionListener() {
												@Override
												public void onCompletion(
														MediaPlayer arg0) {
													animationDrawable.stop();
													animationDrawable = null;
													mediaPlayer.release();
													mediaPlayer = null;
												}
											});
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
									mediaPlayer.release();
									mediaPlayer = null;
								} catch (IllegalStateException e) {
									e.printStackTrace();
									mediaPlayer.release();
									mediaPlayer = null;
								} catch (IOException e) {
									e.printStackTrace();
									mediaPlayer.release();
									mediaPlayer = null;
								}
							} else {
								if (mediaPlayer.isPlaying()) {
									mediaPlayer.release();
									mediaPlayer = null;
								}
							}
						} else {
							MessShow("获取失败,请检测你的网络。");
						}
									}
								});
							}
						}).start();

					}
				});

			}

			// 异步加载图片
			final String PicPath = GetPucUrl(letterItem.getUserHeadPic());
			holder.pic_tou.setTag(PicPath);
			// The avatar view is tagged with its URL. The async callback then finds the views by
			// that tag on each visible row, and drops the image if no view carries that URL
			// anymore.
			if (PicPath != null && !PicPath.equals("")) {
				Drawable cacheImage = asyncImageLoader.loadDrawable(context,
						PicPath, new ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								for (int k = 0; k < list_sixin.getChildCount(); k++) {
									ImageView imageViewByTag = (ImageView) list_sixin.getChildAt(k)
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null) {
										imageViewByTag.setImageDrawable(imageDrawable);
									}
								}
							}
						});

				// loadDrawable returns a cached drawable at once when it has one; otherwise the
				// default picture shows until the callback above replaces it.
				if (cacheImage == null) {
					holder.pic_tou.setImageResource(R.drawable.defaultt);
				} else {
					holder.pic_tou.setImageDrawable(cacheImage);
				}
			}

			return view;
		}

	}

	/**
	 * Clears the text and images of a holder.
	 */
	protected void resetViewHolder(ViewHolder v) {
		ViewHolder vh = v;
		vh.txtPrivateLetterContent.setText(null);
		vh.txtTime.setText(null);
		vh.pic_tou.setImageBitmap(null);
		vh.pic_sixin.setImageBitmap(null);

	}

	/**
	 * Opens a dialog that shows the bitmap in a new ViewArea added to the dialog's ll_viewArea;
	 * the close image dismisses it. Each call replaces the ll_viewArea and viewArea fields.
	 */
	private void showImg(Bitmap bitmap) {
		final CustomDialog.Builder b = new CustomDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.image_dialog,
				null);
		ImageView img_x = (ImageView) view.findViewById(R.id.close_btn);
		ll_viewArea = (LinearLayout) view.findViewById(R.id.ll_viewArea);

		parm = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		parm.gravity = Gravity.CENTER;
		viewArea = new ViewArea(this, bitmap);
		ll_viewArea.addView(viewArea, parm);
		b.setView(view);
		b.show();
		img_x.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				b.dismiss();
			}
		});
	}

	/**
	 * Resolves the path with GetPucUrl, downloads it and decodes a bitmap. It returns null for a
	 * null or empty path, a null URL, or any URL or IO error. It blocks, so it belongs on a worker
	 * thread.
	 */
	private Bitmap setpic2(String PicPath) {

		URL newurl;
		Bitmap mBitmap = null;
		if (PicPath != null && !PicPath.equals("")) {
			String picurl = GetPucUrl(PicPath);
			if (picurl != null) {
				try {

					newurl = new URL(picurl);

					HttpURLConnection con = (HttpURLConnection) newurl
							.openConnection();
					con.setDoInput(true);
					con.connect();
					InputStream is = con.getInputStream();

					mBitmap = BitmapFactory.decodeStream(is);
					is.close();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return mBitmap;
	}

	private File setyuyin(String PicPath) {

		URL newurl;
		File mFile = null;
		if (PicPath != null && !PicPath.equals("")) {
			String picurl = GetPucUrl(PicPath);
			if (picurl != null) {
				try {

					newurl = new URL(picurl);

					HttpURLConnection con = (HttpURLConnection) newurl
							.openConnection();
					con.setDoInput(true);
					con.connect();
					InputStream is = con.getInputStream();

					is.close();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return mFile;
	}

	/**
	 * Same download-and-decode steps as setpic2: null for empty input or on error.
	 */
	private Bitmap setbigpic(String PicPath) {

		URL newurl;
		Bitmap mBitmap = null;
		if (PicPath != null && !PicPath.equals("")) {
			String picurl = GetPucUrl(PicPath);
			if (picurl != null) {
				try {

					newurl = new URL(picurl);

					HttpURLConnection con = (HttpURLConnection) newurl
							.openConnection();
					con.setDoInput(true);
					con.connect();
					InputStream is = con.getInputStream();

					mBitmap = BitmapFactory.decodeStream(is);
					is.close();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return mBitmap;
	}

	/**
	 * Adapter position of the long-pressed row, header row included when the header is shown.
	 */
	private int mPosition;
	private PopupWindow popupWindow;
	private View view;
	private Button btn_one, btn_pic, btn_yy;

	/**
	 * Builds the input-mode popup once and reuses it on later calls. Its three buttons switch to
	 * text mode, open the picture picker, or switch to voice mode. Focusable and
	 * outside-touchable, together with a background drawable, let a tap outside close it.
	 */
	private void showWindow(View parent) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.wb_sent_button, null);

			popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, 80);

			btn_one = (Button) view.findViewById(R.id.btn_one);
			btn_pic = (Button) view.findViewById(R.id.btn_two);
			btn_yy = (Button) view.findViewById(R.id.btn_threw);

			btn_one.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Text mode hides the record button and shows the text box; voice mode below
					// does the reverse.
					btnluyin.setVisibility(View.INVISIBLE);
					edit_text.setVisibility(View.VISIBLE);
					popupWindow.dismiss();

				}
			});

			btn_pic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the camera/gallery chooser over the root layout. Its button taps go to
					// itemsOnClick, which closes it before acting.
					menuWindow = new SelectPicPopupWindow(WBsentsxActivity.this,
							itemsOnClick);

					menuWindow.showAtLocation(
							(View) WBsentsxActivity.this.findViewById(R.id.wb_sixin_last),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});

			btn_yy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					btnluyin.setVisibility(View.VISIBLE);
					edit_text.setVisibility(View.INVISIBLE);
					popupWindow.dismiss();
				}
			});
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		popupWindow.showAsDropDown(parent, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				setBackgroundDrawable(R.id.btn_find, R.drawable.shang);
			}
		});
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		// The take-photo button starts the camera; the pick-photo button opens the gallery. Either
		// route then leads through onActivityResult to the crop step.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				doPickPhotoAction2();
				break;
			case R.id.btn_pick_photo:

				doPickPhotoAction();
				break;
			default:
				break;
			}

		}

	};
	private SelectPicPopupWindow menuWindow;
	/**
	 * Request codes that onActivityResult uses to tell which step finished: capture, gallery pick
	 * or crop.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/** 使用照相机拍照获取图片 */
	File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());

	/**
	 * The last cropped bitmap from the crop result. sentdata encodes it for type "2" sends.
	 */
	private Bitmap photo;

	/**
	 * Asks for one image from the external media store.
	 */
	private void doPickPhotoAction() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * The camera writes full-size output to tempFile. Its name is fixed when the activity is
	 * created, so every photo taken on this screen uses the same file.
	 */
	private void doPickPhotoAction2() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 输出文件
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));

		startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
	}

	/**
	 * Capture and pick both lead to a 300×300 crop, and the crop result is sent as an image
	 * message. The camera step checks RESULT_OK. The gallery and crop steps check for returned
	 * data instead, since a cancelled pick usually returns none.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理返回结果
		switch (requestCode) {
		// 拍照
		case PHOTO_REQUEST_TAKEPHOTO:
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(tempFile), 300);
			}
			break;
		// 相册
		case PHOTO_REQUEST_GALLERY:
			if (data != null && data.getData() != null) {
				url_pic = data.getData();
				startPhotoZoom(data.getData(), 300);
			}
			break;
		// 结果
		case PHOTO_REQUEST_CUT:
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 * @param size
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// return-data asks the crop activity to put the bitmap itself in the result extras under
		// "data", which setPicToView reads. The 1:1 aspect and equal output sizes give a square
		// image.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// aspectX aspectY 裁剪框的宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Takes the cropped bitmap from the "data" extra and sends it as type "2" on a worker thread.
	 * Without extras nothing is sent and no dialog is shown.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		url_pic = picdata.getData();
		if (extras != null) {
			photo = extras.getParcelable("data");
			    System.out.println("---1");
			    System.out.println("photo = " +photo);
			    System.out.println("---21");
			showLoading("提示", "正在发送请稍候！");
			Thread thread = new Thread(new Runnable() {
				public void run() {
					System.out.println("---1");
					System.out.println("thread= start");
					System.out.println("---21");
					sentdata("2");
				}
			});
			thread.start();

		}
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks into memory. It closes both streams and
	 * returns the bytes.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * Decodes the whole array, with options when given; null bytes give null.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * The quoted 'IMG' is a literal. The pattern gives IMG_ followed by the date and the time down
	 * to seconds, and ".jpg" is added after.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Adds "delete message" and "cancel" items; only the delete item is handled in
	 * onContextItemSelected.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		menu.add(Menu.NONE, CONTEXT_MENU_DEL, 1, "删除消息");
		menu.add(Menu.NONE, CONTEXT_MENU_CANCEL, 2, "取消");
	}

	/**
	 * Id of the long-pressed message, stored by the long-click listener and sent to the delete
	 * endpoint.
	 */
	private String RelationId;
	private LinearLayout ll_viewArea;
	private ViewArea viewArea;
	private Uri url_pic;
	/**
	 * Sender id of the long-pressed message; deleteMsg compares it with UserID.
	 */
	private String sendid;

	/**
	 * The id is copied into a final local before the thread starts, so a later long press cannot
	 * change which message this request deletes. Cancel and any other item do nothing, and true is
	 * returned for every item.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case CONTEXT_MENU_DEL:
			if (RelationId == null || "".equals(RelationId)) {
				MessShow("请重新操作");
			} else {
				showLoading("提示", "正在删除请稍候！");
				final String relationId = RelationId;
				new Thread(new Runnable() {
					public void run() {
						deleteMsg(relationId);
					}
				}).start();
			}

			break;
		}
		return true;
	}

	/**
	 * isSend is 1 when the current user wrote the message and 0 otherwise. If the request or parse
	 * fails, returnData stays "", and the handler reports that as a failed delete.
	 */
	private void deleteMsg(String privateLetterID) {
		HKRestClient Client = new HKRestClient();
		JSONObject jsonObject = null;
		String returnData = "";
		int issend = 0;
		if (sendid.equals(UserID)) {
			issend = 1;
		}
		try {
			String content = Client
					.getString("PrivateLetterService/deleteSinglePrivateOrReply?privateLetterID="
							+ privateLetterID + "&isSend=" + issend);
			System.out.println("---1");
			System.out
					.println("PrivateLetterService/deleteSinglePrivateOrReply?privateLetterID="
							+ privateLetterID + "&isSend=" + issend);
			jsonObject = new JSONObject(content);
			returnData = jsonObject.getString("IsSuccess");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLog.W("WBtiwenxqActivity", e);
		}
		Message msg = handler_deleteMsg.obtainMessage();
		Bundle data = new Bundle();
		data.putString("ReturnMessage", returnData);
		msg.setData(data);
		msg.sendToTarget();

	}

	/**
	 * Only the text "true" counts as success. With the header shown (sizefor of 6 or more),
	 * positions are shifted by one. For example, position 3 removes list index 2.
	 */
	private Handler handler_deleteMsg = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			pdDialog.dismiss();
			if (data.getString("ReturnMessage").equals("true")) {
				if (sizefor >= 6) {
					list.remove(mPosition - 1);
				} else {
					list.remove(mPosition);
				}
				adapter.notifyDataSetChanged();
			} else {
				MessShow("删除消息失败！");
			}
		}

	};
	private LinearLayout moreView;
	private ProgressBar pg;
	private Button bt;
	private Handler handlerMore;
	private CustomDialog2.Builder b2;
	private File audioRecFile;
	/**
	 * Folder on external storage for recordings and downloaded clips. The recorder makes only this
	 * last folder level if it is missing.
	 */
	private final static String FOLDER_PATH = Environment
			.getExternalStorageDirectory() + "/ytRec/";

	private MediaRecorder mediaRecorder;
	AnimationDrawable animationDrawable;
	/**
	 * Seconds counted while the record button is held; sent as LenTime.
	 */
	private int time_yy = 0;
	private static final int INT_YUYIN_START = 0;
	private static final int INT_YUYIN_STOP = 1;

	Handler handlertime = new Handler();
	/**
	 * Adds one each time it runs and posts itself again 1000 ms later, until stopRecording removes
	 * it. The first run comes at once, so holding for 3.5 seconds leaves time_yy at 4.
	 */
	Runnable updateThread = new Runnable() {

		@Override
		public void run() {

			time_yy++;
			handlertime.postDelayed(updateThread, 1000);
		}
	};

	/**
	 * Shows the recording dialog with an animated image. The animation starts in a post so it runs
	 * once the image holds its drawable.
	 */
	private void showImgforyuyin() {
		b2 = new CustomDialog2.Builder(this);
		View view = super.getLayoutInflater().inflate(
				R.layout.image_yydialog,
				(ViewGroup) findViewById(R.id.content));
		final ImageView iv = (ImageView) view.findViewById(R.id.SplashImageView);
		iv.setImageResource(R.drawable.updatenew);

		iv.post(new Runnable() {

			@Override
			public void run() {
				AnimationDrawable animationDrawable = (AnimationDrawable) iv
						.getDrawable();
				animationDrawable.start();
			}
		});

		b2.setView(view);
		b2.show();

	}

	/**
	 * Starts the second counter, then records from the microphone as AAC in the default container,
	 * into a new Record_*.mp3 temp file. If the SD card is missing or read-only, only a toast is
	 * shown and no recorder is created.
	 */
	private void startRecording() {
		handlertime.post(updateThread);
		if (CommonUtils.isSDCardAvailable()
				&& !CommonUtils.isSDCardReadOnly()) {
			File audioRecPath = new File(FOLDER_PATH);
			if (!audioRecPath.exists()) {
				audioRecPath.mkdir();
			}
			if (audioRecPath != null && CommonUtils.isSDCardStorageAvailable()) {
				try {

					audioRecFile = File.createTempFile("Record_", ".mp3",
							audioRecPath);
					mediaRecorder = new MediaRecorder();
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mediaRecorder
							.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
					mediaRecorder
							.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					mediaRecorder.setOutputFile(audioRecFile.getAbsolutePath());
					mediaRecorder.prepare();
					mediaRecorder.start();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(this, "sd卡无效", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stops the counter and the recorder. A stop that throws, which MediaRecorder does when no
	 * valid audio was captured (for example after a very short press), releases the recorder and
	 * sends nothing. Otherwise the file is sent as type "3".
	 */
	private void stopRecording() {
		handlertime.removeCallbacks(updateThread);
		if (audioRecFile != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				mediaRecorder.release();
				return;
			}
			mediaRecorder.release();
			showLoading("提示", "正在发送请稍候！");
			Thread thread = new Thread(new Runnable() {
				public void run() {
					sentdata("3");
				}
			});
			thread.start();

		}

	}

	/**
	 * Saves the clip under FOLDER_PATH, named after the last segment of the resolved URL. A file
	 * already on disk is reused without downloading again. Otherwise the clip is copied in 1 KB
	 * chunks. On any error the partial file is deleted and null is returned, and the caller then
	 * shows the network message.
	 */
	public String downloadFile(String urlStr) {
		String strurl = GetPucUrl(urlStr);
		String filename = strurl.substring(strurl.lastIndexOf("/") + 1);
		String filepath = FOLDER_PATH + filename;

		File file = new File(filepath);
		System.out.println("---=---");
		System.out.println("strurl = " + strurl);
		System.out.println("---=---");
		if (file.exists()) {
			file.mkdir();
		} else {

			try {
				URL url = new URL(strurl);
				HttpURLConnection httpc = (HttpURLConnection) url
						.openConnection();

				InputStream input = httpc.getInputStream();

				if (input == null) {
					System.out.println("---1");
					System.out.println("input is null");
					System.out.println("---2");
					throw new RuntimeException("无法获取文件");
				}

				OutputStream FOS = null;
				try {
					FOS = new FileOutputStream(filepath);
					byte buf[] = new byte[1024];
					int numread;
					while ((numread = input.read(buf)) != -1) {
						FOS.write(buf, 0, numread);
					}
				} finally {
					if (FOS != null) {
						FOS.close();
					}
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
				return null;
			}
		}
		return filepath;
	}

	/**
	 * Views of one chat row, looked up once per inflated row and stored as the view's tag.
	 */
	private class ViewHolder {
		public TextView txtPrivateLetterContent;
		public TextView txtTime;
		public ImageView pic_tou;
		public ImageView pic_sixin;
		public Button btn_yuyin;
		public View view;
		public ImageView pic_bigyl;
	}

	/**
	 * Frees the pixel memory of the last cropped photo; photo must be non-null when this is
	 * called.
	 */
	private void onstop() {
		photo.recycle();
	}
}
