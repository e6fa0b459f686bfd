/*
 * Adapts a list of reply maps into rows inflated from wb_wft_replaylist, showing content, name,
 * time and a head picture that AsyncImageLoader loads from the url prefix plus ReplyHeadPic.
 * ViewHolder1 keeps each row's views in the row's tag, so recycled rows skip findViewById.
 * Long-pressing a row whose UserId equals the current UserID offers deletion: deleteMsg runs on a
 * worker thread, a toast reports the outcome on the main thread, and on success the constructor's
 * runnable starts on a new thread.
 */
package com.hk515.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk515.activity.R;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAdapterForReplayWft extends BaseAdapter{

	/**
	 * Backing rows; each map is read by key (ReplyContent, ReplyName, CreateDate, ReplyHeadPic,
	 * UserId, Id), and a missing key yields null.
	 */
	private List<Map<String, String>> list;
	private Context mContext;
	private AsyncImageLoader asyncImageLoader;
	private String UserID;
	/**
	 * Started on a fresh worker thread after a successful delete, not on the main thread.
	 */
	private Runnable runnable;
	/**
	 * Prefix joined with ReplyHeadPic to form image addresses; deleteMsg declares a local url that
	 * hides this field.
	 */
	private String url;

	public MyAdapterForReplayWft(List<Map<String, String>> list, Context mContext,String UserID,Runnable runnable,String url) {
		this.list = list;
		this.mContext = mContext;
		this.UserID=UserID;
		this.runnable=runnable;
		this.url=url;
		asyncImageLoader = new AsyncImageLoader();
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
		// The position doubles as the id, so an id changes when rows are inserted or removed above
		// it.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, String> map = list.get(position);
		final ViewHolder1 holder;
		// A null convertView means no recycled row is available, so one is inflated and its holder
		// stored as the tag; otherwise the earlier holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.wb_wft_replaylist, null);
			holder = new ViewHolder1();
			holder.img_pic = (ImageView) convertView
					.findViewById(R.id.img_replaypic);
			holder.txt_content = (TextView) convertView
					.findViewById(R.id.txt_replaycontent);
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.txt_replayname);
			holder.txt_time = (TextView) convertView
					.findViewById(R.id.txt_replaytime);
			holder.rl=convertView.findViewById(R.id.t4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}
		holder.rl.setFocusable(false);
		String PicPath=map.get("ReplyHeadPic");
		holder.txt_content.setText(map.get("ReplyContent"));
		holder.txt_name.setText(map.get("ReplyName"));
		holder.txt_time.setText(map.get("CreateDate"));
		// A missing or empty ReplyHeadPic shows the placeholder image.
		if(PicPath!=null&&!PicPath.equals("")){
			final String imgPath = url + PicPath;
			// Tagging the view with the address lets the callback check that the row still wants
			// this image; a recycled row gets a new tag, so a late load for the old address is
			// dropped.
			holder.img_pic.setTag(imgPath);
			Drawable cacheImage = asyncImageLoader.loadDrawable(mContext,imgPath, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,String imageUrl) {
							// findViewWithTag on the ImageView itself returns it only while its
							// tag still equals imageUrl.
							ImageView imageViewByTag = (ImageView) holder.img_pic.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A null return means the image is not ready yet; the placeholder shows until the
			// callback fires.
			if (cacheImage == null) {
				holder.img_pic.setImageResource(R.drawable.defaultt);
			} else {
				holder.img_pic.setImageDrawable(cacheImage);
			}
		} else {
			// Clearing the tag stops a pending load for this recycled view's previous address from
			// replacing the placeholder.
			holder.img_pic.setTag(null);
			holder.img_pic.setImageResource(R.drawable.defaultt);
		}
		// The listener is set again on every bind so it captures this row's map, not the one the
		// recycled view held before.
		holder.rl.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				final String message="是否删除该条回复";
				// Only the current user's own replies get a dialog; for other rows the long press
				// shows nothing but is still consumed.
				if(UserID.equals(map.get("UserId"))){
					new AlertDialog.Builder(mContext).setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				  	@Override
				  	public void onClick(DialogInterface dialog, int which) {
				  		final String id = map.get("Id");
						// The request runs off the main thread; the result goes back through a
						// Handler on the main looper because Toast must run there.
						new Thread(new Runnable() {
							@Override
							public void run() {
								boolean isSuccess = false;
								// A null or empty Id skips the request and is reported as a
								// failure.
								if (id!= null && !"".equals(id))
									isSuccess = deleteMsg(id);
								final boolean result = isSuccess;
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										if (result) {
											Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
											new Thread(runnable).start();
										} else {
											Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}).start();
				  	}
				  	}).setNegativeButton("取消", 
				  			new DialogInterface.OnClickListener(){
				  		@Override
				  		public void onClick(DialogInterface dialog, int which) {
				  			dialog.dismiss();
				  		}
				    }).show();
				}
					return true;
				}
			});
		return convertView;
	}
	
	/**
	 * Sends a GET for the reply id, appended to the query string as is, and returns IsSuccess from
	 * the JSON reply; an IOException, unparsable JSON or a missing IsSuccess key all leave the
	 * result false.
	 */
	private boolean deleteMsg(String replayID){
		HKRestClient hkRestClient=new HKRestClient();
		String url="MicroInterviewService/DeleteMicroInterviewReply?replyId="+replayID;
		boolean isSuccess=false;
		try{
			String returnData=hkRestClient.getString(url);
		    JSONObject jsonObject=new JSONObject(returnData);
		    isSuccess=jsonObject.getBoolean("IsSuccess");
		}catch (IOException e){
			e.printStackTrace();
		}catch(JSONException e){
			
		}
		return isSuccess;
	}
}
