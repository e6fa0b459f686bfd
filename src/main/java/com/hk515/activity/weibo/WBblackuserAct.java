/*
 * Shows the signed-in user's block list and lets them remove entries from it. onCreate reads the
 * user's id and type, shows a loading dialog and starts a thread that calls getdata. getdata
 * requests page 1, parses the "ReturnData" array with Gson into the shared list field and posts to
 * handler. handler runs on the main thread, dismisses the dialog and binds a new BlackuserAdapter
 * over list. Each row's button asks for confirmation and calls removeFromBlackList; on success it
 * calls getdata again, so the same handler rebuilds the list.
 */
package com.hk515.activity.weibo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk515.Listener.BlackUserItemClickListener;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.BlackuserItem;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBblackuserAct extends BaseActivity {
	private ListView black_list;
	/**
	 * Replaced on every getdata call and read by handler; each adapter keeps the instance it was
	 * built with.
	 */
	private ArrayList<BlackuserItem> list;
	private String id;
	private String UserType;
	private BlackuserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blackuser);
		PropertiesManage p = new PropertiesManage();
		UserLogin u = p.GetUser();
		id = u.getId();
		UserType = u.getUserType();
		black_list = (ListView) findViewById(R.id.blackuserlist);
		setClickBackListener(R.id.btnTopBack);
		showLoading("提示", "正在加载请稍候！");
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// getdata sets list to an empty list before any network call, so when it
					// throws, the empty message sent below still finds a non-null list and the
					// no-data notice is shown.
					getdata();
				} catch (JSONException e) {
					ErrorLog.W("YyghHospitalViewActivity", e);
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					ErrorLog.W("YyghHospitalViewActivity", e);
					handler.sendEmptyMessage(0);
				}
			}
		};
		Thread thread = new Thread(run);
		thread.start();
	}

	/**
	 * Only page 1 is requested. An empty "ReturnData" array leaves list empty; a missing key or
	 * non-JSON body throws before the message is posted, so callers post to handler themselves on
	 * failure.
	 */
	public void getdata() throws IOException, JSONException {
		list = new ArrayList<BlackuserItem>();
		HKRestClient client = new HKRestClient();
		String data = client.getString("MoreInformationService/getBlackList?userID="
				+ id + "&userType=" + UserType + "&pageIndex=1");
		JSONObject json = new JSONObject(data);
		JSONArray jsonarr = json.getJSONArray("ReturnData");
		if (jsonarr.length() > 0) {
			String jsonliststr = jsonarr.toString();
			Type type = new TypeToken<ArrayList<BlackuserItem>>() {
			}.getType();
			Gson gson = new Gson();
			list = gson.fromJson(jsonliststr, type);
		}

		Message msg = handler.obtainMessage();
		msg.sendToTarget();
	}

	/**
	 * Created without a Looper while the activity is constructed, so it runs on the main thread;
	 * the background thread only posts a message and never touches the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			// Both branches rebind the adapter, so a reload after a removal replaces the old rows;
			// only a non-empty list gets the row click listener.
			if (list.size() == 0) {
				adapter = new BlackuserAdapter(WBblackuserAct.this, list);
				black_list.setAdapter(adapter);
				MessShow("没有数据");
			} else {

				adapter = new BlackuserAdapter(WBblackuserAct.this, list);
				black_list.setAdapter(adapter);
				black_list.setOnItemClickListener(new BlackUserItemClickListener(
						WBblackuserAct.this, list));
			}
		}
	};

	/**
	 * Keeps the list reference it is given rather than a copy, so its rows follow that list until
	 * handler builds a new adapter.
	 */
	private class BlackuserAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<BlackuserItem> listset = new ArrayList<BlackuserItem>();

		/**
		 * 要显示内容列表的构造函数
		 */
		public BlackuserAdapter(Context context, ArrayList<BlackuserItem> list) {
			this.context = context;
			this.listset = list;
		}

		public int getCount() {
			return listset.size();
		}

		public Object getItem(int position) {
			return listset.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * 显示数据
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final BlackuserItem blackuserItem = listset
					.get(position);

			final ViewHolder holder;
			// A row is inflated only when no recycled view is passed in; otherwise the views found
			// earlier are reached through the tag.
			if (convertView == null) {// 引入布局
				convertView = LayoutInflater.from(WBblackuserAct.this).inflate(
						R.layout.blackuser_list, null);
				holder = new ViewHolder();
				holder.txtname = (TextView) convertView
						.findViewById(R.id.black_name);
				holder.pic_tou = (ImageView) convertView
						.findViewById(R.id.black_pic);
				holder.btn_delete = (Button) convertView
						.findViewById(R.id.btn_black);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
				convertView.setTag(holder);
			}

			holder.txtname.setText(blackuserItem.getUserWeboName());
			String PicPath = blackuserItem.getPicPath();
			// A null path clears the bitmap and falls back to the default drawable as background,
			// so a recycled row does not keep the previous user's picture.
			if (PicPath != null) {
				Bitmap bitmap = setpic(PicPath);
				holder.pic_tou.setImageBitmap(bitmap);
			} else {
				holder.pic_tou.setImageBitmap(null);
				holder.pic_tou.setBackgroundResource(R.drawable.defaultt);
			}

			// blackuserItem is captured for this binding, so the request names the row's current
			// user even when the view is recycled.
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(getCurrentActivity())
							.setIcon(0)
							.setTitle("温馨提示")
							.setMessage("你确定要将该人从黑名单中解除吗？").setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {

												HKRestClient client = new HKRestClient();
												System.out.println("----1");
												System.out
														.println("MoreInformationService/removeFromBlackList?UserID="
																+ id
																+ "&ByBlackUserID="
																+ blackuserItem
																		.getUserID()
																+ "&ByBlackUserDetailID="
																+ blackuserItem
																		.getUserDetailID());
												String data = client
														.getString("MoreInformationService/removeFromBlackList?UserID="
																+ id
																+ "&ByBlackUserID="
																+ blackuserItem
																		.getUserID()
																+ "&ByBlackUserDetailID="
																+ blackuserItem
																		.getUserDetailID());
												JSONObject json = new JSONObject(
														data);
												boolean isSuccess = json
														.getBoolean("IsSuccess");
												String msg = json
														.getString("ReturnMessage");

												// On success the loading dialog is shown and getdata
												// reloads the list; handler dismisses that dialog
												// when the new page arrives. On failure the server's
												// ReturnMessage is shown instead.
												if (isSuccess) {
													showLoading("提示",
															"操作成功，正在加载请稍候！");
													getdata();
												} else {
													MessShow(msg);
													dialog.dismiss();
												}

											} catch (Exception e) {
												ErrorLog.W("WBysgrziliaoAct", e);
												pdDialog.dismiss();
												MessShow("操作失败");
											}
											// Reached on every path, so the confirmation dialog
											// closes.
											dialog.dismiss();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		TextView txtname;
		ImageView pic_tou;
		Button btn_delete;
	}

}
