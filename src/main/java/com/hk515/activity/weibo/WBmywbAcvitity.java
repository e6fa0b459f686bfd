/*
 * Shows a microblog feed in a list. A background thread fetches page 1 from
 * MicroBlogService/MicroBlogPage, then a Handler on the UI thread either builds MyAdapter over
 * wbList or shows a prompt when nothing came back. The footer button fetches later pages into
 * nextPageList on a new thread. handlerMore then appends that page to wbList and refreshes the
 * adapter, while loadMoreFailed rolls back the page number if the fetch throws. Worker threads and
 * handlers share wbList, nextPageList, sizeforlist and pageIndex, and a page with fewer than six
 * items is treated as the last one, which hides the footer.
 */
package com.hk515.activity.weibo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk515.Listener.WBListItemClickListener;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.IndexActivity;
import com.hk515.activity.R;
import com.hk515.common.AsyncImageLoader;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.WbItem;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBmywbAcvitity extends BaseActivity {
	private MyAdapter adapter;
	private Button btnfindys,btntiwen,btngeren;
	private SimpleAdapter mSimpleAdapter;
	List<Map<String, String>> list;
	List<Map<String, String>> list2;
	private Button btnDetail,btnfind,bt;
	private ListView lv;
	private ProgressBar pg;
	private String UserType;
	private String UserID;
	private String UserDetailID1;
	private String QuestionOrReplyNotReadCount;
	private String PrivateLetterNotReadCount;
	private Handler handler,handlerMore;
	int UserId = 0;
	String WeiboName = "";
	private LinearLayout moreView;
	/**
	 * Page last requested. The first load always asks for page 1, each footer tap increments this
	 * before fetching, and loadMoreFailed undoes that step.
	 */
	private int pageIndex=1;
	/**
	 * Item count of the first page as set by getdata. It stays 0 when that call gets no items,
	 * which sends the handler down its empty branch.
	 */
	private int sizeforlist;
	/**
	 * Once the first page arrives, wbList is the list the adapter and the click listener read.
	 * nextPageList holds only the latest extra page until handlerMore copies it in.
	 */
	ArrayList<WbItem> wbList=new ArrayList<WbItem>();
	ArrayList<WbItem> nextPageList=new ArrayList<WbItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_shouye);
		setClickGoTo(R.id.btnTopBack, IndexActivity.class);
		PropertiesManage pm = new PropertiesManage();
		UserLogin login = pm.GetUser();
		setText(R.id.btnTopBack, "大首页");
		UserType = login.getUserType();
		UserID = login.getId();
		// Footer row with the load-more button and its spinner. It is attached to the list only
		// when the first page is full.
		moreView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		lv=(ListView)findViewById(R.id.Gr_Shouyelist);
		setWbmain();
		setBackgroundDrawable(R.id.btnGoHome_wb, R.drawable.index);
		setClickGoTo(R.id.btnTopSX, WBfindksActivity.class);
		
		// Gets the first-page item count in arg1. For example, 6 items attach the footer before
		// setAdapter, so the button can load page 2, while 4 items hide it and show the list
		// alone. A failed request sends an empty message whose arg1 is 0, so it ends in the same
		// dialog as an empty feed.
		handler = new Handler() {
			public void handleMessage(Message message) {
				pdDialog.dismiss();
				if(message.arg1==0)
				{
					moreView.setVisibility(View.GONE);
					showDialogtoys();
				}
				else
				{
				if(sizeforlist<6)
				{
				moreView.setVisibility(View.GONE);
				adapter = new MyAdapter(WBmywbAcvitity.this,wbList);
				lv.setAdapter(adapter);
				}
				else
				{
					adapter = new MyAdapter(WBmywbAcvitity.this,wbList);
					// The footer is added before setAdapter because older Android releases reject
					// addFooterView once a ListView has an adapter.
					lv.addFooterView(moreView);
					lv.setAdapter(adapter);
				}
				lv.setOnItemClickListener(new WBListItemClickListener(WBmywbAcvitity.this,wbList));
				}
			}
		};
		// arg1 is the item count of the extra page. With 0 the footer is hidden and nothing is
		// appended, even if nextPageList still holds an earlier page. For example, a page of 3 is
		// appended and the footer is then hidden, since fewer than six items marks the last page.
		handlerMore = new Handler() {
			public void handleMessage(Message message) {
				pdDialog.dismiss();
				 if (message.arg1 == 0) {
					 MessShow("全部数据加载完毕");
					 moreView.setVisibility(View.GONE);
				 }
				 else{ 
				 if (message.arg1 < 6) {
					 moreView.setVisibility(View.GONE);
				 }
				// Switches the footer back from its loading state to the button, undoing what the
				// click listener set.
				bt.setVisibility(Button.VISIBLE);
				pg.setVisibility(View.GONE);
				// The new page is appended to wbList in place, so the existing adapter only
				// needs a refresh.
				wbList.addAll(nextPageList);
				adapter.notifyDataSetChanged();
				 }
				 lv.setOnItemClickListener(new WBListItemClickListener(WBmywbAcvitity.this,wbList));
			} 
		};
		 // Whichever handler message ends this load dismisses the progress dialog opened here.
		 showLoading("提示", "正在加载请稍候！");
			Thread thread=new Thread(new Runnable() {
				public void run() {
					try {
						getdata(1);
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
			bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Replacing the button with its spinner means a second tap cannot start a
					// parallel load while this one runs.
					pg.setVisibility(ProgressBar.VISIBLE);
					bt.setVisibility(Button.GONE);
					showLoading("提示", "正在加载数据");
					// pageIndex is changed on the UI thread before the worker reads it, so after
					// page 1 the first tap requests page 2.
					pageIndex=pageIndex+1;
					Thread thread=new Thread(new Runnable() {
						public void run() {
							try { 
								getdata2(pageIndex);
							} catch (JSONException e) {
								ErrorLog.W("YyghHospitalViewActivity", e);
								loadMoreFailed();
							} catch (IOException e) {
								ErrorLog.W("YyghHospitalViewActivity", e);
								loadMoreFailed();
							}
						}
					});
					thread.start();
				}
			});
	}
/**
 * Runs off the UI thread. wbList is replaced only when the call succeeds with a non-empty
 * array. Otherwise sizeforlist keeps its previous value, 0 on first load, and that is what the
 * handler receives.
 */
public void getdata(int i) throws IOException, JSONException
{
	HKRestClient client=new HKRestClient();
	String urlstring="MicroBlogService/MicroBlogPage?pageIndex="+String.valueOf(i);
	String jsonData=client.getString(urlstring);
	JSONObject json= new JSONObject(jsonData);
	boolean IsSuccess=json.getBoolean("IsSuccess");
	if (IsSuccess) {
		JSONArray jsonArray = json.getJSONArray("ReturnData");
		if (jsonArray.length() > 0) {
			String itemsJson = jsonArray.toString();
			Type listType = new TypeToken<ArrayList<WbItem>>() {}.getType();
			Gson gson = new Gson();
			wbList = gson.fromJson(itemsJson, listType);
			sizeforlist = jsonArray.length();
			// The unread counts are read only from the first item of the page.
			JSONObject obj = jsonArray.getJSONObject(0);
			QuestionOrReplyNotReadCount = obj
					.getString("QuestionOrReplyNotReadCount");
			PrivateLetterNotReadCount = obj
					.getString("PrivateLetterNotReadCount");
		} 
		else {
			pdDialog.dismiss();
		}
	}
	// The message is sent whether or not IsSuccess held, so the handler still dismisses the
	// loading dialog.
	Message message = handler.obtainMessage();
	message.arg1 = sizeforlist;
	message.sendToTarget();
}
/**
 * Fetches page i into nextPageList for handlerMore to append to wbList, and reports its item
 * count to handlerMore. IsSuccess is not checked here. A response without ReturnData throws
 * JSONException, which run() logs before loadMoreFailed restores the footer.
 */
public void getdata2(int i) throws IOException, JSONException
{
	HKRestClient client=new HKRestClient();
	String urlstring="MicroBlogService/MicroBlogPage?pageIndex="+String.valueOf(i);
	String jsonData=client.getString(urlstring);
	JSONObject json= new JSONObject(jsonData);
	JSONArray jsonArray=json.getJSONArray("ReturnData");
	// A count of 0 leaves nextPageList unchanged, and handlerMore skips the append in that case.
	int count = jsonArray.length();
	if(count>0)
	{
		String itemsJson = jsonArray.toString();
		Type listType = new TypeToken<ArrayList<WbItem>>() {}.getType();
		Gson gson = new Gson();
		nextPageList = gson.fromJson(itemsJson, listType);
	} 
	
	 Message msg = handlerMore.obtainMessage();
	 msg.arg1 = count;
	 msg.sendToTarget();
}
/**
 * Called from the worker thread, so the recovery is posted to handlerMore's thread, the UI thread.
 * Decrementing pageIndex makes the next tap request the same page again.
 */
private void loadMoreFailed() {
	handlerMore.post(new Runnable() {
		public void run() {
			pdDialog.dismiss();
			pageIndex = pageIndex - 1;
			bt.setVisibility(Button.VISIBLE);
			pg.setVisibility(View.GONE);
		}
	});
}
/**
 * Shown when the first load returns no items or fails. OK opens WBfindksActivity, the same screen
 * as the top-right button, and Cancel only closes the dialog.
 */
public void showDialogtoys() {
	new AlertDialog.Builder(this)
			.setIcon(0)
			.setTitle("")
			.setMessage(
					"您还没有关注任何医生或关注的医生没有发布微博，请先进入关注对您有帮助的医生或者已经发布微博的医生。")
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							Intent intet = new Intent(
									WBmywbAcvitity.this,
									WBfindksActivity.class);
							startActivity(intet);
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
/**
 * Reads straight from the list it is given, so appending to wbList and calling
 * notifyDataSetChanged is enough to show new rows. getItemId returns the position.
 */
private class MyAdapter extends BaseAdapter {
	private ArrayList<WbItem> listset = new ArrayList<WbItem>();

	private Context context;
	private AsyncImageLoader asyncImageLoader;

	public MyAdapter(Context context, ArrayList<WbItem> arraylist) {
		super();
		this.context = context;
		this.listset = arraylist;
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
		final WbItem wbitem = listset.get(position);

		// A new row is inflated on every call and convertView is never reused, so each row gets a
		// fresh holder and image view.
		convertView = LayoutInflater.from(WBmywbAcvitity.this).inflate(
				R.layout.wb_shouye_list, null);

		ViewHolder holder = new ViewHolder();
		holder.txtUserWeboName = (TextView) convertView
				.findViewById(R.id.weiboTextTitle);
		holder.txtMicroBlogContent = (TextView) convertView
				.findViewById(R.id.weiboTextContent);
		holder.txtreplyCount = (TextView) convertView
				.findViewById(R.id.wb_huifu2);
		holder.pic_tou = (ImageView) convertView.findViewById(R.id.img_wbsy);
		holder.txttime = (TextView) convertView
				.findViewById(R.id.weiboTexttime);
		convertView.setTag(holder);
		holder.txtUserWeboName.setText(wbitem.getUserWeboName());
		holder.txtMicroBlogContent.setText(ToDBC(wbitem.getMicroBlogContent()));
		holder.txtreplyCount.setText(wbitem.getReplyCount());
		holder.txttime.setText(wbitem.getCreateDate());

		String PicPath = GetPucUrl(wbitem.getPicPath());
		// The URL becomes the ImageView's tag so the async callback can find the views still bound
		// to it with findViewWithTag on each visible row. If no such view is in the list, every
		// lookup returns null and the image is dropped.
		holder.pic_tou.setTag(PicPath);
		// With a null or empty picture path no load starts, and the image view keeps whatever its
		// layout sets.
		if (PicPath != null && !PicPath.equals("")) {
			Drawable cacheImage = asyncImageLoader.loadDrawable(context,
					PicPath, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							for (int k = 0; k < lv.getChildCount(); k++) {
								ImageView imageViewByTag = (ImageView) lv.getChildAt(k)
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									System.out.println("img*-*-2");
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						}
					});
			// A cached drawable is shown at once. Otherwise the default image stays until the
			// callback finds the view by its tag.
			if (cacheImage == null) {
				holder.pic_tou.setImageResource(R.drawable.defaultt);
			} else {
				holder.pic_tou.setImageDrawable(cacheImage);
			}
		}
		holder.pic_tou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intet;
				// Posts with UserType "3" open WBysgrziliaoAct with UserID. The viewer's own posts
				// and all others open WBgrysziliaoActivity
				// with DocUserID.
				if(wbitem.getUserType().equals("3"))
				{
					intet=new Intent(WBmywbAcvitity.this,WBysgrziliaoAct.class);
					intet.putExtra("UserID", wbitem.getUserID());
					startActivity(intet);
				}
				else if(wbitem.getUserID().equals(UserID)){
					intet = new Intent(WBmywbAcvitity.this,
						WBgrysziliaoActivity.class);
					intet.putExtra("DocUserID", UserID);
					startActivity(intet);
				}else {
				intet = new Intent(WBmywbAcvitity.this,
						WBgrysziliaoActivity.class);
				intet.putExtra("DocUserID", wbitem.getUserID());
				startActivity(intet);
				}
			}
		});
		return convertView;
	}

}

/**
 * Views of one row, filled by getView and stored as that row's tag.
 */
static class ViewHolder {
	TextView txtUserWeboName;
	TextView txtreplyCount;
	TextView txttime;
	TextView txtMicroBlogContent;
	ImageView pic_tou;
}
}
