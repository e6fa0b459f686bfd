/*
 * Lists the fans of the user named by the "UserID" extra, one page at a time. runnableOne fetches
 * page 1 on a background thread and posts its size to handlerOne, which binds a LetterAdapter over
 * list and decides whether the load-more footer shows. The footer button fetches the next page,
 * appends it to the same list and posts to handlerMore, which refreshes the adapter. getdata
 * stores the length of the last non-empty page in sizefor, which both handlers read; onRestart
 * resets to page 1 and repeats the first load. Tapping a row opens a profile screen chosen by that
 * user's type.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.hk515.util.PropertiesManage;
import com.hk515.entity.WBuserlistItem;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WBfensiActivity extends BaseActivity {
	private ListView ls;
	private LetterAdapter adapter;
	private ArrayList<WBuserlistItem> list = new ArrayList<WBuserlistItem>();
	private String UserID, UserType;
	private String isothers;
	private Button btnTodoc;
	/**
	 * Length of the last non-empty page returned by getdata; an empty page leaves it unchanged. A
	 * page shorter than 6 is treated as the last page.
	 */
	private int sizefor;
	private LinearLayout moreView;
	private Button bt;
	private ProgressBar pg;
	/**
	 * Last page requested; incremented before each load-more and reset to 1 in onRestart.
	 */
	private int pageIndex = 1;
	/**
	 * Id and type of the signed-in user, as distinct from UserID, whose fans are listed.
	 */
	private String uid, ut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_fensi);
		setClickBackListener(R.id.btnTopBack);
		ls = (ListView) findViewById(R.id.Fensilist);
		btnTodoc = (Button) findViewById(R.id.btnTopwbsy);
		moreView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		Intent intent = getIntent();
		isothers = intent.getStringExtra("isothers");
		UserID = intent.getStringExtra("UserID");
		PropertiesManage p = new PropertiesManage();
		UserLogin u = p.GetUser();
		ut = u.getUserType();
		uid = u.getId();
		// For a signed-in user of type "3" with isothers equal to "2", only a notice is shown; for
		// other types the Ys_xiangqing view is hidden when the listed fans are the user's own.
		if (ut.equals("3")) {
			if (isothers.equals("2")) {
				Toast.makeText(getApplicationContext(),
						"不提供家庭用户资料服务！", 2).show();
			}
		} else {
			if (uid.equals(UserID)) {
				setGone(R.id.Ys_xiangqing);
			}
		}

		handlerOne = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				int size = msg.arg1;
				if (size == 0) {
					MessShow("没有数据");
					moreView.setVisibility(View.GONE);
				} else {

					// Example: a first page of 6 items shows the footer, while 4 items hide it
					// because no further page is expected.
					if (sizefor < 6) {
						moreView.setVisibility(View.GONE);
					} else {
						moreView.setVisibility(View.VISIBLE);
					}
					adapter = new LetterAdapter(WBfensiActivity.this,
							list);
					// The footer is added before setAdapter, the order ListView requires on older
					// platform versions, and only once, since onRestart runs this path again.
					if (ls.getFooterViewsCount() == 0) {
						ls.addFooterView(moreView);
					}
					ls.setAdapter(adapter);

				}
			}
		};
		handlerMore = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				int size = msg.arg1;
				// An empty page hides the footer; the button and spinner reset and
				// notifyDataSetChanged below still run afterwards.
				if (size == 0) {
					MessShow("全部数据加载完毕");
					moreView.setVisibility(View.GONE);
					bt.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
				}

				// After an empty page sizefor still holds the previous length, so only a short
				// non-empty page brings a new value here. Example: a second page of 3 items sets
				// sizefor to 3 and hides the footer.
				if (sizefor < 6) {
					moreView.setVisibility(View.GONE);
				}
				bt.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();

			}
		};
		showLoading("提示", "正在加载请稍候！");
		Thread thread1 = new Thread(runnableOne);
		thread1.start();

		ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				WBuserlistItem map = (WBuserlistItem) ls
						.getItemAtPosition(arg2);
				String MicroBlogID = map.getUserID();
				String Usertype = map.getUserType();
				// The target screen depends on the clicked user's type: "3" opens WBysgrziliaoAct
				// with a "UserID" extra, and any other type opens WBgrysziliaoActivity with
				// "DocUserID". On the signed-in user's own row, the id passed is uid, which equals
				// MicroBlogID there.
				if (uid != null && uid.equals(MicroBlogID)) {
					if (Usertype.equals("3")) {
						Intent intent = new Intent(WBfensiActivity.this,
								WBysgrziliaoAct.class);
						intent.putExtra("UserID", uid);
						startActivity(intent);
					} else {
						Intent intent = new Intent(WBfensiActivity.this,
								WBgrysziliaoActivity.class);
						intent.putExtra("DocUserID", uid);
						startActivity(intent);
					}
				} else {

					if (Usertype.equals("3")) {
						Intent intent = new Intent(WBfensiActivity.this,
								WBysgrziliaoAct.class);
						intent.putExtra("UserID", MicroBlogID);
						startActivity(intent);
					} else {
						Intent intent = new Intent(WBfensiActivity.this,
								WBgrysziliaoActivity.class);
						intent.putExtra("DocUserID", MicroBlogID);
						startActivity(intent);
					}
				}
			}
		});

		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				showLoading("提示", "正在加载数据");
				// The page number advances before the request. list grows in place, so the
				// existing adapter, which holds the same instance, only needs
				// notifyDataSetChanged.
				pageIndex += 1;
				ArrayList<WBuserlistItem> tempList = getdata(pageIndex);
				list.addAll(tempList);
				Message msg = handlerMore.obtainMessage();
				msg.arg1 = tempList.size();
				msg.sendToTarget();

			}
		});
		btnTodoc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WBfensiActivity.this,
						WBmywbAcvitity.class);
				startActivity(intent);
			}
		});

	}

	private Handler handlerOne;
	private Handler handlerMore;
	Runnable runnableOne = new Runnable() {
		public void run() {
			// Replaces list with a new page-1 list, so handlerOne builds a new adapter rather than
			// notifying the old one.
			list = getdata(1);
			Message msg = handlerOne.obtainMessage();
			msg.arg1 = list.size();
			msg.sendToTarget();

		}
	};

	/**
	 * Never returns null: on a failed response or any exception it returns the empty list created
	 * first, which the handlers read as zero items.
	 */
	public ArrayList<WBuserlistItem> getdata(int pageIndex) {

		ArrayList<WBuserlistItem> listset = new ArrayList<WBuserlistItem>();
		HKRestClient client = new HKRestClient();
		try {
			String str = client
					.getString("PersonalInfomationService/GetfansOfList?userID="
							+ UserID + "&pageIndex=" + pageIndex + "&isothers="
							+ isothers + "");
			JSONObject json = new JSONObject(str);
			boolean isSuccess = json.getBoolean("IsSuccess");
			if (isSuccess) {
				JSONArray jsonArray = json.getJSONArray("ReturnData");
				if (jsonArray.length() > 0) {
					String Str = jsonArray.toString();
					Type listType = new TypeToken<ArrayList<WBuserlistItem>>() {
					}.getType();
					Gson jsonListParser = new Gson();
					listset = jsonListParser.fromJson(Str, listType);
					sizefor = jsonArray.length();
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络连接失败",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return listset;
	}

	private class LetterAdapter extends BaseAdapter {
		private Context context;
		private AsyncImageLoader asyncImageLoader;
		private ArrayList<WBuserlistItem> listover = new ArrayList<WBuserlistItem>();

		/**
		 * 要显示内容列表的构造函数
		 */
		public LetterAdapter(Context context, ArrayList<WBuserlistItem> list) {
			this.context = context;
			this.listover = list;
			asyncImageLoader = new AsyncImageLoader();
		}

		public int getCount() {
			return listover.size();
		}

		public Object getItem(int position) {
			return listover.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * 显示数据
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			WBuserlistItem letterItem = listover.get(position);
			View view = LayoutInflater.from(WBfensiActivity.this).inflate(
					R.layout.wb_gz_list, null);
			final WBfensiActivity.ViewHolder holder;
			holder = new WBfensiActivity.ViewHolder();
			holder.txtname = (TextView) view.findViewById(R.id.gz_name);
			holder.pic_tou = (ImageView) view
					.findViewById(R.id.imgUserAvatar);
			view.setTag(holder);
			holder.txtname.setText(ToDBC(letterItem.getUserWeboName()));
			String PicPath = GetPucUrl(letterItem.getPicPath());

			// The image view is tagged with its URL so the asynchronous callback can find it in ls
			// by that tag; if no view with that tag is attached when the image arrives, the image
			// is dropped.
			holder.pic_tou.setTag(PicPath);

			if (PicPath != null && !PicPath.equals("")) {
				Drawable cachedImage = asyncImageLoader.loadDrawable(context,
						PicPath, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) ls
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});

				// When loadDrawable returns null, the default picture shows until the callback
				// sets the loaded image.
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
		ImageView pic_tou;
		TextView txtname;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		showLoading("提示", "正在加载请稍候！");
		// The adapter is cleared and pageIndex reset before the thread starts, so the reload
		// begins from page 1 with an empty list view; handlerOne adds the footer only if none is
		// attached.
		pageIndex = 1;
		Thread thread1 = new Thread(runnableOne);
		ls.setAdapter(null);
		thread1.start();

	}

}
