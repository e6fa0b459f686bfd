/*
 * Lists the doctors of the department in the DepartmentId extra, with province and city filters
 * and paging. The first page is fetched on a worker thread with both area ids 0, and handlerOne
 * wraps the resulting list in a MyAdapter, attaching the load-more footer when it has at least 6
 * rows. Each load-more click fetches the next page with the current sdpdid and cityid, and handler
 * appends it to list. Picking a city resets pageIndex to 1 and refetches through handlerOne.
 * Tapping a doctor opens WBgrysziliaoActivity with that doctor's user id.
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
import android.widget.ArrayAdapter;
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

//微博科室下医生列表页面  
public class WBKsDoctorListActivity extends BaseActivity {

	private ListView myListView;
	private List<Map<String, String>> list;
	private Button loadMoreButton;
	private Handler handler;
	/**
	 * Replaces the whole result, for the first page and after a city change; handler only appends
	 * load-more pages.
	 */
	private Handler handlerOne;
	private MyAdapter adapter;
	private ProgressBar pg;
	private LinearLayout moreView;
	private String UserID;
	private String DepartmentsName;
	private String doctorName;

	private int ksId;
	private int cityId;

	private Spinner ProvinceSpinner;
	List<AreaItem> list_province = new ArrayList<AreaItem>();
	private Spinner CitySpinner;
	List<AreaItem> list_city = new ArrayList<AreaItem>();
	private String cityName;
	private Button btn_chengshi;
	/**
	 * Counts city selections so the first one, fired automatically when the city adapter is set,
	 * does not reload.
	 */
	private int numforqy = 0;

	/**
	 * Province and city ids from the spinners; both stay 0 until chosen and go with every later
	 * request.
	 */
	private int sdpdid = 0;
	private int cityid = 0;

	private int pageIndex = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kscitydoctorlist);

		// The dialog opened here is closed by handlerOne when the first page arrives.
		showLoading("提示", "正在加载请稍候");

		PropertiesManage propertiesManage = new PropertiesManage();
		UserLogin user = propertiesManage.GetUser();
		UserID = user.getId();
		// DepartmentId must hold a decimal integer; a missing or non-numeric extra makes parseInt
		// throw and onCreate fails.
		ksId = Integer.parseInt(getIntent().getStringExtra("DepartmentId"));

		doctorName = getIntent().getStringExtra("doctorName");
		DepartmentsName = getIntent().getStringExtra("DepartmentsName");
		if (DepartmentsName == null) {
			setText(R.id.topMenuTitle, "找医生");
		} else {

			setText(R.id.topMenuTitle, DepartmentsName);
		}
		// 选择城市
		setText(R.id.btnTopSX, "选择城市");
		setClickBackListener(R.id.btnTopBack);
		myListView = (ListView) findViewById(R.id.ksfinddoctorlistView);
		ProvinceSpinner = (Spinner) findViewById(R.id.sp_con);
		CitySpinner = (Spinner) findViewById(R.id.sp_cit);

		// The spinners stay hidden until the city button is pressed.
		ProvinceSpinner.setVisibility(View.GONE);
		CitySpinner.setVisibility(View.GONE);
		// 点击显示省份、城市选择
		btn_chengshi = (Button) findViewById(R.id.btnTopSX);
		btn_chengshi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProvinceSpinner.setVisibility(View.VISIBLE);
				CitySpinner.setVisibility(View.VISIBLE);

				// setsheng fetches the provinces, and picking one fills the city spinner.
				setsheng();
				setnotsee(R.id.btnTopSX);
			}
		});

		moreView = (LinearLayout) getLayoutInflater().inflate(R.layout.moredata, null);
		loadMoreButton = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);

		handlerOne = new Handler() {

			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				// No rows: the footer is removed and any adapter set earlier stays in place.
				if (msg.arg1 == 0) {
					MessShow("没有找到符合你的医生");
					// 清除更多
					if (myListView.getFooterViewsCount() > 0) {
						myListView.removeFooterView(moreView);
					}
				} else {
					// The new adapter wraps the current list object, so later appends to list show
					// up in it.
					adapter = new MyAdapter(list);
					// The footer follows the row count: 6 or more rows attach it once, fewer
					// remove it. It changes before setAdapter, so the adapter is set with the
					// footer already in place.
					if (list.size() >= 6) {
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

		Thread thread = new Thread(new Runnable() {

			public void run() {
				list = GetDoctorByKsCityList(0, 0, ksId, pageIndex);

				Message msg = handlerOne.obtainMessage();
				// Only the row count travels; handlerOne reads list itself rather than msg.obj.
				msg.arg1 = list.size();
				msg.sendToTarget();

				// Button visibility inside the footer is set separately, with the same 6-row
				// threshold.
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

		// 初始化Handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// list only grows here, so after a full first page the size stays at 6 or more and
				// the button returns even after a short page: 6 rows then 2 rows gives 8. Only the
				// next, empty page removes the footer.
				list.addAll((List<Map<String, String>>) msg.obj);
				if (list.size() >= 6) {
					loadMoreButton.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
				} else {
					if (myListView.getFooterViewsCount() > 0) {
						myListView.removeFooterView(moreView);
					}
				}
				if (msg.arg1 == 0) {
					MessShow("全部数据加载完毕");
					// 清除更多
					if (myListView.getFooterViewsCount() > 0) {
						myListView.removeFooterView(moreView);
					}
				}
				// The load-more footer is attached only in handlerOne's branch that creates
				// adapter, so an adapter exists whenever this runs.
				adapter.notifyDataSetChanged();
			}
		};

		list = new ArrayList<Map<String, String>>();
		// The list is fetched once the fields its thread uses are set.
		thread.start();

		// 获取更多按钮的单击事件，显示加载进度圈，启动线程获取下一页数据
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
                // 显示加载框  
                pg.setVisibility(View.VISIBLE);
                
                // 隐藏加载按钮  
                loadMoreButton.setVisibility(View.GONE);
                
				// 开启线程
				Thread thread = new Thread(new Runnable() {
					public void run() {
						pageIndex++;
						// Uses the area ids chosen so far, so load-more pages keep the current
						// filter.
						List<Map<String, String>> tempList = GetDoctorByKsCityList(sdpdid, cityid, ksId, pageIndex);

						Message msg = handler.obtainMessage();
						msg.arg1 = tempList.size();
						msg.obj = tempList;

						msg.sendToTarget();
					}
				});
				thread.start();
			}
		});

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View arg1, int arg2, long arg3) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) myListView.getItemAtPosition(arg2);
				String UserId = map.get("DoctorUserId");
				// 判断当前登录用户是否为该医生用户
				if (UserID.equals(UserId)) {
					Intent intent = new Intent(WBKsDoctorListActivity.this, WBgrysziliaoActivity.class);
					intent.putExtra("DocUserID", UserID);
					startActivity(intent);
				} else {
					Intent intent = new Intent(WBKsDoctorListActivity.this, WBgrysziliaoActivity.class);
					intent.putExtra("DocUserID", UserId);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Runs on the main thread from the city button click, fetching the provinces before binding
	 * them.
	 */
	private void setsheng() {
		// 绑定Adapter到控件
		list_province = GetJc_Area();
		ArrayAdapter<AreaItem> areaAdapter = new ArrayAdapter<AreaItem>(this, android.R.layout.simple_spinner_item,
				list_province);
		areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ProvinceSpinner.setPrompt("请选择省份");
		ProvinceSpinner.setAdapter(areaAdapter);

		ProvinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// The selected item's getID is used as an index into list_province, and that
				// entry's getPnumber is parsed as the province id; parseInt throws if it is not
				// numeric.
				int sdpdid_p = ((AreaItem) ProvinceSpinner.getSelectedItem()).getID();
				((AreaItem) ProvinceSpinner.getSelectedItem()).getValue();
				sdpdid = Integer.parseInt(list_province.get(sdpdid_p).getPnumber());
				
				setcity(sdpdid);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	private void setcity(final int sdpdid) {

		// 绑定Adapter到控件
		list_city = GetJc_Area(sdpdid);
		ArrayAdapter<AreaItem> areaAdapter = new ArrayAdapter<AreaItem>(this, android.R.layout.simple_spinner_item,
				list_city);
		areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		CitySpinner.setPrompt("请选择城市");
		CitySpinner.setAdapter(areaAdapter);

		CitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				int cityid_city = ((AreaItem) CitySpinner.getSelectedItem()).getID();
				((AreaItem) CitySpinner.getSelectedItem()).getValue();
				// Same lookup as for provinces, against list_city.
				cityid = Integer.parseInt(list_city.get(cityid_city).getPnumber());
				// 首次自动选中时不重新加载
				if (numforqy > 0) {

					
					// Empties the rows the current adapter holds before the thread replaces list
					// with the new page 1.
					list.clear();

					Thread thread = new Thread(new Runnable() {

						public void run() {
							
							myListView.getFooterViewsCount();

							pageIndex = 1;
							list = GetDoctorByKsCityList(sdpdid, cityid, ksId, pageIndex);

							Message msg = handlerOne.obtainMessage();
							msg.arg1 = list.size();
							msg.sendToTarget();
						}
					});
					thread.start();
				}
				numforqy++;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

	}

	private List<Map<String, String>> GetDoctorByKsCityList(int sId, int cityId, int ksId, int pageIndex) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		HKRestClient hk = new HKRestClient();

		String Url = "YyghService/GetByDepartmentsIdDoctorView?i=" + pageIndex + "&cityId=" + cityId + "&ksid="
				+ ksId;

		try {
			// Example: sId 0, cId 0, ddId 12, page 1 requests
			// UserService/GetHospitalDoctorList?sId=0&cId=0&ddId=12&pageIndex=1&doctorName=
			// followed by the name; with no doctorName extra, string concatenation sends the text
			// null.
			String doctorJson = hk.getString("UserService/GetHospitalDoctorList?sId=" + sId + "&cId=" + cityId
					+ "&ddId=" + ksId + "&pageIndex=" + pageIndex + "&doctorName=" + doctorName);
			JSONObject jObject = new JSONObject(doctorJson);
			boolean IsSuccess = jObject.getBoolean("IsSuccess");
			// An exception, an IsSuccess of false or an empty ReturnData gives an empty list,
			// which both handlers treat as no rows.
			if (IsSuccess) {
				JSONArray arrData = jObject.getJSONArray("ReturnData");
				if (arrData.length() > 0) {

					for (int i = 0; i < arrData.length(); i++) {
						JSONObject item = arrData.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("DoctorInfo", item.getString("DoctorInfo"));
						map.put("DoctorUserId", item.getString("DoctorUserId"));
						map.put("PicPath", item.getString("PicPath"));
						map.put("DoctorName", item.getString("DoctorName"));
						list.add(map);
					}

				} else {
					MessShow("没有数据");
				}

			} else {
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			ErrorLog.W("YpDrugViewActivity", e);

		}
		return list;
	}

	/**
	 * There is no IsSuccess check: a missing ReturnData throws JSONException and yields an empty
	 * list. Only IOException and JSONException are caught; other exceptions reach the caller.
	 */
	protected List<AreaItem> GetJc_Area() {
		List<AreaItem> list_area = new ArrayList<AreaItem>();
		HKRestClient hk = new HKRestClient();
		try {

			String rangeString = hk.getString("UserService/GetOpenWebProvinces");
			JSONObject jObject = new JSONObject(rangeString);
			JSONArray data = jObject.getJSONArray("ReturnData");

			for (int i = 0; i < data.length(); i++) {
				JSONObject jsonObject2 = data.getJSONObject(i);
				// Each item gets its position i as first argument, which the selection listeners
				// later use to index back into this list.
				AreaItem item = new AreaItem(i, jsonObject2.getString("Name"), jsonObject2.getString("Id"));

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
	 * Same as the province fetch, but for the cities of province sdpdid.
	 */
	protected List<AreaItem> GetJc_Area(int sdpdid) {
		List<AreaItem> list_area = new ArrayList<AreaItem>();
		HKRestClient hk = new HKRestClient();
		try {

			String rangeString = hk.getString("UserService/GetOpenWebCity?sId=" + sdpdid);
			JSONObject jObject = new JSONObject(rangeString);
			JSONArray data = jObject.getJSONArray("ReturnData");

			for (int i = 0; i < data.length(); i++) {
				JSONObject jsonObject2 = data.getJSONObject(i);
				AreaItem item = new AreaItem(i, jsonObject2.getString("Name"), jsonObject2.getString("Id"));

				list_area.add(item);
			}
		} catch (IOException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		} catch (JSONException e) {
			ErrorLog.W("YyghSearchHospitalActivity", e);
		}
		return list_area;
	}

	// 自定义适配器
	private class MyAdapter extends BaseAdapter {
		/**
		 * Holds the list passed to the constructor, not a copy, so appending to the activity's
		 * list and calling notifyDataSetChanged shows the new rows.
		 */
		private List<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
		private AsyncImageLoader asyncImageLoader;

		public MyAdapter(List<Map<String, String>> list) {
			list1 = list;
			asyncImageLoader = new AsyncImageLoader();
		}

		public int getCount() {
			return list1.size();
		}

		public Object getItem(int position) {
			return list1.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			final Map<String, String> map = list1.get(position);
			ViewHolder holder = null;
			// A row view is inflated only when no recycled one is offered; its holder is kept as
			// the tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(WBKsDoctorListActivity.this).inflate(R.layout.ypdrugviewtext, null);// 加载你自定义的布局
				holder = new ViewHolder();

				holder.img = (ImageView) convertView.findViewById(R.id.imgUserAvatar);

				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvNameInfo = (TextView) convertView.findViewById(R.id.textViewYpDrug);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvName.setText(map.get("DoctorName"));
			holder.tvNameInfo.setText(map.get("DoctorInfo"));

			String PicPath = map.get("PicPath");
			if (PicPath != null && !PicPath.equals("")) {
				String imgPath = GetPucUrl(PicPath);
				// The URL tag ties the image view to its picture: when the load finishes,
				// findViewWithTag finds a view only while one still carries that URL, so a
				// recycled row is not given another doctor's picture.
				holder.img.setTag(imgPath);
				
				Drawable cachedImage = asyncImageLoader.loadDrawable(WBKsDoctorListActivity.this, imgPath,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								ImageView imageViewByTag = (ImageView) myListView.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});
				// A cached image shows at once; otherwise the default picture stays until the
				// callback sets the loaded one.
				if (cachedImage == null) {
					holder.img.setImageResource(R.drawable.defaultt);
				} else {
					holder.img.setImageDrawable(cachedImage);
				}
			}

			return convertView;
		}
	}

	/**
	 * This nested holder shadows the package-level ViewHolder inside this class, so getView uses
	 * these three fields.
	 */
	private class ViewHolder {
		ImageView img;
		TextView tvName;
		TextView tvNameInfo;
	}
}
