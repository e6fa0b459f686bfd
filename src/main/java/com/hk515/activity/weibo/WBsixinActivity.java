/*
 * Shows the signed-in user's private-letter conversations and lets the user delete one. onCreate
 * reads the stored user and starts a thread that calls data(1). That thread's message reaches
 * handler, which binds LetterAdapter to the parsed list and installs click and long-press
 * listeners. A long press stores the row's parent letter id, the other party's id and the row
 * position in fields. The context menu's delete item reads those fields through deleteMsg on a
 * worker thread, and handler_deleteMsg removes that position from list when the server reports
 * success.
 */
package com.hk515.activity.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk515.Listener.SXListItemClickListener;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.common.AsyncImageLoader;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.WBletterItem;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBsixinActivity extends BaseActivity {
	private ListView lv;
	/**
	 * Replaced as a whole by data() with the parsed server array, then read by handler, the
	 * adapter and the item click listener.
	 */
	private ArrayList<WBletterItem> list = new ArrayList<WBletterItem>();
	private String UserID;
	private String ByAskUserName;
	private WBletterItem sixin;
	private LetterAdapter adapter;
	private Button btn_sx;
	private Button btnback;
	private String RelationId;
	/**
	 * The other party of the last long-pressed row, sent to the server by deleteMsg.
	 */
	private String SendUserID;
	private View view;// pop视图
	private TextView textfindys;
	private TextView textmyys;
	private PopupWindow popupWindow;
	private int num;
	private String privateLetterID;
	private Button Newmsg;
	private Button Allmsg;
	private String usertype;
	private static final int CONTEXT_MENU_DEL = 0;
	private static final int CONTEXT_MENU_CANCEL = 1;
	/**
	 * Index of the last long-pressed row; handler_deleteMsg removes this index after a successful
	 * delete.
	 */
	private int mPosition;
	private Handler handler;
	boolean ismessagepush = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_gr_sixin);
		btn_sx = (Button) findViewById(R.id.btnTopSX);
		btnback = (Button) findViewById(R.id.btnTopBack);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		btn_sx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only user type "3" gets the popup; any other value, including null, opens the
				// paying-user list for this UserID.
				if ("3".equals(usertype)) {
					showWindow(v);
				} else {
					Intent intyslist = new Intent(WBsixinActivity.this,
							WBsixinpayerActivity.class);
					intyslist.putExtra("UserID", UserID);
					startActivity(intyslist);
				}

			}
		});
		setWbmain();
		setBackgroundDrawable(R.id.btnGoRecord_wb, R.drawable.sixin);
		lv = (ListView) findViewById(R.id.Gr_sixinlist);
		registerForContextMenu(lv);
		PropertiesManage pm = new PropertiesManage();
		UserLogin userlogin = pm.GetUser();
		UserID = userlogin.getId();
		usertype = userlogin.getUserType();
		// When the stored user has no type, the button keeps the text from the layout.
		if(usertype!=null){
		if (usertype.equals("3")) {
			setText(R.id.btnTopSX, "更多");
		} else {
			setText(R.id.btnTopSX, "付费用户");
		}}
		
		// Created in onCreate, so handleMessage runs on the main thread; both the success and the
		// exception paths of the loading thread post here, so the loading dialog is dismissed
		// either way, and a failed load leaves list empty and shows the no-data toast.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				if (list.size() == 0) {
					Toast.makeText(getApplicationContext(), "没有数据！",
							2).show();
				} else {
					adapter = new LetterAdapter(WBsixinActivity.this, list);
					lv.setAdapter(adapter);
					lv.setOnItemClickListener(new SXListItemClickListener(
							WBsixinActivity.this, list));
					lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							sixin = (WBletterItem) lv.getItemAtPosition(arg2);
							RelationId = sixin.getParentPrivateLetterID();
							SendUserID = sixin.getSendUserID();
							// The row may be one the user sent or received, so the other party is
							// the receiver when the sender is the user: sender U1 equal to UserID
							// U1 with receiver U2 gives U2.
							if (SendUserID.equals(UserID)) {
								SendUserID = sixin.getReceiveUserID();
							}
							mPosition = arg2;
							// Returning false leaves the long press unconsumed, so the ListView
							// goes on to open the context menu registered on it.
							return false;
						}
					});
				}
			}
		};
		// 加载线程开始
		showLoading("提示", "正在加载请稍候！");
		// Keeps the network request and JSON parsing off the main thread; results come back only
		// through handler.
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				try {
					data(1);
				} catch (JSONException e) {
					ErrorLog.W("YyghHospitalViewActivity", e);
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					ErrorLog.W("YyghHospitalViewActivity", e);
					handler.sendEmptyMessage(0);
				}
			}
		});
		t1.start();
		// 加载线程结束
	}

	/**
	 * Fetches one page of conversations and parses the "ReturnData" array with Gson into
	 * WBletterItem objects. A missing array throws JSONException to the caller. An empty array
	 * leaves list as it was. A message goes to handler after every parse that does not throw.
	 */
	public void data(int pageIndex)
			throws IOException, JSONException {
		HKRestClient client=new HKRestClient();
		String str;
		str = client.getString(
				"PrivateLetterService/getPrivateLetterList?userID=" + UserID
						+ "&pageIndex=" + pageIndex);
		JSONObject json = new JSONObject(str);
		JSONArray jsonArray = json.getJSONArray("ReturnData");

		if (jsonArray != null && jsonArray.length() > 0) {
			String jsonreturn = jsonArray.toString();
			Type type = new TypeToken<ArrayList<WBletterItem>>() {
			}.getType();
			Gson gson = new Gson();
			list = gson.fromJson(jsonreturn, type);
		}
		Message msg = handler.obtainMessage();
		msg.sendToTarget();

	}

	/**
	 * Runs on a worker thread: downloads the image at the URL built by GetPucUrl and decodes it
	 * into a Bitmap. Any URL or IO error, or a stream that does not decode, leaves bitmap null,
	 * and the view is left unchanged; a decoded bitmap is posted to the view's thread to be set.
	 */
	private void setpic(String PicPath, final ImageView imageview) {
		if (PicPath != null && !PicPath.equals("")) {
			Bitmap bitmap = null;
			PicPath = GetPucUrl(PicPath);
			if (PicPath != null) {
				try {
					URL url = new URL(PicPath);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream ins = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(ins);
					ins.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					final Bitmap shown = bitmap;
					imageview.post(new Runnable() {
						public void run() {
							imageview.setImageBitmap(shown);
						}
					});
				}
			}
		}
	}

	/**
	 * Holds the same list object it is given, so removing from the activity's list and calling
	 * notifyDataSetChanged updates the rows.
	 */
	private class LetterAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<WBletterItem> listset = new ArrayList<WBletterItem>();
		private AsyncImageLoader asyncImageLoader;

		public LetterAdapter(Context context, ArrayList<WBletterItem> list) {
			this.context = context;
			listset = list;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return listset.size();
		}

		@Override
		public Object getItem(int arg0) {
			return listset.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			final WBletterItem letterItem = listset.get(arg0);
			// A new row is inflated on every call; the view passed in for reuse is not used.
			View view = LayoutInflater.from(WBsixinActivity.this).inflate(
					R.layout.wb_gr_sixin_list, null);
			ViewHolder holder = new ViewHolder();
			holder.txttest = (TextView) view
					.findViewById(R.id.weiboTextContent);
			holder.txtname = (TextView) view.findViewById(R.id.weiboTextTitle);
			holder.txtTime = (TextView) view.findViewById(R.id.wb_sx_time);
			holder.pic_tou = (ImageView) view.findViewById(R.id.img_wbsy);
			holder.txtnum = (TextView) view.findViewById(R.id.wb_sx_huifu);
			holder.txtnewnum = (TextView) view.findViewById(R.id.pao_sx);
			holder.pic_sixin = (ImageView) view.findViewById(R.id.img_sixin);
			view.setTag(holder);
			holder.txtTime.setText(letterItem.getCreateDate());
			// Content type "1" is text, shown through ToDBC, with the picture hidden; type "2" is
			// a picture URL downloaded on a new thread per row; any other type shows a fixed
			// drawable as the picture background.
			if (letterItem.getContentType().equals("1")) {
				holder.txttest.setText(ToDBC(letterItem.getPrivateLetterContent()));
				holder.pic_sixin.setVisibility(View.GONE);
			} else if (letterItem.getContentType().equals("2")) {
				final ImageView picView = holder.pic_sixin;
				new Thread(new Runnable() {
					public void run() {
						setpic(letterItem.getPrivateLetterContent(), picView);
					}
				}).start();
			} else {
				holder.pic_sixin.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.yinliang3));
			}
			// Names the other party: the sender when the user received the letter, otherwise the
			// receiver.
			if (letterItem.getReceiveUserID().equals(UserID)) {
				holder.txtname.setText(letterItem.getSendName() + ":");
			} else {
				holder.txtname.setText(letterItem.getReceiveName() + ":");
			}

			holder.txtnum.setText(letterItem.getSumCount());
			// The unread badge is hidden for null or "0"; counts of ten or more show "N" ("12"
			// gives "N", "3" gives "3"), and a non-numeric count makes parseInt throw.
			if (letterItem.getNotreadCount() == null || letterItem.getNotreadCount().equals("0")) {
				holder.txtnewnum.setVisibility(View.GONE);
			} else {
				if (Integer.parseInt(letterItem.getNotreadCount()) >= 10) {
					holder.txtnewnum.setText("N");
				} else {
					holder.txtnewnum.setText(letterItem.getNotreadCount());
				}
			}
			// This works out the other party for this row in a local, so the SendUserID field set
			// by the long press and sent by deleteMsg is left as it was.
			String SendUserID = letterItem.getSendUserID();
			if (SendUserID.equals(UserID)) {
				SendUserID = letterItem.getReceiveUserID();
			}
			String PicPath = GetPucUrl(letterItem.getUserHeadPic());
			// The URL is the view's tag, so the load callback finds the view still showing this
			// URL through lv.findViewWithTag, and skips the update when no view in the list
			// carries it.
			holder.pic_tou.setTag(PicPath);
			if (!(PicPath == (null)) && !(PicPath.equals(""))) {
				Drawable cachedImage = asyncImageLoader.loadDrawable(context,
						PicPath, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) lv
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});
				// A null return shows the default image until the callback sets the loaded
				// drawable.
				if (cachedImage == null) {
					holder.pic_tou.setImageResource(R.drawable.defaultt);
				} else {
					holder.pic_tou.setImageDrawable(cachedImage);
				}
			}
			return view;
		}

	}

	static class ViewHolder {
		TextView txttest;
		TextView txtname;
		TextView txtTime;
		ImageView pic_tou;
		TextView txtnum;
		TextView txtnewnum;
		ImageView pic_sixin;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Both items use the group Menu.NONE; the cancel item has no case in
		// onContextItemSelected, so choosing it only closes the menu.
		menu.setHeaderTitle(ByAskUserName);
		menu.add(Menu.NONE, CONTEXT_MENU_DEL, 1, "删除私信");
		menu.add(Menu.NONE, CONTEXT_MENU_CANCEL, 2, "取消");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case CONTEXT_MENU_DEL:
			// RelationId is set only by a long press, so a delete without one asks the user to try
			// again instead of calling the server.
			if (RelationId != null && !"".equals(RelationId)) {
				showLoading("提示", "正在删除请稍候！");
				final String relationId = RelationId;
				new Thread(new Runnable() {
					public void run() {
						deleteMsg(relationId);
					}
				}).start();
			} else {
				MessShow("请重新操作");
			}
			break;
		}
		return true;
	}

	/**
	 * Handles deleteMsg's result on the main thread; only the string "true" removes the row at
	 * mPosition, and an empty result from a failed request shows the failure message.
	 */
	private Handler handler_deleteMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			pdDialog.dismiss();
			String ReturnMessage = bundle.getString("ReturnMessage");
			if (ReturnMessage.equals("true")) {
				list.remove(mPosition);
				adapter.notifyDataSetChanged();
			} else {
				MessShow("删除消息失败！");
			}
		}

	};

	/**
	 * Calls the delete service with UserID and the SendUserID field and reads "IsSuccess" as a
	 * string. An IO or JSON error leaves the result "", which handler_deleteMsg treats as failure.
	 */
	private void deleteMsg(String questionRelationId) {
		String ReturnMessage = "";
		HKRestClient client=new HKRestClient();
		String str;
		try {
			str = client
					.getString("PrivateLetterService/deleteAllPrivateOrReply?userID="
							+ UserID + "&sendUserID=" + SendUserID);
			JSONObject json = new JSONObject(str);
			ReturnMessage = json.getString("IsSuccess");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLog.W("WBtiwenxqActivity", e);
		}

		Message msg = handler_deleteMsg.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("ReturnMessage", ReturnMessage);
		msg.setData(bundle);
		msg.sendToTarget();
	}

	/**
	 * Starts a fresh instance of this screen and finishes the current one, so coming back to it
	 * reloads the list from page 1.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Intent intent = new Intent(WBsixinActivity.this, WBsixinActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * The popup is built on the first call and reused after that. Its two entries open the
	 * find-doctor screen and this user's doctor list, and each dismisses the popup. It is 90
	 * pixels high and is shown directly below the pressed button.
	 */
	private void showWindow(View parent) {
		   if (popupWindow == null) {
		    LayoutInflater layoutInflater  = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		    view = layoutInflater.inflate(R.layout.wb_findys, null);
		    popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, 90);
		    textfindys=(TextView) view.findViewById(R.id.findmyys);
		    textmyys=(TextView) view.findViewById(R.id.myys);
		    textfindys.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intyslist = new Intent(WBsixinActivity.this,
							WBfinddoctActivity.class);
					startActivity(intyslist);
					popupWindow.dismiss();
				}
			});
		    textmyys.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intyslist = new Intent(WBsixinActivity.this,
							WBsixinysActivity.class);
					intyslist.putExtra("UserID", UserID);
					startActivity(intyslist);
					popupWindow.dismiss();
				}
			});
		   }
		   popupWindow.setFocusable(true);
		   popupWindow.setOutsideTouchable(true);
		   // With outside touches enabled, setting a background drawable is what lets a tap
		   // outside the popup dismiss it.
		   popupWindow.setBackgroundDrawable(new BitmapDrawable());
		   WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		   int xpos = manager.getDefaultDisplay().getWidth() / 2
		     - popupWindow.getWidth() / 2;
		   popupWindow.showAsDropDown(parent,0,0);
		   popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		    @Override
		    public void onDismiss() {
			     }
			    });
	}

}
