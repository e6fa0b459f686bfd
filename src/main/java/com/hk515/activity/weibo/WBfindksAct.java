/*
 * Shows the logged-in user's followed doctors, paged from PersonalInfomationService and parsed by
 * Gson into DocItem objects. runnableOne fetches page 1 on a worker thread and handler attaches
 * LetterAdapter and a WBDocItemClickListener over the list field; the footer button runs
 * runnableMore, whose page goes to handlerMore for appending. GetFollowedDoctorList reports
 * failure through the loadFailed field, which runnableMore reads right after the call to roll
 * pageIndex back and send -1.
 */
package com.hk515.activity.weibo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk515.Listener.WBDocItemClickListener;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.DocItem;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBfindksAct extends BaseActivity {

	private Button bt;
	private LinearLayout moreView;
	private ListView ksListView;

	private LetterAdapter adapter;
	private int sizefor;
	private String UserID;
	/**
	 * Followed doctors shown so far; assigned from page 1, then grown in place by handlerMore and
	 * shared with the adapter and the click listener.
	 */
	private ArrayList<DocItem> list;
	private int pageIndex = 1;// 页数
	/**
	 * Set by GetFollowedDoctorList and read by runnableMore right after that call on the same
	 * worker thread.
	 */
	private boolean loadFailed;
	private Handler handler;
	private Handler handlerMore;
	private ProgressBar pg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wb_findks);
		this.ksListView = (ListView) findViewById(R.id.ksListView);
		moreView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		setClickBackListener(R.id.btnTopBack);

		PropertiesManage properties = new PropertiesManage();
		UserLogin user = properties.GetUser();
		UserID = user.getId();
		setText(R.id.topMenuTitle, "医生列表");

		// First-page result: 0 rows shows a message; fewer than 6 attaches no footer, 6 or more
		// attaches the load-more footer before the adapter is set.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				if (msg.arg1 == 0) {
					MessShow("没有数据");
				} else {
					if (msg.arg1 < 6) {
						moreView.setVisibility(View.GONE);
					} else {
						ksListView.addFooterView(moreView);
					}
					adapter = new LetterAdapter(WBfindksAct.this, list);
					ksListView.setAdapter(adapter);
					ksListView.setOnItemClickListener(new WBDocItemClickListener(WBfindksAct.this,list));
				}
		
			}
		};

		// Result of "load more"; arg1 is the size of the page just appended, or -1 when the
		// request failed. 0 or fewer than 6 hides the footer for good.
		handlerMore = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				// Appended on the main thread to the same list held by the adapter and the item
				// click listener, so positions stay in step.
				list.addAll((ArrayList<DocItem>) msg.obj);
				Log.i("guanzhulit*-*", list.size() + "");
				if (msg.arg1 == 0) {
					MessShow("全部数据加载完毕");
					moreView.setVisibility(View.GONE);
				} else {
					if (msg.arg1 > 0 && msg.arg1 < 6) {
						moreView.setVisibility(View.GONE);
					}
					// A -1 failure also lands here: the footer stays and the button is shown again
					// for another try.
					bt.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
			}
		};


		showLoading("提示", "正在加载请稍候！");
		Thread thread = new Thread(runnableOne);
		thread.start();

		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				showLoading("提示", "正在加载数据");
				Thread thread = new Thread(runnableMore);
				thread.start();
			}
		});
	}

	Runnable runnableOne = new Runnable() {
		@Override
		public void run() {
			// Page 1 is requested directly and pageIndex keeps its initial 1, so the first
			// load-more asks for page 2.
			list = GetFollowedDoctorList(1);
			final Message msg = handler.obtainMessage();
			msg.arg1 = list.size();
			msg.sendToTarget();
		}
	};

	Runnable runnableMore = new Runnable() {
		@Override
		public void run() {
			// Advanced before the request and taken back when it fails, so successive clicks
			// fetch pages 2, 3 and so on and a failed page is asked for again.
			pageIndex++;
			Log.i("pageIndex*-*", pageIndex + "");
			ArrayList<DocItem> tempList = GetFollowedDoctorList(pageIndex);
			Log.i("guanzhutemplit*-*", tempList.size() + "");
			final Message msg = handlerMore.obtainMessage();
			if (loadFailed) {
				pageIndex--;
				msg.arg1 = -1;
			} else {
				msg.arg1 = tempList.size();
			}
			msg.obj = tempList;
			msg.sendToTarget();
		}
	};

	/**
	 * 分页获取我关注的医生列表
	 * 
	 * @param index
	 * @return
	 */
	protected ArrayList<DocItem> GetFollowedDoctorList(int index) {
		ArrayList<DocItem> listset = new ArrayList<DocItem>();
		HKRestClient rc = new HKRestClient();
		String strJson = "";
		// Starts as failed and is cleared only once IsSuccess is true, so a null response, a false
		// IsSuccess or an IO or JSON error all count as failures; a successful empty ReturnData is
		// not a failure and gives 0 rows, which handlerMore reports as all loaded.
		loadFailed = true;
		try {
			strJson = rc
					.getString("PersonalInfomationService/GetMyConDocWithYYGHList?userID="+ UserID + "&pageIndex=" + index);
			if (strJson != null) {
				JSONObject jsonObject = new JSONObject(strJson);
				boolean IsSuccess = jsonObject.getBoolean("IsSuccess");
				if (IsSuccess) {
					JSONArray jsonArray = jsonObject.getJSONArray("ReturnData");
					if (jsonArray.length() > 0) {
						final String listsetJson = jsonArray.toString();
						// The TypeToken carries the generic ArrayList<DocItem> type that Gson
						// needs to build DocItem elements.
						final Type listType = new TypeToken<ArrayList<DocItem>>() {
						}.getType();
						final Gson objgGson = new Gson();
						listset = objgGson.fromJson(listsetJson, listType);
					}
					loadFailed = false;
				} else {
					// The toast is posted to the main thread because this method runs on a worker
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "网络连接失败",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "网络连接失败",
								Toast.LENGTH_LONG).show();
					}
				});
			}

		} catch (IOException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		} catch (JSONException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		}
		return listset;
	}

	private class ViewHolder {
		public ImageView pic_tou; // 头像
		public TextView txtname; // 医生姓名
	}

	/**
	 * Reads from the same list object the activity holds, so appended pages show after
	 * notifyDataSetChanged.
	 */
	private class LetterAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<DocItem> listset = new ArrayList<DocItem>();

		public LetterAdapter(Context context, ArrayList<DocItem> list) {
			this.context = context;
			this.listset = list;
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
			DocItem letterItem = listset.get(position);
			// A new row view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(WBfindksAct.this).inflate(
					R.layout.wb_gz_list, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.txtname = (TextView) view.findViewById(R.id.gz_name);
			viewHolder.pic_tou = (ImageView) view
					.findViewById(R.id.imgUserAvatar);
			view.setTag(viewHolder);
			viewHolder.txtname.setText(letterItem.getDoctName());
			String PicPath = letterItem.getPicPath();
			if (PicPath != null && !PicPath.equals("")) {
				Bitmap bitmap_tou = setpic(PicPath);
				viewHolder.pic_tou.setImageBitmap(bitmap_tou);
				viewHolder.pic_tou.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			return view;
		}
	}

	/**
	 * Clears the name and avatar of a holder.
	 */
	protected void resetViewHolder(ViewHolder p_ViewHolder) {
		p_ViewHolder.txtname.setText(null);
		p_ViewHolder.pic_tou.setImageBitmap(null);
	}

}
