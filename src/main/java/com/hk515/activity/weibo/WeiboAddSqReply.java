/*
 * Posts a reply to a community discussion. The three ids default to 0 when an extra is absent. The
 * send button rejects empty text, then addReply posts the ids and content as JSON. On success the
 * detail page is reopened and this page closes; on failure the page stays open with the text
 * intact.
 */
package com.hk515.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 回应社区讨论：从讨论详细页带 disId、TypeValue、CommunityID（int）进来，发布后回到该讨论
 */
public class WeiboAddSqReply extends BaseActivity {

	private int disId, TypeValue, CommunityID;
	private EditText txtContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiboaddsqreply);
		initBottomHomeButtonClickListener();

		disId = getIntent().getIntExtra("disId", 0);
		TypeValue = getIntent().getIntExtra("TypeValue", 0);
		CommunityID = getIntent().getIntExtra("CommunityID", 0);
		txtContent = (EditText) findViewById(R.id.txt_Content);

		setClickListener(R.id.btn_AddSQReply, new View.OnClickListener() {
			public void onClick(View v) {
				if (TextUtils.isEmpty(txtContent.getText())) {
					MessShow("内容不能为空");
				} else if (addReply(txtContent.getText().toString())) {
					MessShow("回应成功!");
					// 讨论详细页读 String 的 extras
					Intent intent = new Intent(WeiboAddSqReply.this, WeiboCommunityReplyActivity.class);
					intent.putExtra("Id", String.valueOf(disId));
					intent.putExtra("TypeValue", String.valueOf(TypeValue));
					intent.putExtra("CommunityID", String.valueOf(CommunityID));
					startActivity(intent);
					finish();
				} else {
					MessShow("回应失败!");
				}
			}
		});
		setClickBackListener(R.id.btn_cancel);
	}

	/** 服务器返回的 ReturnData 大于 0 为成功 */
	private boolean addReply(String content) {
		try {
			JSONStringer json = new JSONStringer().object().key("replyInfo").object()
					.key("DiscussID").value(disId).key("TypeValue").value(TypeValue)
					.key("CommunityID").value(CommunityID).key("Content").value(content)
					.endObject().endObject();
			JSONObject res = jsonHelper.postLoading(getResource(R.string.AddSQ_Reply), json.toString());
			// optInt gives 0 for a missing or non-numeric ReturnData, so such replies and a null
			// response count as failure; e.g. ReturnData 12 succeeds, 0 or -1 fails.
			return res != null && res.optInt("ReturnData") > 0;
		} catch (JSONException e) {
			ErrorLog.W("WeiboAddSqReply", e);
			// A JSON build error is logged and reported to the caller as a failed reply.
			return false;
		}
	}
}
