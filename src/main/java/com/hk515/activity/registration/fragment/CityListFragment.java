/*
 * Lists the cities the service is open in, each with its hospital count, and saves the one the
 * user picks. getCityList posts hashed parameters to GetOpenCityList, builds a NewIndexInfo for
 * each returned entry and sends message 4 once loading ends. A click saves the city name and id
 * through propertiesManage, sets the static HospitalListFragment.picPath to that city's picture
 * path and sends message 1. The adapter highlights the row whose name equals
 * propertiesManage.getCityName(), and drawing that row also writes its picPath into
 * HospitalListFragment.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.hk515.activity.BaseFragment;
import com.hk515.activity.R;
import com.hk515.activity.registration.HospitalListActivity;
import com.hk515.entity.NewIndexInfo;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyTool;
import com.hk515.common.HKAppConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CityListFragment extends BaseFragment {

	private ListView cityLv;
	private CityAdapter adapter;
	/**
	 * Receives message 1 after a city click and message 4 after a load ends. When it is null, as
	 * after the no-argument constructor, no message is sent.
	 */
	private Handler defaultHandler;

	public CityListFragment() {
		super();
	}

	public CityListFragment(Handler defaultHandler) {
		super();
		this.defaultHandler = defaultHandler;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setContentView(inflater,R.layout.sliding_left);
		
		cityLv = (ListView) contentView.findViewById(R.id.city_list);
		
		return contentView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}
	
	public void initData(){
		adapter = new CityAdapter(getActivity());
		cityLv.setAdapter(adapter);
		cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				NewIndexInfo mNewIndexInfo = adapter.dataList.get(position);
				if(mNewIndexInfo!=null){
					// picPath is set even when the name is null and nothing is saved.
					HospitalListFragment.picPath= mNewIndexInfo.getPicPath();
					if(mNewIndexInfo.getName()!=null){
						propertiesManage.Savecityid(mNewIndexInfo.getName(),String.valueOf(mNewIndexInfo.getId()));
					}
					// Redraws the rows so getView compares each name again with
					// propertiesManage.getCityName().
					adapter.notifyDataSetChanged();
					if(defaultHandler!=null){
						defaultHandler.sendEmptyMessage(1);
					}
				}
			}
		});
		getCityList(getActivity());
	}

	/*
	 * 刷新数据
	 */
	@Override
	public void refreshData() {
		// Notifying right after clearing empties the visible list while the new request is in
		// flight.
		adapter.dataList.clear();
		adapter.notifyDataSetChanged();
		getCityList(getActivity());
	}
	public void getCityList(Context context){
		// As in the district request, only the MD5 digest and the CBCString of the parameter JSON
		// are sent, as ParaHashMd5 and ParaHashCBC.
		String url = context.getString(R.string.request_url)+"AppointmentRegisters/GetOpenCityList";
		JSONStringer jStringer = new JSONStringer();
		JSONObject jsObj = new JSONObject();
		try {
			jStringer
				.object()
					.key("Id").value("0   ")
					.key("IsGetProvince").value("NO")
					.key("IsGetCity").value("YES")
					.key("IsGetDistrict").value("YES")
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
				if (getActivity() == null) {
					return;
				}
				try {
					if(response.has("IsSuccess")){
						isSuccess = response.getBoolean("IsSuccess");
					}
					if(isSuccess){
						JSONArray jsonArray = response.getJSONArray("ReturnData");
						for(int i=0;i < jsonArray.length();i++){
							NewIndexInfo city = new NewIndexInfo();
							JSONObject jsObj = jsonArray.getJSONObject(i);
							
							city.setName(jsObj.getString("Name"));
							
							// Id and HospitalCount are read with getInt, so a non-numeric value
							// throws JSONException and ends the loop at that entry.
							city.setId(jsObj.getInt("Id"));
							city.setHospitalCount(jsObj.getInt("HospitalCount"));
							city.setPicPath(jsObj.getString("PicPath"));
							
							adapter.dataList.add(city);
						}
						adapter.notifyDataSetChanged();
						if(defaultHandler!=null){
							defaultHandler.sendEmptyMessage(4);
						}
					}else{
						// An unsuccessful reply, or one without IsSuccess, only shows a toast and
						// sends no message 4.
						Toast.makeText(getActivity(),"加载数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Rows added before the bad entry stay in the list. Example: if the third
					// entry lacks PicPath, two cities are shown and message 4 is still sent.
					adapter.notifyDataSetChanged();
					if(defaultHandler!=null){
						defaultHandler.sendEmptyMessage(4);
					}
				}
        }
        }, null);
		// Uses the same tag as the district request, so one cancel by that name matches both.
		jsonObjectRequest.setTag(HospitalListActivity.class.getSimpleName());
        VolleyTool.getInstance(context).getmRequestQueue().add(jsonObjectRequest);
	}

	public class CityAdapter extends BaseAdapter{
		protected List<NewIndexInfo> dataList;
		private Context context;
		public CityAdapter(Context context){
			this.context =context;
			dataList = new ArrayList<NewIndexInfo>();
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
				convertView = LayoutInflater.from(context).inflate(R.layout.city_row, null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.row_title);
				convertView.setTag(viewHolder);
			}
			viewHolder =(ViewHolder) convertView.getTag();
			NewIndexInfo newindexInfo = dataList.get(position);
			
			// A null entry or a null name returns the row without setting its text or background.
			if(newindexInfo==null){
				return convertView;
			}
			String name = newindexInfo.getName();
			if(name==null){
				return convertView;
			}
			// Example: a city named A with 12 hospitals is shown as "A(12家医院)".
			viewHolder.title.setText(name+"("+newindexInfo.getHospitalCount()+"家医院)");
			// This runs whenever the matching row is drawn, so HospitalListFragment.picPath
			// follows the saved city after a load even if no row was clicked.
			if(name.equals(propertiesManage.getCityName())){
				HospitalListFragment.picPath= newindexInfo.getPicPath();
				viewHolder.title.setBackgroundDrawable(getResources().getDrawable(R.drawable.city_checked));
			}else{
				viewHolder.title.setBackgroundColor(getResources().getColor(R.color.colorless));
			}
			
			return convertView;
		}
		
		private class ViewHolder {
			TextView title ;
		}
		
	}

}
