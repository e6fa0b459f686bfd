/*
 * Fills a list of departments, one name per row. A check image is shown on each row whose "Id"
 * appears in the id list given to the constructor. The constructor keeps references to both lists
 * it receives.
 */
package com.hk515.activity.weibo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk515.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MyAdapter extends BaseAdapter {

	private List<Map<String, String>> list = new ArrayList<Map<String,String>>();
	private Context mContent;
	private List<String> list_id = new ArrayList<String>();
	
	public MyAdapter(List<Map<String, String>> list,
			Context mContent,List<String> list_id) {
		super();
		this.list = list;
		this.mContent = mContent;
		this.list_id = list_id;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> map = list.get(position);
		// A fresh row is inflated on every call and convertView is not reused. The check image
		// therefore always starts from the layout's own setting, because the loop below only ever
		// sets it to visible and never hides it.
		convertView = LayoutInflater.from(mContent).inflate(R.layout.wb_wft_departmentlist, null);
		ViewHolder holder = new ViewHolder();
		holder.txtDepartment = (TextView) convertView.findViewById(R.id.txt_department);
		holder.imgGou = (ImageView) convertView.findViewById(R.id.imgGou);
		holder.re_department = convertView.findViewById(R.id.re_department);  
		convertView.setTag(holder);
		holder.txtDepartment.setText(map.get("DepartmentsName"));
		holder.re_department.setFocusable(false);  
		// 处理选择的科室
		String id = map.get("Id");
		// This is a linear scan of the selected ids. A duplicate id only sets the same image
		// visible again.
		for (int i = 0; i < list_id.size();i++) {
			if (id.equals(list_id.get(i))) {
				holder.imgGou.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

}
