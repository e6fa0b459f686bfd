/*
 * Adapts a list of string maps to rows inflated from wb_xiangqing_list, using positions as item
 * ids. getView reuses a recycled row and its tagged ViewHolder when given one, inflating and
 * tagging only for a new row.
 */
package com.hk515.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk515.activity.R;

import java.util.List;
import java.util.Map;

/**
 * 微博回复列表：每行是回复人（UserWeboName），回复内容和时间（ReplyContent、CreateDate）
 */
public class MyAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied; changes to it appear after notifyDataSetChanged.
	 */
	private List<Map<String, String>> list;
	private Context mContext;

	public MyAdapter(List<Map<String, String>> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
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
		Map<String, String> map = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wb_xiangqing_list, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvCandT = (TextView) convertView.findViewById(R.id.tvCandT);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(map.get("UserWeboName"));
		// Missing keys print as "null": ReplyContent "ok" with no CreateDate shows "ok （null）".
		holder.tvCandT.setText(map.get("ReplyContent") + " （" + map.get("CreateDate") + "）");
		return convertView;
	}
}
