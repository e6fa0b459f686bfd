/*
 * Shows the logged-in user's private-letter conversations in a list and lets a long press delete
 * one conversation. onCreate reads the user through PropertiesManage and starts a worker thread
 * that runs data(1). data(1) posts to handler, which builds LetterAdapter and the item listeners
 * on the UI thread. A long press saves the row's ids and position in fields. The context menu then
 * deletes on another thread, and handler_deleteMsg removes that row from list. Coming back to the
 * screen starts a fresh instance so the list is reloaded.
 */
package com.hk515.activity.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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

public class WBsixinyssxActivity extends BaseActivity {
	private Button btn_sx;
	private LetterAdapter adapter;
	private ListView lv;
	private Button btnback;
	private String UserID;// 登录人ID
	private String SendUserID;// 发信人ID
	private String privateLetterID;
	private String RelationId; // 消息ID
	private String ByAskUserName; // 被提问的姓名
	private WBletterItem sixin;
	/**
	 * mPosition is the index of the last long-pressed row; handler_deleteMsg removes list at this
	 * index after a successful delete.
	 */
	private int num, mPosition;
	private Button Newmsg, Allmsg;
	/**
	 * data() replaces this reference with the parsed list, and the adapter holds the same object,
	 * so removing from list also changes the rows shown.
	 */
	private ArrayList<WBletterItem> list = new ArrayList<WBletterItem>();

	boolean ismessagepush = true;

	private Handler handler;

	// 上下文菜单
	private static final int CONTEXT_MENU_DEL = 0;
	private static final int CONTEXT_MENU_CANCEL = 1;
	private String usertype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_gr_sixin);
		// 用户界面的初始化
		btn_sx = (Button) findViewById(R.id.btnTopSX);
		btnback = (Button) findViewById(R.id.btnTopBack);

		PropertiesManage propertiesManage = new PropertiesManage();
		UserLogin userlogin = propertiesManage.GetUser();
		// 加载用户信息
		UserID = userlogin.getId();
		usertype = userlogin.getUserType();

		// 返回按钮的响应
		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, getIntent());
				finish();

			}
		});
		// 私信按钮的响应
		btn_sx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intyslist = new Intent(WBsixinyssxActivity.this,
						WBsixinys2Activity.class);
				intyslist.putExtra("UserID", UserID);
				startActivity(intyslist);
			}
		});
		setWbmain();

		lv = (ListView) findViewById(R.id.Gr_sixinlist);
		registerForContextMenu(lv);
		// Created on the main thread, so handleMessage runs there; it must exist before the loader
		// thread starts, because data() calls handler.obtainMessage().
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				// Success and both exception paths arrive here; after a failure or an empty
				// response list keeps its earlier contents (empty on first load), so the toast
				// shows.
				if (list.size() == 0) {
					Toast.makeText(getApplicationContext(), "没有数据！",
							2).show();
				} else {
					adapter = new LetterAdapter(WBsixinyssxActivity.this, list);
					lv.setAdapter(adapter);
					lv.setOnItemClickListener(new SXListItemClickListener(
							WBsixinyssxActivity.this, list));
					// 长按记录选中的私信，供上下文菜单使用
					lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Works out the other party: if the current user sent the letter, the
							// receiver is the other side. Example: sender U1, receiver U2, UserID
							// U1 gives SendUserID U2.
							sixin = (WBletterItem) lv
									.getItemAtPosition(position);
							RelationId = sixin.getParentPrivateLetterID();
							SendUserID = sixin.getSendUserID();
							if (SendUserID.equals(UserID)) {
								SendUserID = sixin.getReceiveUserID();
							}
							mPosition = position;
							// Returning false leaves the long press unconsumed, so the context
							// menu registered on lv still opens.
							return false;
						}
					});
				}
			};

		};

		showLoading("提示", "正在加载请稍候！");
		// The network call runs off the main thread; each exception still sends a message so the
		// loading dialog is dismissed.
		Thread thread = new Thread(new Runnable() {
			@Override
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
		thread.start();
	}

	// 数据加载
	public void data(int pageIndex) throws IOException, JSONException {
		// 获取服务器返回数据
		HKRestClient client = new HKRestClient();
		String str = client.getString("PrivateLetterService/getDoctorPrivateLetterList?userID="
				+ UserID + "&pageIndex=" + pageIndex);
		JSONObject json = new JSONObject(str);
		JSONArray json_ToDoctor = json.getJSONArray("ReturnData");
		// Only a non-empty ReturnData array replaces list; a missing key makes getJSONArray throw
		// JSONException, which the loader thread catches.
		if (json_ToDoctor != null && json_ToDoctor.length() > 0) {
			String res = json_ToDoctor.toString();
			// The TypeToken subclass keeps the generic element type, so Gson builds WBletterItem
			// objects rather than plain maps.
			Type type = new TypeToken<ArrayList<WBletterItem>>() {
			}.getType();
			Gson gson = new Gson();
			list = gson.fromJson(res, type);
		}
		Message msg = handler.obtainMessage();
		msg.sendToTarget();
	}

	/**
	 * Called from a worker thread started in getView: downloads the image synchronously, then
	 * posts the bitmap to the view's UI queue, because views may only be changed on the main
	 * thread. An empty or null Pic, a null URL or a failed download leaves iv unchanged.
	 */
	private void setpic(String Pic, final ImageView iv) {
		if (Pic != null && !Pic.equals("")) {
			Bitmap btm = null;
			String url = GetPucUrl(Pic);
			if (url != null) {
				try {
					URL imgurl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) imgurl
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					btm = BitmapFactory.decodeStream(is);
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (btm != null) {
					final Bitmap shown = btm;
					iv.post(new Runnable() {
						public void run() {
							iv.setImageBitmap(shown);
						}
					});
				}
			}
		}
	}

	static class ViewHolder {
		TextView txtname;
		TextView txttest;
		TextView txtTime;
		ImageView pic_tou;
		TextView txtnum;
		TextView txtnewnum;
		ImageView pic_sixin;
	}

	/**
	 * 列表适配器
	 */
	private class LetterAdapter extends BaseAdapter {
		private ArrayList<WBletterItem> listset = new ArrayList<WBletterItem>();
		private Context context;
		private AsyncImageLoader asyncImageLoader;

		public LetterAdapter(Context c, ArrayList<WBletterItem> listitem) {
			this.context = c;
			listset = listitem;
			asyncImageLoader = new AsyncImageLoader();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a new row and ignores convertView, so the holder only groups the
			// lookups made in this call.
			final WBletterItem item = listset.get(position);
			LayoutInflater li = LayoutInflater.from(WBsixinyssxActivity.this);
			convertView = li.inflate(R.layout.wb_gr_sixin_list, null);
			ViewHolder holder = new ViewHolder();
			holder.txttest = (TextView) convertView
					.findViewById(R.id.weiboTextContent);
			holder.txtname = (TextView) convertView
					.findViewById(R.id.weiboTextTitle);
			holder.txtTime = (TextView) convertView.findViewById(R.id.wb_sx_time);
			holder.pic_tou = (ImageView) convertView.findViewById(R.id.img_wbsy);
			holder.txtnum = (TextView) convertView
					.findViewById(R.id.wb_sx_huifu);
			holder.txtnewnum = (TextView) convertView
					.findViewById(R.id.pao_sx);
			holder.pic_sixin = (ImageView) convertView
					.findViewById(R.id.img_sixin);
			convertView.setTag(holder);

			holder.txtTime.setText(item.getCreateDate());
			// 私信内容显示判断
			if (item.getContentType().equals("1")) {
				holder.txttest
						.setText(ToDBC(item.getPrivateLetterContent()));
				holder.pic_sixin.setVisibility(View.GONE);
			} else if (item.getContentType().equals("2")) {
				final ImageView picView = holder.pic_sixin;
				new Thread(new Runnable() {
					public void run() {
						setpic(item.getPrivateLetterContent(), picView);
					}
				}).start();
			} else {
				holder.pic_sixin.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.yinliang3));
			}

			// 发信人名称显示判断
			if (item.getReceiveUserID().equals(UserID)) {
				holder.txtname.setText(item.getSendName() + ":");
			} else {
				holder.txtname.setText(item.getReceiveName() + ":");
			}

			// 加载未读消息数和总的消息数;
			holder.txtnum.setText(item.getSumCount());// 对话数
			// Unread badge: null or "0" hides it, and 10 or more shows "N". For example "12" gives
			// "N" and "3" gives "3". Any other non-numeric value makes parseInt throw.
			if (item.getNotreadCount() == null || item.getNotreadCount().equals("0")) {
				holder.txtnewnum.setVisibility(View.GONE);
			} else if (Integer.parseInt(item.getNotreadCount()) >= 10) {
				holder.txtnewnum.setText("N");
			} else {
				holder.txtnewnum.setText(item.getNotreadCount());
			}

			// 记录对方用户ID (a local, so the SendUserID field set by the long press is left as it was)
			String SendUserID = item.getSendUserID();

			if (SendUserID.equals(UserID)) {
				SendUserID = item.getReceiveUserID();
			}
			// 加载信息头像
			String PicPath = GetPucUrl(item.getUserHeadPic());
			// The URL is used as the view's tag so the async callback can find the matching
			// ImageView with lv.findViewWithTag. If no row carries that URL any more, the callback
			// does nothing.
			holder.pic_tou.setTag(PicPath);
			if (PicPath != null && !PicPath.equals("")) {
				Drawable cachedImage = asyncImageLoader.loadDrawable(context,
						PicPath, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) lv
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag
											.setImageDrawable(imageDrawable);
								}
							}
						});
				// A null result means the image is not cached yet, so the default picture shows
				// until imageLoaded replaces it.
				if (cachedImage == null) {
					holder.pic_tou.setImageResource(R.drawable.defaultt);
				} else {
					holder.pic_tou.setImageDrawable(cachedImage);
				}
			}
			return convertView;
		}
	}

	// 长按item是的菜单添加
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(ByAskUserName);
		menu.add(0, CONTEXT_MENU_DEL, 1, "删除私信");
		menu.add(0, CONTEXT_MENU_CANCEL, 2, "取消");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case CONTEXT_MENU_DEL:
			// RelationId is set only by a long press, so before any long press the user is asked
			// to try again.
			if (RelationId == null || "".equals(RelationId)) {
				MessShow("请重新操作");// ID为空
			} else {
				showLoading("提示", "正在删除请稍候！");
				// Copied into a final local so the anonymous Runnable can use it.
				final String relationId = RelationId;
				new Thread(new Runnable() {
					public void run() {
						deleteMsg(relationId);// 删除与对方的私信
					}
				}).start();
			}
			break;
		case CONTEXT_MENU_CANCEL:

			break;
		default:
			break;
		}
		return true;
	}

	/** 删除与对方的全部私信 */
	private void deleteMsg(String relationId) {
		// Stays at its initial value unless IsSuccess is read, so an IO or JSON failure ends in
		// the failure branch of handler_deleteMsg.
		String TrueOrfalse = "";// 判断是否成功
		// 获取服务器传回的值是否成功
		HKRestClient client = new HKRestClient();
		try {
			// The request is built from UserID and the SendUserID field that the long press
			// recorded.
			String str = client.getString("PrivateLetterService/deleteAllPrivateOrReply?userID="
					+ UserID + "&sendUserID=" + SendUserID);
			JSONObject json = new JSONObject(str);
			TrueOrfalse = json.getString("IsSuccess");

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			ErrorLog.W("WBtiwenxqActivity", e);
		}
		// 发送数据到hander
		Message msg = handler_deleteMsg.obtainMessage();
		Bundle b = new Bundle();// 存放数据
		b.putString("ReturnMessage", TrueOrfalse);
		msg.setData(b);
		msg.sendToTarget();
	}

	/**
	 * Initialised while the activity is constructed on the main thread, so the result is handled
	 * there.
	 */
	private Handler handler_deleteMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			pdDialog.dismiss();
			// Only the exact string "true" counts as success.
			if (b.getString("ReturnMessage").equals("true")) {
				// Removes the row by the position stored at the long press; because list is shared
				// with the adapter, notifyDataSetChanged redraws without it.
				list.remove(mPosition);
				adapter.notifyDataSetChanged();
			} else {
				MessShow("删除消息失败！");
			}
		}
	};

	@Override
	/**
	 * 重新打开本页面以刷新列表
	 */
	protected void onRestart() {
		super.onRestart();
		Intent intent = new Intent(WBsixinyssxActivity.this,
				WBsixinyssxActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
