/*
 * Lists the districts of the saved city and records the chosen one in the host activity's intent.
 * getAreaList posts hashed parameters to GetCityAreaList and appends each returned Id/Name pair to
 * AreaAdapter.dataList. When anything comes back, it puts a "不限" entry with Id "0" in front. Row
 * clicks and getView share areaId and clickTag: until a click the first row is highlighted, and
 * afterwards the row whose Id equals areaId is highlighted. refreshData clears the list and
 * reloads it for the current city.
 */
package com.hk515.activity.registration.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.hk515.activity.BaseFragment;
import com.hk515.activity.R;
import com.hk515.activity.registration.HospitalListActivity;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AreaListFragment extends BaseFragment {

	public static final String KEY_AREA_NAME = "area_name";
	public static final String KEY_AREA_ID = "areaId";
	/**
	 * Id of the last clicked row. Once clickTag is set, getView compares each row's Id with it.
	 */
	String areaId = "";

	private ListView areaList;
	private AreaAdapter adapter;
	private Handler defaultHandler;
	/**
	 * City id seen at the previous refresh. It starts at "0", so the first refreshData with any
	 * other city id resets clickTag.
	 */
	private String oldCityId = "0";
	/**
	 * False means no row has been picked for the current city, and getView then highlights
	 * position 0 instead of matching areaId.
	 */
	private boolean clickTag = false;
	
	
	public AreaListFragment() {
		super();
	}
	
	/**
	 * The handler gets message 2 when a row is clicked and 3 when a load returns no districts. Both
	 * messages are skipped when it is null, as after the no-argument constructor.
	 */
	public AreaListFragment(Handler defaultHandler) {
		super();
		this.defaultHandler = defaultHandler;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setContentView(inflater,R.layout.sliding_right);
		
		areaList = (ListView) contentView.findViewById(R.id.area_list );
		
		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}
	
	public void initData(){
		adapter = new AreaAdapter(getActivity());
		areaList.setAdapter(adapter);
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				clickTag = true;
				if (defaultHandler != null) {
					defaultHandler.sendEmptyMessage(2);
				}
				// The area keys are added to the activity's existing extras bundle, or to a new
				// one if it has none, and the bundle is written back into that activity's intent.
				Bundle eBundle = getActivity().getIntent().getExtras();
				if(eBundle==null){
					eBundle = new Bundle();
				}
				Map<String,String> mMap = adapter.dataList.get(position);
				areaId = mMap.get("Id");
				String areaName = mMap.get("Name");
				// A row without an Id leaves the earlier area extras in place. The "不限" row has Id
				// "0" and is stored like any other row.
				if ((areaId != null) && (!areaId.equals(""))) {
					eBundle.putString(KEY_AREA_ID, areaId);
					eBundle.putString(KEY_AREA_NAME, areaName);
				}
				getActivity().getIntent().putExtras(eBundle);
				// Redraws the rows so the highlight moves to the clicked Id.
				adapter.notifyDataSetChanged();
			}
		});
		
		String cityID = propertiesManage.getCityID();
		getAreaList(getActivity(),cityID);
	}
	
	/*
	 * 刷新数据
	 */
	@Override
	public void refreshData() {
		// The list is emptied before the request goes out, so rows from the previous city are not
		// mixed with the new ones. Example: switching the city from "3" to "5" resets clickTag and
		// highlights "不限" again, while refreshing the same city keeps the earlier choice
		// highlighted.
		adapter.dataList.clear();
		String cityID = propertiesManage.getCityID();
		if(!oldCityId.equals(cityID)){
			clickTag = false;
			oldCityId = cityID;
		}
		getAreaList(getActivity(),cityID);
	}
	public void getAreaList(Context context,final String cityID){
		// The body holds only ParaHashMd5, the MD5 of the parameter JSON, and ParaHashCBC, the
		// CBCString entry that Encryption.getEncryption returns for the same text. The parameter
		// JSON itself is not a field of the body, and IsGetDistrict true asks for the district
		// rows under cityID.
		String url = context.getString(R.string.request_url)+"AppointmentRegisters/GetCityAreaList";
		JSONStringer jStringer = new JSONStringer();
		JSONObject jsObj = new JSONObject();
		try {
			jStringer
				.object()
					.key("Id").value(cityID)
					.key("IsGetProvince").value(false)
					.key("IsGetCity").value(false)
					.key("IsGetDistrict").value(true)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
				.endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(jStringer.toString());
			String MD5String = Encryption.getMD5(jStringer.toString());
			String CBCString = mCBCString.get("CBCString");
			jsObj.put("ParaHashMd5", MD5String);
			jsObj.put("ParaHashCBC", CBCString);
		} catch (JSONException e) {
			
		}
        MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, url, jsObj,
                new Response.Listener<JSONObject>() {
            boolean isSuccess = false;
			@Override
            public void onResponse(JSONObject response) {
				// The reply can arrive after the fragment is detached. Returning here keeps the
				// Toast and the adapter's getResources calls from running without an activity.
				if (getActivity() == null) {
					return;
				}
				try {
					// A reply without IsSuccess keeps isSuccess false and is shown as a load
					// failure.
					if(response.has("IsSuccess")){
						isSuccess = response.getBoolean("IsSuccess");
					}
					if(isSuccess){
						JSONArray jsonArray = response.getJSONArray("ReturnData");
						for(int i=0;i < jsonArray.length();i++){
							Map<String, String> area = new HashMap<String, String>();
							JSONObject jsObj = jsonArray.getJSONObject(i);
							
							area.put("Name", jsObj.getString("Name"));
							
							area.put("Id",jsObj.getString("Id"));
							
							adapter.dataList.add(area);
						}
						
						// Example: three districts returned give four rows, with "不限" at position
						// 0 and then the three in server order. Zero districts give no rows and
						// send message 3.
						if(adapter.dataList.size()>0){
							Map<String, String> area = new HashMap<String, String>();
							area.put("Name", "不限");
							area.put("Id","0");
							adapter.dataList.add(0,area);
						}else{
							if (defaultHandler != null) {
								defaultHandler.sendEmptyMessage(3);
							}
						}
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(getActivity(),"加载数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					
				}
        }
        }, null);
		// Tags the request with HospitalListActivity's simple name, the value Volley's
		// RequestQueue.cancelAll(tag) matches. No error listener is passed, so a network failure
		// changes nothing on screen.
		jsonObjectRequest.setTag(HospitalListActivity.class.getSimpleName());
        VolleyTool.getInstance(context).getmRequestQueue().add(jsonObjectRequest);
	}

	public class AreaAdapter extends BaseAdapter{
		List<Map<String,String>> dataList;
		private Context context;
		public AreaAdapter(Context context){
			this.context =context;
			dataList = new ArrayList<Map<String,String>>();
		}
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.area_row, null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.row_title);
				viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_area_row);
				convertView.setTag(viewHolder);
			}
			// The holder is read back from the tag, whether the row was just inflated or recycled.
			viewHolder =(ViewHolder) convertView.getTag();
			Map<String, String> map = dataList.get(position);
			
			// A row with no map or no Name is returned without setting its text or background.
			if(map==null){
				return convertView;
			}
			String name = map.get("Name");
			if(name==null){
				return convertView;
			}
			viewHolder.title.setText(name);
			// Example: before any click, row 0 is highlighted. After the row with Id "12" is
			// clicked, clickTag is true and only that row matches areaId.
			if(position == 0 && !clickTag){
				//默认显示的内容
				viewHolder.relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.area_checked));
			}else if(areaId.equals(map.get("Id")) && clickTag){
				viewHolder.relativeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.area_checked));
			}else{
				viewHolder.relativeLayout.setBackgroundColor(getResources().getColor(R.color.colorless));
			}
			
			
			return convertView;
		}
		
		private class ViewHolder {
			public RelativeLayout relativeLayout;
			TextView title ;
		}
		
	}

}
