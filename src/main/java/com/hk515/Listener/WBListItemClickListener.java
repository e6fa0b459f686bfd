/*
 * Opens WBxiangqingActivity for the clicked microblog row, copying that post's IDs, author name,
 * content, picture path, ZcInfo, reply count and creation date into Intent extras, and starts it
 * from the Context given at construction.
 */
package com.hk515.Listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hk515.activity.weibo.WBxiangqingActivity;
import com.hk515.entity.WbItem;

import java.util.ArrayList;

/* 微博列表事件类 */
public class WBListItemClickListener implements AdapterView.OnItemClickListener {
	private Context context;
	// 微博列表
	private ArrayList<WbItem> wbList;

	// 构造函数
	public WBListItemClickListener(Context context, ArrayList<WbItem> wbList) {
		super();
		this.wbList = wbList;
		this.context = context;

	}

	// 重写itemClick方法
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes wbList directly, so the list must match the adapter's rows in order
		// and size.
		WbItem bean = wbList.get(position);
		// 跳转到item详细页面
		Intent intent = new Intent(context, WBxiangqingActivity.class);
		// 保存id
		intent.putExtra("MicroBlogID", bean.getMicroBlogID());
		// Each extra key matches the WbItem getter it comes from, so the detail screen must read
		// the values under these exact names.
		intent.putExtra("UserWeboName", bean.getUserWeboName());
		intent.putExtra("MicroBlogContent", bean.getMicroBlogContent());
		intent.putExtra("UserDetailID", bean.getUserDetailID());
		intent.putExtra("UserID", bean.getUserID());
		intent.putExtra("PicPath", bean.getPicPath());
		intent.putExtra("ZcInfo", bean.getZcInfo());
		intent.putExtra("ReplyCount", bean.getReplyCount());
		intent.putExtra("CreateDate", bean.getCreateDate());
		context.startActivity(intent);
	}
}
