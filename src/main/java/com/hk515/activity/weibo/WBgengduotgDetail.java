/*
 * Shows one notice's content and send time and lets the user delete it. onCreate takes NoticeID
 * from the starting Intent, fetches the details with getNotice on the calling thread, then binds
 * them to the text views. Confirming the delete dialog calls deleteNotice, whose result reaches
 * handler_deleteNotice. On success it opens the list activity again, which reloads from page 1.
 */
package com.hk515.activity.weibo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.entity.WBNoticeInfo;
import com.hk515.http.HKRestClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WBgengduotgDetail extends BaseActivity {
	private WBNoticeInfo info;
	private TextView txtContent;
	private TextView txtSendTime;
	private String NoticeID;
	private TextView btnDelete;
	
	/**
	 * result is "" after an IO or JSON error, which shows the failure message.
	 */
	private Handler handler_deleteNotice = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String result = bundle.getString("ReturnMessage");
    		if(result.equals("true")){
    			MessShow("删除通告成功！");
    			Intent intent = new Intent(WBgengduotgDetail.this, WBgengduotgAct.class);
				startActivity(intent);
    		}
    		else{
    			MessShow("删除通告失败！");
    		}
    	}
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_tonggao_detail);
        
        setClickGoTo(R.id.btnTopZYSWB, WBgengduotgAct.class);
        
        initControll();
        // The list screen supplies this extra; the same id is used for both the detail request and
        // the delete.
        NoticeID = getIntent().getStringExtra("NoticeID");
        // getNotice must complete before bind, which reads info.
        info = getNotice(NoticeID);
        bind();
        
        btnDelete.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(WBgengduotgDetail.this);
				dialogBuilder.setTitle("提示");
				dialogBuilder.setMessage("是否删除？");
				dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        			deleteNotice(NoticeID);
	        		}
	        	});
	        	dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        			dialog.dismiss();
	        		}
	        	});
	        	dialogBuilder.show();
			}
		});
    }
    
    private void initControll(){
    	txtContent = (TextView)findViewById(R.id.txt_tgContent);
    	txtSendTime=(TextView)findViewById(R.id.txt_tgTime);
    	btnDelete = (TextView)findViewById(R.id.btn_delete);
    }
    
    private void bind()
    {
    	txtContent.setText(info.getContent());
    	txtSendTime.setText(info.getSendTime());
    }
    
	/*
     * 远程调用NoticeService/GetNoticeDetails
     */
    private WBNoticeInfo getNotice(String id){
    	WBNoticeInfo info2 = new WBNoticeInfo();
    	HKRestClient restClient = new HKRestClient();
		try {
			String httpstr = "NoticeService/GetNoticeDetails?id="+id;
			String result=restClient.getString(httpstr);
			JSONObject jObject=new JSONObject(result);
			// A missing ReturnData object raises JSONException and leaves info2 unfilled.
			JSONObject jData=jObject.getJSONObject("ReturnData");
			info2.setNoticeId(jData.getString("ID"));
			info2.setContent(jData.getString("Content"));
			info2.setSendName(jData.getString("Name"));
			info2.setSendTime(jData.getString("SendTimeStr"));
			
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info2;
    }
  //删除通告
  	private void deleteNotice(String NoticeId){
  		HKRestClient restClient = new HKRestClient();
  		String returnMessage = "";
  		try {
  			String httpstr = "NoticeService/DeleteNotice?id="+NoticeId;
  			String result=restClient.getString(httpstr);
  			JSONObject jObject=new JSONObject(result);
  			returnMessage = jObject.getString("IsSuccess");
  			
  		} catch (IOException e) {
  			e.printStackTrace();
  		} catch (JSONException e) {
  			ErrorLog.W("WBgengduoActivity", e);
  		}
  		//创建消息对象
  		Message message = handler_deleteNotice.obtainMessage();
  		Bundle b = new Bundle();
  		b.putString("ReturnMessage", returnMessage);
  		message.setData(b);
  		// 发送消息
  		message.sendToTarget();
  	}
}
