/*
 * Shows a paged list of doctors fetched from PersonalInfomationService/GetMyConDocList for the
 * user named in the UserID extra, and opens the private-letter screen for the tapped doctor.
 * runnableOne loads page 1 and runnableMore loads later pages on worker threads. Both call
 * getdata, which parses ReturnData with Gson, and then post to handlerOne or handlerMore to update
 * the list on the main thread. The shared list field backs the adapter, pageIndex is the last page
 * asked for, and sizefor is the length of the last non-empty page. onResume starts again from page
 * 1 with an empty list.
 */
package com.hk515.activity.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.common.AsyncImageLoader;
import com.hk515.common.AsyncImageLoader.ImageCallback;
import com.hk515.entity.WBsxListItem;
import com.hk515.http.HKRestClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WBsixinys2Activity extends BaseActivity {

	private Button btn_sixin;
	private Button btnback;
	/**
	 * Read from the launching intent and sent as the userId query parameter on every page request.
	 */
	private String UserID;
	/**
	 * Row count of the last non-empty page. A value below 6 hides the load-more footer, so a 5-row
	 * page ends paging and a 12-row page does not; empty pages leave it unchanged.
	 */
	private int sizefor;
	private ListView lv;
	
	private LinearLayout moreView;
	 private Button bt;
	 private ProgressBar pg;
	
	 private WBsxListItem wbsxlist;
	 /**
	  * Last page requested; runnableMore raises it before fetching, and onResume resets it to 1.
	  */
	 private int pageIndex=1;
	 private ArrayList<WBsxListItem> list=new ArrayList<WBsxListItem>();
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_sx_yisheng);

		
		UserID=this.getIntent().getStringExtra("UserID");
		
		btnback = (Button) this.findViewById(R.id.btnTopBack);
		btnback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The launching intent is returned as the result data.
				WBsixinys2Activity.this.setResult(RESULT_OK, WBsixinys2Activity.this.getIntent());
				WBsixinys2Activity.this.finish();
			}
		});

		lv = (ListView) this.findViewById(R.id.sixin_yslist);
		moreView = (LinearLayout) getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		handlerOne = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				// arg1 is the size of page 1; zero covers both a failed request and an empty
				// result, and the footer is hidden so paging cannot start.
				if (msg.arg1 == 0) {
					MessShow("没有数据");
					moreView.setVisibility(View.GONE);

				} else {
					if (sizefor < 6) {
						moreView.setVisibility(View.GONE);
					}
					// Rebuilt on every page-1 load because runnableOne assigns a new list
					// instance; handlerMore later appends to that instance.
					mSimpleAdapter = new LetterAdapter(WBsixinys2Activity.this, list);
					// Keeps a reload of page 1 from attaching the footer twice.
					if (lv.getFooterViewsCount() == 0) {
						lv.addFooterView(moreView);
					}
					lv.setAdapter(mSimpleAdapter);

				}

			}

		};

		handlerMore = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				if (msg.arg1 == 0) {
					MessShow("全部数据加载完毕");

					moreView.setVisibility(View.GONE);
				} else {
					// The count of the page just fetched decides: a 2-row page 3 sets sizefor to 2
					// and hides the footer, even after full earlier pages.
					if (sizefor < 6) {
						moreView.setVisibility(View.GONE);
					}
					// Puts back the button the click handler hid, ready for the next page.
					bt.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);

					list.addAll((ArrayList<WBsxListItem>) msg.obj);
					mSimpleAdapter.notifyDataSetChanged();
				}

			};
		};

		showLoading("提示", "正在加载请稍候！");

		Thread runThread = new Thread(runnableOne);
		runThread.start();
		
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int arg2, long arg3) {
				// Unlike the payer list, the sender detail id comes from the doctor's
				// UserDetailID, and IsPd is "1".
				WBsxListItem doctor = (WBsxListItem) lv.getItemAtPosition(
						arg2);
				Intent intent=new Intent(WBsixinys2Activity.this,WBsentsxActivity.class);
				 intent.putExtra("ReceiveUserID", doctor.getUserID());
				 intent.putExtra("SendUserDetailID", doctor.getUserDetailID());
				 intent.putExtra("privateLetterID", "0");
				 intent.putExtra("ReceiveName", doctor.getDoctName());
				 intent.putExtra("IsPd", "1");
				startActivity(intent);
			}

		});
		
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the button while its page loads, so another load cannot be started until
				// handlerMore shows it again.
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				showLoading("提示", "正在加载数据");

				Thread runThread = new Thread(runnableMore);

				runThread.start();

			}
		});
		

		

	}
	@Override
	protected void onResume() {
		super.onResume();
		pageIndex = 1;
		// Rows are cleared and the adapter notified before the refetch, so the list is empty until
		// page 1 returns.
		list.clear();
		if (mSimpleAdapter != null) {
			mSimpleAdapter.notifyDataSetChanged();
		}
		
		Thread runThread = new Thread(runnableOne);
		runThread.start();
	}
	
	private LetterAdapter mSimpleAdapter;
	private Handler handler;
	private Handler handlerOne;
	private Handler handlerMore;
	Runnable runnableOne = new Runnable() {
		public void run() {

			// A new instance replaces the field; its size travels in arg1 to handlerOne.
			list = getdata(1);

			Message msg = handlerOne.obtainMessage();
			msg.arg1 = list.size();
			msg.sendToTarget();
		}
	};
	
	Runnable runnableMore = new Runnable() {
		public void run() {
			
			pageIndex++;

			ArrayList<WBsxListItem> mList = getdata(pageIndex);

			// Later pages are passed to handlerMore, which appends them on the main thread to the
			// list the adapter already holds before calling notifyDataSetChanged.
			Message msg = handlerMore.obtainMessage();
			msg.obj = mList;
			msg.arg1 = mList.size();
			msg.sendToTarget();
		}
	};
	
	/**
	 * Runs on a worker thread. It returns an empty list if IsSuccess is false, if ReturnData has
	 * no elements, or if any exception is raised, because the exception is only printed.
	 */
	public ArrayList<WBsxListItem> getdata(int pageIndex) {

		ArrayList<WBsxListItem> listset = new ArrayList<WBsxListItem>();

		HKRestClient client = new HKRestClient();
	

		try {
			// isAttentionEach is fixed at 2; only pageIndex changes between requests for the same
			// user.
			String data = client
					.getString("PersonalInfomationService/GetMyConDocList?userId="+UserID+"&isAttentionEach=2&pageIndex="
							+ pageIndex);
			JSONObject jsonObject = new JSONObject(data);

			boolean issuccess = jsonObject.getBoolean("IsSuccess");

			if (issuccess) {

				JSONArray jsonArray = jsonObject.getJSONArray("ReturnData");

				if (jsonArray.length() > 0) {

					String json = jsonArray.toString();

					Type type = new TypeToken<ArrayList<WBsxListItem>>() {
					}.getType();
					Gson gson = new Gson();
					// Each ReturnData object is mapped by Gson onto a WBsxListItem through the
					// TypeToken's list type.
					listset = gson.fromJson(json, type);

					sizefor = jsonArray.length();

				} else {
					Toast.makeText(WBsixinys2Activity.this, "没有数据", 2).show();
				}

			} else {
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return listset;

	}
	/**
	 * Reads the activity's list reference directly, so appended pages show after
	 * notifyDataSetChanged without a new adapter.
	 */
	private class LetterAdapter extends BaseAdapter {

		private ArrayList<WBsxListItem> listover = new ArrayList<WBsxListItem>();
		private Context context;
		private AsyncImageLoader asyncImageLoader;

		public LetterAdapter(Context c,
				ArrayList<WBsxListItem> list) {
			context = c;
			this.listover = list;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {

			return listover.size();
		}

		@Override
		public Object getItem(int position) {

			return listover.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final WBsxListItem letterItem = listover.get(position);
			// Every call inflates a fresh row; convertView is not reused.
			final View view = LayoutInflater.from(WBsixinys2Activity.this).inflate(
					R.layout.wb_sixinys_list, null);

			final ViewHolder holder = new ViewHolder();

			holder.txtname = (TextView) view.findViewById(R.id.ysname);
			holder.txtdoczc = (TextView) view.findViewById(R.id.yszc);
			holder.pic_tou = (ImageView) view.findViewById(R.id.imgUserAvatar);
			view.setTag(holder);

			holder.txtdoczc.setText(ToDBC( letterItem.getWeiboName()));
			holder.txtname.setText(ToDBC(letterItem.getDoctName()));
			
			String PicPath=GetPucUrl(letterItem.getPicPath());

			// The URL tag is how the image callback finds this avatar through findViewWithTag; the
			// drawable is dropped when no view carries the tag.
			holder.pic_tou.setTag(PicPath);
			if (PicPath != null && !PicPath.equals("")) {

				Drawable cacheImage = asyncImageLoader.loadDrawable(context,
						PicPath, new ImageCallback() {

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

				// A null result shows the default image until the callback fills it in. A null or
				// empty path leaves the layout's image untouched.
				if (cacheImage == null) {
					holder.pic_tou.setImageResource(R.drawable.defaultt);
				} else {
					holder.pic_tou.setImageDrawable(cacheImage);
				}
			}

			return view;

		}

	}
	
	 static class ViewHolder {
		 TextView txtdoczc;
		 TextView txtname;
		 ImageView pic_tou;
		
		 
	}
	
	
}
