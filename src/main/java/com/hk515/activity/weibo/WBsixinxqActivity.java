/*
 * Loads page 1 of the replies to one question, whose id arrives in the PrivateLetterID extra, and
 * lists each reply's QuestionReplyContent. A worker thread runs data, which fetches and converts
 * the JSON and builds the adapter. data then posts to handler, which dismisses the loading dialog
 * and binds the adapter on the main thread.
 */
package com.hk515.activity.weibo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.http.HKRestClient;
import com.hk515.http.JSONConvertHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBsixinxqActivity extends BaseActivity {

	private Button btnhf;
	/**
	 * Holds the PrivateLetterID intent extra, which is sent as the questionID query parameter.
	 */
	private String QuestionID;
	private ListView ls;

	private Handler handler;
	List<Map<String, String>> list;
	private SimpleAdapter mSimpleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wb_tiwen_xqall);

		btnhf = (Button) findViewById(R.id.btnTophf);
		QuestionID = this.getIntent().getStringExtra(
				"PrivateLetterID");
		ls = (ListView) this.findViewById(R.id.Gr_tiwenalllist);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdDialog.dismiss();
				ls.setAdapter(mSimpleAdapter);
				// data resets list to an empty list before the request, so a call that fails
				// before conversion still reaches this check and shows the no-data toast.
				if (list.size() == 0) {
					Toast.makeText(getApplicationContext(), "没有数据！", 2).show();
				}
			}

		};

		showLoading("提示", "正在加载请稍候！");

		Thread runThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					data();
				} catch (JSONException e) {
					ErrorLog.W("YyghHospitalViewActivity", e);
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					ErrorLog.W("YyghHospitalViewActivity", e);
					handler.sendEmptyMessage(0);
				}

			}

		});

		runThread.start();

	}

	/**
	 * Runs on the worker thread. It builds the list and the adapter there, and the handler then
	 * binds them on the main thread. If a JSONException or IOException occurs, the caller sends the message.
	 */
	public void data() throws IOException, JSONException {
		list = new ArrayList<Map<String, String>>();

		HKRestClient restClient = new HKRestClient();

		String jstr = restClient
				.getString("QuestionService/getQuestionReplyViewList?questionID=" + QuestionID + "&pageIndex=1");

		JSONObject jsonObject = new JSONObject(jstr);

		JSONArray jsonArray = jsonObject.getJSONArray("ReturnData");

		// JSONConvertHelper turns the ReturnData array into maps, and the SimpleAdapter below
		// reads the QuestionReplyContent key from each one into tw_tw_neirong.
		list = JSONConvertHelper.getList(jsonArray);

		mSimpleAdapter = new SimpleAdapter(this, list,
				R.layout.wb_tiwen_xqalllist, new String[] {
						"QuestionReplyContent", }, new int[] {
						R.id.tw_tw_neirong });

		Message msg = handler.obtainMessage();
		msg.sendToTarget();

	}
}
