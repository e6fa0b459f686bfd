package com.hk515.Listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.hk515.activity.yygh.YyhyListActivity;
import com.hk515.entity.DocItem;

import java.util.ArrayList;

/* 医生列表事件类 */
public class WBDocItemClickListener implements AdapterView.OnItemClickListener {
	private Context context;
	// 列表
	private ArrayList<DocItem> DocList;

	// 构造函数
	public WBDocItemClickListener(Context context, ArrayList<DocItem> docList) {
		super();
		this.DocList = docList;
		this.context = context;

	}

	// 重写itemClick方法
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes DocList directly, so the list must match the adapter's rows in order
		// and size. The load-more footer row comes after them and opens nothing.
		if (position >= DocList.size()) {
			return;
		}
		DocItem bean = DocList.get(position);
		// 跳转到item详细页面
		Intent intent = new Intent(context, YyhyListActivity.class);
		// 保存id
		intent.putExtra("HosId", bean.getHosID());
		intent.putExtra("KsId", bean.getDeptID());
		intent.putExtra("DocId", bean.getDoctID());
		intent.putExtra("HosName", bean.getHospitalName());
		intent.putExtra("KsName", bean.getKsName());
		intent.putExtra("DocName", bean.getDoctName());
		context.startActivity(intent);
	}
}
