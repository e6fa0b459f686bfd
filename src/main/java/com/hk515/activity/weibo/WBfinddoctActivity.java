/*
 * Shows a paged list of private doctors from the UserService REST endpoint and opens a doctor's
 * profile on tap. onCreate starts a worker thread that fetches page 1 through GetPrivateDoctorList
 * and posts the row count to handlerOne, which builds MyAdapter over the shared list field. The
 * load-more footer button starts another thread that fetches the next pageIndex and posts that
 * page to handler, which appends it to the same list and refreshes the adapter. Whether the footer
 * shows depends on the list holding at least 6 rows. The two GetJc_Area overloads fetch province
 * and city lists as AreaItem lists.
 */
package com.hk515.activity.weibo;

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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.common.AsyncImageLoader;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.AreaItem;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找私人医生
 */

public class WBfinddoctActivity extends BaseActivity {
	private ListView myListView;
	/**
	 * Rows of the doctor list, each a map with DoctorInfo, DoctorUserId, PicPath, DoctorName and
	 * Price; assigned by the first-page worker thread, then grown in place by handler on the main
	 * thread and shared by reference with MyAdapter.
	 */
	private List<Map<String, String>> list;
	private MyAdapter adapter;
	List<AreaItem> list_province = new ArrayList<AreaItem>();
	List<AreaItem> list_city = new ArrayList<AreaItem>();
	private int ksId;
	private Spinner ProvinceSpinner;
	private String DepartmentsName;
	private Spinner CitySpinner;
	private int numforqy = 0;
	private int sdpdid = 0;
	private Button btn_chengshi ;
	private String cityName;
	private String doctorName;
	private int cityId;
	private int cityid = 0;
	private String UserID;
	private LinearLayout moreView;
	private Button loadMoreButton;
	/**
	 * Page last requested; the first load uses 1 and each load-more click advances it before
	 * fetching.
	 */
	private int pageIndex = 1;// 页数
	private Handler handler;
	private Handler handlerOne ;
	private ProgressBar pg;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.kscitydoctorlist);
		// The dialog stays up until handlerOne receives the first page and dismisses it.
		showLoading("提示", "正在加载请稍候");

		PropertiesManage properties = new PropertiesManage();
		UserLogin user = properties.GetUser();
		UserID = user.getId();
		
		setText(R.id.topMenuTitle, "找私人医生");
		setText(R.id.btnTopSX, "选择城市");
		setClickBackListener(R.id.btnTopBack);
		
		myListView = ((ListView) findViewById(R.id.ksfinddoctorlistView));
		ProvinceSpinner = (Spinner) findViewById(R.id.sp_con);
		CitySpinner = (Spinner) findViewById(R.id.sp_cit);

		ProvinceSpinner.setVisibility(View.GONE);
		CitySpinner.setVisibility(View.GONE);
		setnotsee(R.id.btnTopSX);
		
		// Footer holding the load-more button and its progress bar; it is attached to the list
		// only while the first page or the grown list has at least 6 rows.
		moreView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.moredata, null);
		loadMoreButton = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		
		// Receives the first page's row count in arg1: 0 shows a not-found message and drops the
		// footer, anything else builds the adapter and sets the footer from the row count.
		handlerOne = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				if(msg.arg1==0){
					MessShow("没有找到符合你的医生");
					if (myListView.getFooterViewsCount() > 0) {
						myListView.removeFooterView(moreView);
					}
				}else{
					// The adapter wraps the list field itself, so rows that handler appends later
					// appear after notifyDataSetChanged without a new adapter.
					adapter = new MyAdapter(list);
					if (list.size() >= 6) {
						// The count check keeps the footer from being added twice.
						if (myListView.getFooterViewsCount() <= 0) {
							myListView.addFooterView(moreView);
						}
					} else {
						if (myListView.getFooterViewsCount() > 0) {
							myListView.removeFooterView(moreView);
						}
					}
					myListView.setAdapter(adapter);
				}
			}
		};
		
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The blocking request runs here, off the main thread.
				list = GetPrivateDoctorList(pageIndex);
				final Message msg = handlerOne.obtainMessage();
				msg.arg1 = list.size();
				msg.sendToTarget();
				// Views may only be changed on the main thread; 6 rows or more shows the load-more
				// button, fewer hides both the button and the progress bar.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (list.size() >= 6) {
							loadMoreButton.setVisibility(View.VISIBLE);
							pg.setVisibility(View.GONE);
						} else {
							loadMoreButton.setVisibility(View.GONE);
							pg.setVisibility(View.GONE);
						}
					}
				});
				
			}
		});

		
		// Handles a load-more page: appends it, then sets the footer from the grown total and the
		// page size. Example: 10 rows plus a page of 3 gives 13, so the button shows again and the
		// footer stays; a later page of 0 shows the all-loaded message and removes the footer.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				list.addAll((List<Map<String, String>>) msg.obj);
				if (list.size() >= 6) {
					loadMoreButton.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
				} else {
					if (myListView.getFooterViewsCount() > 0) {
						myListView.removeFooterView(moreView);
					}
				}
				if(msg.arg1 == 0){
					MessShow("全部数据加载完毕");
					if (myListView.getFooterViewsCount() > 0) {
						myListView.removeFooterView(moreView);
					}
				}
				adapter.notifyDataSetChanged();
			}
		};

	
		list = new ArrayList<Map<String, String>>();
		// The list is fetched once the fields its thread uses are set.
		thread.start();

		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				loadMoreButton.setVisibility(View.GONE);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						// Advanced before the request on every click; since GetPrivateDoctorList
						// returns an empty list on any error, a failed page reaches handler as 0
						// rows and is reported as all data loaded.
						pageIndex++;
						List<Map<String, String>> tempList = GetPrivateDoctorList(pageIndex);
						final Message msg = handler.obtainMessage();
						msg.arg1 = tempList.size();
						// The handler appends the rows on the main thread before it reads the
						// grown list.
						msg.obj = tempList;
						msg.sendToTarget();
					}
				});
				thread.start();
			}
		});

		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rows are the HashMaps built in GetPrivateDoctorList; DoctorUserId picks the
				// profile to open.
				HashMap<String, String> map = (HashMap<String, String>) myListView.getItemAtPosition(arg2);
				String UserId=map.get("DoctorUserId");
				// Both branches open WBgrysziliaoActivity with DocUserID; in the first the
				// logged-in user's id is passed, which equals the tapped row's id.
				if(UserID.equals(UserId)){
					Intent intent = new Intent(WBfinddoctActivity.this, WBgrysziliaoActivity.class);
					intent.putExtra("DocUserID", UserID);
					startActivity(intent);
				}else{
					
					Intent intent = new Intent(WBfinddoctActivity.this, WBgrysziliaoActivity.class);
					intent.putExtra("DocUserID", UserId);
					startActivity(intent);
					}
			}
		});

			
	}
		/**
		 * 分页获取私人医生列表
		 * @param pageIndex
		 * @return
		 */
		private List<Map<String, String>> GetPrivateDoctorList(int pageIndex) {
			// Builds one five-key map per ReturnData element. A false IsSuccess or an empty array
			// shows a message and returns an empty list; any exception is logged and the rows
			// parsed so far are returned, so the result is never null.
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			HKRestClient rc = new HKRestClient();
			String strJson = "";
			try {
				strJson = rc.getString("UserService/GetGetPrivateletterBusinessList?pageIndex=" + pageIndex);
				JSONObject jsonO = new JSONObject(strJson);
				boolean IsSuccess = jsonO.getBoolean("IsSuccess");
				if(IsSuccess){
					JSONArray jsonA = jsonO.getJSONArray("ReturnData");
					if(jsonA.length()>0){
						for (int i = 0; i < jsonA.length(); i++) {
							JSONObject itemO = jsonA.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("DoctorInfo", itemO.getString("DoctorInfo"));
							map.put("DoctorUserId", itemO.getString("DoctorUserId"));
							map.put("PicPath", itemO.getString("PicPath"));
							map.put("DoctorName", itemO.getString("DoctorName"));
							map.put("Price", itemO.getString("Price"));
							list.add(map);
						}
					} else {
						MessShow("没有数据");
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络连接失败",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				ErrorLog.W("YpDrugViewActivity", e);
			}
			return list;
		}

	
	/**
	 * 获取总的省(自治区)、直辖市、港澳台
	 * 
	 * @return list_area
	 */

	protected List<AreaItem> GetJc_Area() {
		// Turns each ReturnData element into an AreaItem of its position, Name and Id; on an IO or
		// JSON error the items parsed so far are returned, e.g. a failure at the third element
		// leaves two.
		HKRestClient rc = new HKRestClient();
		List<AreaItem> list_area = new ArrayList<AreaItem>();
		String strjson = "";
		try {
			strjson = rc.getString("UserService/GetOpenWebProvinces");
			JSONObject jasonobject = new JSONObject(strjson);
			JSONArray jasonarray = jasonobject.getJSONArray("ReturnData");
			for (int i = 0; i < jasonarray.length(); i++) {
				JSONObject Jo = jasonarray.getJSONObject(i);
				AreaItem item = new AreaItem(i, Jo.getString("Name"),
						Jo.getString("Id"));
				list_area.add(item);
			}
		} catch (IOException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		} catch (JSONException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		}

		return list_area;
	}

	/**
	 * 通过拿到的省份ID，获取其城市列表
	 * 
	 * @param sdpdid
	 * @return list_area
	 */
	protected List<AreaItem> GetJc_Area(int sdpdid) {
		// Same parsing as the province list, for the cities of province sdpdid sent as sId.
		List<AreaItem> list_area = new ArrayList<AreaItem>();
		HKRestClient rc = new HKRestClient();
		String strjson = "";
		try {
			strjson = rc.getString("UserService/GetOpenWebCity?sId=" + sdpdid);
			JSONObject jasonobject = new JSONObject(strjson);
			JSONArray jasonarray = jasonobject.getJSONArray("ReturnData");
			for (int i = 0; i < jasonarray.length(); i++) {
				JSONObject Jo = jasonarray.getJSONObject(i);
				AreaItem item = new AreaItem(i, Jo.getString("Name"),
						Jo.getString("Id"));
				list_area.add(item);
			}
		} catch (IOException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		} catch (JSONException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		}

		return list_area;
	}

	
	/**
	 * Renders rows straight from the list it is given, so it sees every row later appended to the
	 * activity's list.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
		private AsyncImageLoader asyncImageLoader;

		public MyAdapter(List<Map<String, String>> list1) {
			this.list1 = list1;
			this.asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return list1.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list1.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			Map<String, String> map = list1
					.get(arg0);
			// Subviews are looked up only for a newly inflated row; a recycled row reuses the
			// ViewHolder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(WBfinddoctActivity.this)
						.inflate(R.layout.wb_payman, null);
				viewHolder = new ViewHolder();
				viewHolder.img = (ImageView) convertView
						.findViewById(R.id.imgUserAvatar);
				viewHolder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				viewHolder.tvNameInfo = (TextView) convertView
						.findViewById(R.id.textViewtext);
				viewHolder.txttext = (TextView) convertView.findViewById(R.id.textViewyy);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The first line joins DoctorName and DoctorInfo with a comma; the second shows Price
			// followed by 元/月.
			viewHolder.tvName.setText(map.get("DoctorName")+","+map.get("DoctorInfo"));
			viewHolder.tvNameInfo.setText(map.get("Price")+"元/月");
			viewHolder.txttext.setText("私人医生 >>");
			 String PicPath = map.get("PicPath");
			// 绑定图像
			if (PicPath != null && !PicPath.equals("")) {
				final String  imgPath = GetPucUrl(PicPath);
				// With the URL as tag, a callback finds no view once this row has been recycled
				// for another doctor's image, so a late image is not drawn into the wrong row.
				viewHolder.img.setTag(imgPath);
				// 没有缓存图片时先显示默认图，加载完成后通过回调按 tag 找到对应的 ImageView 显示
				Drawable cachedImage = asyncImageLoader.loadDrawable(
						WBfinddoctActivity.this,imgPath,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) myListView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag
											.setImageDrawable(imageDrawable);
								}
							}
						});
				if (cachedImage == null) {
					viewHolder.img
							.setImageResource(R.drawable.defaultt);
				} else {
					viewHolder.img.setImageDrawable(cachedImage);
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's subviews so findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		ImageView img;
		TextView tvName;
		TextView tvNameInfo;
		TextView txttext;
	}

	

	
}
