/*
 * Opens WBsentsxActivity for the clicked private-letter row. It copies that letter's sender and
 * receiver IDs, their names and the parent letter ID into Intent extras, and starts the screen
 * from the Context given at construction.
 */
package com.hk515.Listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hk515.activity.weibo.WBsentsxActivity;
import com.hk515.entity.WBletterItem;

import java.util.ArrayList;

/* 私信列表事件类 */
public class SXListItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Used both as the Intent's source and to start it; a non-Activity Context needs
	 * FLAG_ACTIVITY_NEW_TASK for startActivity.
	 */
	private Context context;
	// 私信列表
	private ArrayList<WBletterItem> letterList;

	// 构造函数
	public SXListItemClickListener(Context context, ArrayList<WBletterItem> letterList) {
		super();
		this.letterList = letterList;
		this.context = context;

	}

	// 重写itemClick方法
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes letterList directly; the list must stay in step with the adapter's rows
		// or get() throws IndexOutOfBoundsException.
		WBletterItem bean = letterList.get(position);
		// 跳转到item详细页面
		Intent intent = new Intent(context, WBsentsxActivity.class);
		// 保存id
		intent.putExtra("ReceiveUserID", bean.getReceiveUserID());
		intent.putExtra("SendUserID", bean.getSendUserID());
		intent.putExtra("SendUserDetailID", bean.getSendUserDetailID());
		// The extra named privateLetterID carries the parent letter's ID, not an ID of the clicked
		// row itself.
		intent.putExtra("privateLetterID", bean.getParentPrivateLetterID());
		intent.putExtra("SendName",bean.getSendName());
		intent.putExtra("ReceiveName",bean.getReceiveName() );
		context.startActivity(intent);
	}
}
