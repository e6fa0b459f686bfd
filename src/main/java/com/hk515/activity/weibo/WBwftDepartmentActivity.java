/*
 * Lets the user pick which departments' doctors to address: it lists departments fetched from
 * MicroInterviewService and saves the choice in the default SharedPreferences. initControll
 * fetches rows through getData, binds them to MyAdapter and restores the previous selection from
 * the keys "minSocpeDep" and "department" into list_id and list_Department, which are kept
 * index-aligned. Row taps set up in initClick toggle entries in both lists, and row Id "0" cannot
 * be combined with specific departments. The top button writes both lists back as comma-joined
 * strings and starts WBwftCActivity.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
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
 * 选择科室
 * */
public class WBwftDepartmentActivity extends BaseActivity {
	private ListView lv;
	private Button btnOK;
	/**
	 * Rows as maps with keys "Id" and "DepartmentsName"; their positions match ListView positions,
	 * which the item click handler relies on.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private MyAdapter adapter;
	/**
	 * This same instance is given to MyAdapter, so it is cleared and refilled in place rather than
	 * reassigned.
	 */
	private List<String> list_id = new ArrayList<String>();// id列表
	private List<String> list_Department = new ArrayList<String>();//科室名列表
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_wft_department);
		initControll();
		initClick();
	}

	private void initControll() {
		btnOK = (Button) findViewById(R.id.btnTopBack);
		lv = (ListView) findViewById(R.id.lv_department);
		// getData performs the network request on the calling thread, so onCreate waits for it
		// before the list is shown.
		list = getData();
		adapter = new MyAdapter(list, WBwftDepartmentActivity.this, list_id);
		lv.setAdapter(adapter);
		
		//加载缓存
		SharedPreferences mPerferences = PreferenceManager
				.getDefaultSharedPreferences(WBwftDepartmentActivity.this);
		String strId=mPerferences.getString("minSocpeDep", "");
		String strDepartment=mPerferences.getString("department", "");
	    // A saved "全部医生>" selection is restored as id "0", the Id of the synthetic first row.
	    if(strDepartment.equals("全部医生>")){
	    	strId="0";
	    }
	    // Splitting "3,7" yields ["3","7"]; an empty saved string splits to one empty element,
	    // which the length checks below keep out of the lists.
	    String[] str_id=strId.split(",");
	    String[]str_Department=strDepartment.split(",");
		if (strId.length() > 0) {
			list_id.clear();
			for (int i = 0; i < str_id.length; i++) {
				list_id.add(str_id[i]);
			}
		}
		if (strDepartment.length() > 0) {
			list_Department.clear();
			for (int i = 0; i < str_Department.length; i++) {
				list_Department.add(str_Department[i]);
			}
		}
		
		
	}

	private void initClick() {
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing selected, a toast is shown and nothing is saved or started.
				if (list_id.size() >= 1) {					
					StringBuffer strId=new StringBuffer();
					StringBuffer strDepartment=new StringBuffer();					
						for (int i = 0; i < list_id.size(); i++) {
							strId.append(list_id.get(i)).append(",");
						}
						// Each id gets a trailing comma and the last one is cut off: ids 3 and 7
						// become "3,7," and then "3,7".
						String minSocpe= strId.toString().substring(0, strId.length() - 1);
						for (int i = 0; i < list_Department.size(); i++) {
							strDepartment.append(list_Department.get(i)).append(",");
						}
					String department=strDepartment.toString().substring(0, strDepartment.length() -1);
						
						SharedPreferences mPreference = PreferenceManager
								.getDefaultSharedPreferences(WBwftDepartmentActivity.this);
						// commit writes synchronously, so both values are stored before
						// WBwftCActivity starts and reads them.
						mPreference.edit().putString("minSocpeDep", minSocpe)
								.putString("department",department)
								.commit();
						Intent intent=new Intent(WBwftDepartmentActivity.this,WBwftCActivity.class);	
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), "没有选择科室医生进行提问！",
								2).show();
					}
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map<String, String> map = list.get(position);
				// The row's check mark is reached through the ViewHolder kept in the row view's
				// tag.
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				// A shown check mark means the row is selected, so this tap deselects it.
				if (viewHolder.imgGou.getVisibility() == View.VISIBLE) {
					list_id.remove(map.get("Id"));
					list_Department.remove(map.get("DepartmentsName"));
					viewHolder.imgGou.setVisibility(View.GONE);
				}else {
					String itemId=map.get("Id");
					// Choosing row "0" replaces every other selection; notifyDataSetChanged
					// redraws the other rows before this row's mark is shown.
					if("0".equals(itemId)){
						list_id.clear();
						list_Department.clear();
						adapter.notifyDataSetChanged();
						viewHolder.imgGou.setVisibility(View.VISIBLE);
						list_id.add("0");
						list_Department.add("全部医生>");
					}else{
						// Choosing a specific department first drops any "0" id and "全部医生>" name,
						// so the two kinds of selection are not mixed.
						for(int i=0;i<list_id.size();i++){
							if("0".equals(list_id.get(i))){
								list_id.remove(i);
							}
						}
						for(int i=0;i<list_Department.size();i++){
							if("全部医生>".equals(list_Department.get(i))){
								list_Department.remove(i);
							}
						}
						adapter.notifyDataSetChanged();
						list_id.add(map.get("Id"));
						list_Department.add(map.get("DepartmentsName"));
						viewHolder.imgGou.setVisibility(View.VISIBLE);
					}
				}
				
				
				
			}
		});
	}

	private List<Map<String, String>> getData() {
		List<Map<String, String>> lt = new ArrayList<Map<String, String>>();
		String Url = "MicroInterviewService/GetDepartmentRequires";
		HKRestClient rest = new HKRestClient();
		
			try {
				String json = rest.getString(Url);
				JSONObject jsonObj = new JSONObject(json);
				JSONArray array = jsonObj.getJSONArray("ReturnData");
				// An empty ReturnData array leaves the list empty, without the synthetic "0" row;
				// otherwise that row comes first and each department follows with "医生" appended,
				// so a name X shows as X医生.
				if(array.length()>0){
					Map<String, String> map = new HashMap<String, String>();
					map.put("Id", "0");
					map.put("DepartmentsName", "全部医生");
					lt.add(0, map);
					for (int i = 0; i < array.length(); i++) {
						JSONObject job = array.getJSONObject(i);
						map = new HashMap<String, String>();
						map.put("Id", job.getString("Id"));
						map.put("DepartmentsName", job.getString("DepartmentsName")+"医生");
						lt.add(map);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		
		return lt;
	}

}
