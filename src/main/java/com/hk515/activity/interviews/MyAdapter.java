/*
 * Binds a list of departments to rows with a name and a check box, and keeps in the public state
 * field a map from position to true for subscribed rows. The map is seeded in the constructor and
 * refreshed each time a row is drawn.
 */
package com.hk515.activity.interviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hk515.activity.R;
import com.hk515.entity.DepartmentsInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 微访谈订阅科室列表的适配器：每行一个科室和一个勾选框。
 * state holds true under the position of every department that is ticked (subscribed); an
 * unticked position has no entry.
 */
public class MyAdapter extends BaseAdapter {
	private List<DepartmentsInfo> list;
	private Context context;
	public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	public MyAdapter(List<DepartmentsInfo> list, Context context) {
		this.list = list;
		this.context = context;
		// Seeds state before any row is drawn, so rows never scrolled into view still count;
		// subscribed flags [true, false, true] give {0: true, 2: true}.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isSubscribeState()) {
				state.put(i, true);
			}
		}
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.interviews_subscribe_item, null);
			holder = new ViewHolder();
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DepartmentsInfo item = list.get(position);
		holder.txt_name.setText(item.getDepartmentsName());
		// Both the check box and the state entry follow the item's isSubscribeState, so a recycled
		// row never keeps the tick of the row it showed before.
		holder.cb.setChecked(item.isSubscribeState());
		if (item.isSubscribeState()) {
			state.put(position, true);
		} else {
			state.remove(position);
		}
		return convertView;
	}
}
