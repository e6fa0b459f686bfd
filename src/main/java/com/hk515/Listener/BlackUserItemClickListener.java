/*
 * Handles row clicks on a list of BlackuserItem entries by looking up the entry at the clicked
 * position and printing that position to standard output.
 */
package com.hk515.Listener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.hk515.entity.BlackuserItem;

import java.util.ArrayList;

public class BlackUserItemClickListener implements AdapterView.OnItemClickListener {
	private Context context;
	// 用户列表
	private ArrayList<BlackuserItem> userList;

	// 构造函数
	public BlackUserItemClickListener(Context context, ArrayList<BlackuserItem> userList) {
		super();
		this.userList = userList;
		this.context = context;

	}

	// 重写itemClick方法
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes userList directly, so the list must match the adapter's rows in order
		// and size.
		BlackuserItem bean = userList.get(position);
		bean.getUserID();
		bean.getUserDetailID();	
	System.out.println("------");
	System.out.println(position);
	}
}
