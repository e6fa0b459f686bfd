/*
 * Lets the user pick a gallery image, crop it to a 150×150 square, preview it, and upload it as
 * Base64-encoded PNG inside a JSON request. The steps run in a fixed order. The pick button starts
 * the gallery, and its result starts the crop activity. The crop result sets `photo` and the
 * preview. The confirm button then runs `setpic` on a worker thread. `setpic` always posts a
 * message back to `handler`, which closes the loading dialog and reports the outcome on the main
 * thread.
 */
package com.hk515.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.json.JSONStringer;

public class DoclastActivity extends BaseActivity {

	private View view_user;
	private Button btnpic, btnsetpic;
	private ImageButton img_btn;
	/**
	 * Both come from the launching intent and are sent unchanged in the upload JSON.
	 */
	private String UserID, HasData;
	private String uploadBuffer;
	/**
	 * `photo` is set only from the crop result and `url_pic` only from the gallery result, and the
	 * upload button needs both to be non-null.
	 */
	private Bitmap photo;
	private Uri url_pic;
	/**
	 * Request codes that tell the two `onActivityResult` callbacks apart; the gallery result leads
	 * to the crop request.
	 */
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	/**
	 * The handler is created with the activity on the main thread, so `setpic` can post to it from
	 * its worker thread. Success requires `ReturnData` to be exactly "1"; the error path sends
	 * "0", so failures fall through to `MessShow`.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pdDialog.dismiss();
			Bundle bundle = msg.getData();

			if (bundle.getString("ReturnData").equals("1")) {
				showDialogtopic("上传成功！", "上传成功！我们将在48小时内把审核结果发到您手机。");
			} else {
				MessShow(bundle.getString("ReturnMessage"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.doc_over);
		setClickBackListener(R.id.btnTopBack);
		Intent it = this.getIntent();
		UserID = it.getStringExtra("UserID");
		HasData = it.getStringExtra("HasData");
		view_user = findViewById(R.id.link_user);
		btnpic = (Button) findViewById(R.id.doc_pic);
		img_btn = (ImageButton) findViewById(R.id.img_btn);
		btnsetpic = (Button) findViewById(R.id.doc_sure);
		view_user.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent e = new Intent(DoclastActivity.this,
						UserLoginAcitvity.class);
				// `REORDER_TO_FRONT` brings an existing login screen forward instead of stacking a
				// new one before this screen finishes.
				e.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(e);
				DoclastActivity.this.finish();
			}

		});
		btnpic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				doPickPhotoAction();
			}

		});
		btnsetpic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Both checks are needed. Picking an image without completing the crop on the
				// first attempt leaves `photo` null, and the upload is refused.
				if (url_pic != null && photo != null) {
					showLoading("提示", "正在上传图片请稍候！");
					Thread mThread = new Thread(new Runnable() {
						public void run() {
							setpic();
						}
					});
					mThread.start();
				} else {
					MessShow("上传失败，请检测图片以及网络。");
				}
			}

		});
	}

	/**
	 * Runs off the main thread. PNG is lossless, so the quality of 100 does not affect the output.
	 * `Base64.DEFAULT` wraps the encoded text with line breaks.
	 */
	private void setpic() {
		try {
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, bStream);
			uploadBuffer = Base64.encodeToString(bStream.toByteArray(), Base64.DEFAULT);
			Message msg = handler.obtainMessage();

			// Produces a body shaped like
			// `{"uploadInfo":{"ActionType":1,"UserID":…,"ExtendName":".jpg","HasData":…,"SourceStream":<base64>,"FileType":1}}`.
			JSONStringer vehicle = new JSONStringer().object()
					.key("uploadInfo").object().key("ActionType").value(1)
					.key("UserID").value(UserID).key("ExtendName")
					.value(".jpg").key("HasData").value(HasData)
					.key("SourceStream").value(uploadBuffer).key("FileType")
					.value(1).endObject().endObject();
			JSONObject joTopic = jsonHelper.postLoading(
					getResource(R.string.ADD_File), vehicle.toString());

			Bundle bundle = new Bundle();
			bundle.putString("ReturnMessage",
					joTopic.getString("ReturnMessage"));
			bundle.putString("ReturnData", joTopic.getString("ReturnData"));
			msg.setData(bundle);
			msg.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			Message errMsg = handler.obtainMessage();
			Bundle errBundle = new Bundle();
			errBundle.putString("ReturnData", "0");
			errBundle.putString("ReturnMessage", "上传失败，请检测图片以及网络。");
			errMsg.setData(errBundle);
			errMsg.sendToTarget();
		}
	}

	private void doPickPhotoAction() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// `resultCode` is not checked; a cancelled pick or crop is filtered out only by `data`
		// being null.
		switch (requestCode) {
		case PHOTO_REQUEST_GALLERY:
			if (data != null)
				if (data.getData() != null) {
					Uri uri = data.getData();
					url_pic = uri;
					startPhotoZoom(data.getData(), 150);
				}
			break;
		case PHOTO_REQUEST_CUT:
			if (data != null)
				setPicToView(data);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * `return-data` true makes the crop activity return the bitmap in the "data" extra, which
	 * `setPicToView` reads. With size 150 and aspect 1:1, the output is 150×150.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * If the result has no extras, `photo` and the preview keep their earlier values.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			img_btn.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Builds a name made of the literal IMG, an underscore, the date digits, an underscore, the
	 * time digits and ".jpg". It is used to name `tempFile` when the activity is constructed.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

}
