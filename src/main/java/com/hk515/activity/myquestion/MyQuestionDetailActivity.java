/*
 * Runs a chat-style question thread with one doctor. Messages load from
 * QAService/NewGetQADetailList in pages, older pages are put in front on pull-down, and new text,
 * image or voice messages are posted to QAService/NewSendQuestion, with each stored message the
 * server returns added at the end. Both requests go through encrypt and carry the class name as
 * Volley tag, so onDestroy can cancel them. The list field is also the adapter's data, so each
 * change to it is followed by notifyDataSetChanged. The sending flag lets only one send request
 * run at a time, and playVoice releases any current player before starting another.
 */
package com.hk515.activity.myquestion;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.entity.QuestionInfo;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MListView;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 提问详情：与一位医生（DoctorUserID / DoctorUserName）的对话。
 * 列出双方的消息（医生在左，自己在右，系统提示居中；文字、图片、语音），并发送新的提问：
 * 文字、相册图片、拍照或按住录音。ValidateEntry 是进入时的服务类型，随提问一起发送。
 */
public class MyQuestionDetailActivity extends BaseActivity implements
		MListView.IXListViewListener {
	/**
	 * Messages asked for per page; the first load asks for indexes 1 to 20.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 1;
	private static final int PHOTO_REQUEST_CAMERA = 2;
	/**
	 * MessageType values sent to and read from the server; the adapter shows 1 and 3 in the text
	 * view and 2 as an image.
	 */
	private static final int MESSAGE_TEXT = 1;
	private static final int MESSAGE_IMAGE = 2;
	private static final int MESSAGE_VOICE = 3;
	/** DisplayPosition: 医生的消息、自己的消息、系统提示 */
	private static final int POSITION_LEFT = 1;
	private static final int POSITION_RIGHT = 2;
	private static final int POSITION_CENTER = 3;

	private String DoctorUserID;
	private String DoctorUserName;
	/**
	 * Service type from the launching Intent, 0 if absent; sent as ServiceType with every message
	 * and passed on to OrderDetailActivity.
	 */
	private int ValidateEntry;

	private MListView lv;
	private EditText et_input;
	private Button question_sent, btn_voice;
	private View rl_input, tab;
	private MyAdapter adapter;
	/**
	 * Messages in display order, oldest first; the adapter holds this same instance, and the field
	 * is never reassigned.
	 */
	private List<QuestionInfo> list = new ArrayList<QuestionInfo>();
	/**
	 * True from the moment a send request is queued until its response or error arrives;
	 * sendQuestion ignores calls while it is set.
	 */
	private boolean sending = false;

	private MediaRecorder mediaRecorder;
	private MediaPlayer mediaPlayer;
	private File voiceFile;
	/**
	 * Wall-clock start of the current recording in milliseconds, used to work out the voice
	 * length.
	 */
	private long recordStart;
	private Dialog voiceDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_question_detail);
		initControll();
		initClick();
		// Loads the newest page with a loading dialog; first=true also makes the response scroll
		// to the bottom.
		doJsonRequest(1, PAGE_SIZE, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases any playing voice message once the screen is no longer visible.
		stopPlaying();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(MyQuestionDetailActivity.class.getSimpleName());
		}
	}

	private void initControll() {
		Intent intent = getIntent();
		DoctorUserID = intent.getStringExtra("DoctorUserID");
		DoctorUserName = intent.getStringExtra("DoctorUserName");
		ValidateEntry = intent.getIntExtra("ValidateEntry", 0);
		setText(R.id.topMenuTitle, DoctorUserName);
		setText(R.id.btnTopMore, "更多");
		setClickBackListener(R.id.btn_back);
		lv = (MListView) findViewById(R.id.lv);
		et_input = (EditText) findViewById(R.id.et_input);
		question_sent = (Button) findViewById(R.id.question_sent);
		btn_voice = (Button) findViewById(R.id.btn_voice);
		rl_input = findViewById(R.id.rl_input);
		tab = findViewById(R.id.tab);
		adapter = new MyAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setXListViewListener(this);
		// Older messages come only from pulling down, so the load-more footer is hidden from the
		// start.
		lv.dismissFooterView();
	}

	private void initClick() {
		// 更多：弹出菜单，“订单详情”打开与该医生的服务订单（评分、续费、投诉）
		findViewById(R.id.btnTopMore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View menu = LayoutInflater.from(MyQuestionDetailActivity.this).inflate(R.layout.question_more, null);
				// A focusable popup with a background drawable set closes when the user taps
				// outside it.
				final PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				menu.findViewById(R.id.ll_order).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
						Intent intent = new Intent(MyQuestionDetailActivity.this, OrderDetailActivity.class);
						intent.putExtra("DocUserID", DoctorUserID);
						intent.putExtra("ServiceType", ValidateEntry);
						startActivity(intent);
					}
				});
				popup.showAsDropDown(v);
			}
		});
		findViewById(R.id.btn_find).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the tab panel; each of the voice, text, image and camera handlers below
				// hides it again.
				tab.setVisibility(tab.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		question_sent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_input.getText().toString().trim();
				if ("".equals(content)) {
					MessShow("提问内容不能为空！");
				} else {
					// Text messages carry no audio length and an empty SourceStream.
					sendQuestion(MESSAGE_TEXT, content, 0, "");
				}
			}
		});
		// 语音：输入框换成“按住 说话”
		findViewById(R.id.rl_voice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab.setVisibility(View.GONE);
				rl_input.setVisibility(View.GONE);
				question_sent.setVisibility(View.GONE);
				btn_voice.setVisibility(View.VISIBLE);
				// From Android 6.0 the microphone permission is asked at run time; the switch to
				// voice mode above happens whatever the answer.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 0);
				}
			}
		});
		// 文字：换回输入框
		findViewById(R.id.rl_txt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab.setVisibility(View.GONE);
				btn_voice.setVisibility(View.GONE);
				rl_input.setVisibility(View.VISIBLE);
				question_sent.setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.rl_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab.setVisibility(View.GONE);
				// ACTION_PICK on the external images URI opens a gallery picker; the chosen image
				// comes back as a content URI in onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		});
		findViewById(R.id.rl_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab.setVisibility(View.GONE);
				// Without EXTRA_OUTPUT the camera returns only a small bitmap in the result's data
				// extra, which onActivityResult reads.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO_REQUEST_CAMERA);
			}
		});
		btn_voice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing starts a recording, lifting the finger sends it, and a cancelled
				// gesture discards it.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecording();
					break;
				case MotionEvent.ACTION_UP:
					stopRecording(true);
					break;
				case MotionEvent.ACTION_CANCEL:
					stopRecording(false);
					break;
				default:
					break;
				}
				// Consuming ACTION_DOWN is what lets this view receive the later ACTION_UP or
				// ACTION_CANCEL.
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or camera returns without data, so nothing is sent.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			if (requestCode == PHOTO_REQUEST_GALLERY && data.getData() != null) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at half width and half height, a quarter of the pixels; a 4000x3000
				// photo becomes 2000x1500.
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
			} else if (requestCode == PHOTO_REQUEST_CAMERA && data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			}
		} catch (IOException e) {
			ErrorLog.W("Activity", e);
		}
		// Covers a failed decode, a read error, or a request code and Intent that matched neither
		// branch.
		if (bitmap == null) {
			MessShow("图片读取失败");
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Re-encodes as JPEG at quality 80 and sends the bytes as one unbroken Base64 string,
		// since NO_WRAP adds no line breaks.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		sendQuestion(MESSAGE_IMAGE, "", 0, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
	}

	private void startRecording() {
		try {
			// Each recording reuses the same cache file, overwriting the previous one, and
			// stopRecording reads it back whole.
			voiceFile = new File(getCacheDir(), "question_voice.amr");
			mediaRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, output format, encoder, output file, then
			// prepare and start; any other order makes the calls throw.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(voiceFile.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
			recordStart = System.currentTimeMillis();
			voiceDialog = new Dialog(this);
			voiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			voiceDialog.setContentView(R.layout.voice_dialog);
			// The dialog stays up while the button is held; stopRecording dismisses it.
			voiceDialog.show();
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
			// Releasing here leaves mediaRecorder null, so the following ACTION_UP returns from
			// stopRecording without sending.
			releaseRecorder();
			MessShow("无法录音");
		}
	}

	private void stopRecording(boolean send) {
		// The dialog is closed first so it goes away even when the recorder never started.
		if (voiceDialog != null) {
			voiceDialog.dismiss();
			voiceDialog = null;
		}
		if (mediaRecorder == null) {
			return;
		}
		// Whole seconds, rounded down: holding for 1.8 s gives 1, holding for 0.7 s gives 0.
		int seconds = (int) ((System.currentTimeMillis() - recordStart) / 1000);
		try {
			mediaRecorder.stop();
		} catch (RuntimeException e) {
			// 录音过短时 stop 会失败
			send = false;
		}
		// Runs on every path and also nulls the field, so a repeated stop returns early.
		releaseRecorder();
		if (!send) {
			return;
		}
		// A clip that rounds down to zero seconds is reported and dropped, not sent.
		if (seconds < 1) {
			MessShow("录音时间太短");
			return;
		}
		// Reads the whole AMR file into memory in 4 KB chunks and sends it Base64-encoded along
		// with its length in seconds.
		try {
			FileInputStream in = new FileInputStream(voiceFile);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			sendQuestion(MESSAGE_VOICE, "", seconds, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		} catch (IOException e) {
			ErrorLog.W("Activity", e);
		}
	}

	private void releaseRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	private void playVoice(String url) {
		// Stopping first means tapping a second voice message cuts off the first one.
		stopPlaying();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(url);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlaying();
				}
			});
			// Prepares the remote URL off the main thread; playback starts in onPrepared, and
			// onCompletion releases the player.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			ErrorLog.W("Activity", e);
			stopPlaying();
			MessShow("语音播放失败");
		}
	}

	private void stopPlaying() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/** 下拉加载更早的消息 */
	@Override
	public void onRefresh() {
		// Asks for the next older block right after the messages already held: with 20 loaded the
		// range is 21 to 40.
		doJsonRequest(list.size() + 1, list.size() + PAGE_SIZE, false);
	}

	@Override
	public void onLoadMore() {
		// Hides the footer again because older messages are fetched only by pulling down.
		lv.dismissLoading();
		lv.dismissFooterView();
	}

	/**
	 * Serializes the plain request, takes Encryption's CBCString and an MD5 of the same text, and
	 * returns them as the only two fields of the body that is posted.
	 */
	private JSONObject encrypt(JSONStringer plain) throws JSONException {
		Map<String, String> mCBCString = Encryption.getEncryption(plain.toString());
		String MD5String = Encryption.getMD5(plain.toString());
		String CBCString = mCBCString.get("CBCString");
		JSONStringer hashRequest = new JSONStringer().object()
				.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
				.value(MD5String).endObject();
		return new JSONObject(hashRequest.toString());
	}

	/**
	 * 取消息：服务端按时间倒序分页（StartIndex 1 为最新的一条），取回的一页倒过来放到列表前面。
	 */
	private void doJsonRequest(int StartIndex, int EndIndex, final boolean first) {
		JSONObject object;
		try {
			object = encrypt(new JSONStringer().object()
					.key("LoginName").value(info.getLoginName())
					.key("PassWord").value(info.getPasswordDecrypt())
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("DoctorUserId").value(DoctorUserID)
					.key("StartIndex").value(StartIndex)
					.key("EndIndex").value(EndIndex).endObject());
		} catch (JSONException e) {
			ErrorLog.W("Activity", e);
			return;
		}
		// Only the initial load shows the blocking loading dialog; pull-down loads end through
		// onLoad instead.
		if (first) {
			showLoading(getResources().getString(R.string.tip_init));
		}
		String URL = getString(R.string.request_url) + "QAService/NewGetQADetailList";
		MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL,
				object, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (first) {
							dismissLoading();
						}
						// Stops the pull-down indicator and stamps the refresh time, on success
						// and on failure alike.
						onLoad();
						try {
							if (response.getBoolean("IsSuccess")) {
								JSONArray array = response.getJSONArray("ReturnData");
								List<QuestionInfo> page = new ArrayList<QuestionInfo>();
								// Walking the array backwards turns the newest-first page into
								// oldest-first order before it goes in front of the messages
								// already shown.
								for (int i = array.length() - 1; i >= 0; i--) {
									page.add(getQuestionInfo(array.getJSONObject(i)));
								}
								list.addAll(0, page);
								adapter.notifyDataSetChanged();
								if (first) {
									// The initial load jumps to the last row, the newest message.
									lv.setSelection(adapter.getCount());
								} else {
									// After the prepend, position page.size() is where the former
									// first message now sits, so the list stays near what was on
									// screen.
									lv.setSelection(page.size());
									if (page.size() == 0) {
										MessShow("没有更早的消息了");
									}
								}
							} else {
								MessShow(response.getString("ReturnMessage"));
							}
						} catch (JSONException e) {
							// A missing or mistyped field anywhere in the page aborts the whole
							// page, because addAll is never reached.
							ErrorLog.W("Activity", e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (first) {
							dismissLoading();
						}
						onLoad();
						MessShow(VolleyErrorHelper.getMessage(error, MyQuestionDetailActivity.this));
					}
				});
		request.setTag(MyQuestionDetailActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(request);
	}

	/**
	 * 发送提问：MessageType 1 文字（Content），2 图片，3 语音（SourceStream 为文件的 Base64，
	 * 语音带 AudioLengthTime 秒数）。成功后把返回的消息加到列表末尾。
	 */
	private void sendQuestion(final int MessageType, String Content, int AudioLengthTime, String SourceStream) {
		// A second send while one is still pending is ignored without any notice.
		if (sending) {
			return;
		}
		JSONObject object;
		try {
			object = encrypt(new JSONStringer().object()
					.key("LoginName").value(info.getLoginName())
					.key("PassWord").value(info.getPasswordDecrypt())
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("UserId").value(info.getUserID())
					.key("DoctorUserId").value(DoctorUserID)
					.key("ServiceType").value(ValidateEntry)
					.key("MessageType").value(MessageType)
					.key("Content").value(Content)
					.key("AudioLengthTime").value(AudioLengthTime)
					.key("SourceStream").value(SourceStream).endObject());
		} catch (JSONException e) {
			ErrorLog.W("Activity", e);
			return;
		}
		// Set only after the body is built, so a JSON failure above leaves sending false.
		sending = true;
		showLoading(getResources().getString(R.string.tip_send));
		String URL = getString(R.string.request_url) + "QAService/NewSendQuestion";
		MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL,
				object, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						sending = false;
						dismissLoading();
						try {
							if (response.getBoolean("IsSuccess")) {
								if (MessageType == MESSAGE_TEXT) {
									// Only a text send clears the input box; image and voice sends
									// never filled it.
									et_input.setText("");
								}
								// The stored message in ReturnData is parsed like loaded ones and
								// added at the bottom.
								list.add(getQuestionInfo(response.getJSONObject("ReturnData")));
								adapter.notifyDataSetChanged();
								lv.setSelection(adapter.getCount());
							} else {
								MessShow(response.getString("ReturnMessage"));
							}
						} catch (JSONException e) {
							ErrorLog.W("Activity", e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Clearing the flag on error lets the user try again.
						sending = false;
						dismissLoading();
						MessShow(VolleyErrorHelper.getMessage(error, MyQuestionDetailActivity.this));
					}
				});
		request.setTag(MyQuestionDetailActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(request);
	}

	/**
	 * Every listed key must be present with a usable type, or getString or getInt throws
	 * JSONException, which the callers catch and log.
	 */
	private QuestionInfo getQuestionInfo(JSONObject obj) throws JSONException {
		QuestionInfo item = new QuestionInfo();
		item.setRecordId(obj.getString("RecordId"));
		item.setUserId(obj.getString("UserId"));
		item.setUserName(obj.getString("UserName"));
		item.setUserIconUrl(obj.getString("UserIconUrl"));
		item.setContent(obj.getString("Content"));
		item.setCreateDate(obj.getString("CreateDate"));
		item.setMessageType(obj.getInt("MessageType"));
		item.setSmallImageUrl(obj.getString("SmallImageUrl"));
		item.setLargeImageUrl(obj.getString("LargeImageUrl"));
		item.setAudioFilePath(obj.getString("AudioFilePath"));
		item.setAudioLengthTime(obj.getInt("AudioLengthTime"));
		// 发送人为空的是系统提示
		if ("".equals(item.getUserId()) || "0".equals(item.getUserId())) {
			item.setDisplayPosition(POSITION_CENTER);
		} else if (item.getUserId().equals(info.getUserID())) {
			item.setDisplayPosition(POSITION_RIGHT);
			item.setIsSend(true);
		} else {
			item.setDisplayPosition(POSITION_LEFT);
		}
		return item;
	}

	private void onLoad() {
		lv.stopRefresh();
		// Shows the last refresh time as year, month, day, hour and minute in Chinese date style.
		lv.setRefreshTime(new SimpleDateFormat("yyyy年MM月dd日  HH:mm").format(new Date()));
	}

	/**
	 * Adapter over the activity's message list that picks one of three row layouts by
	 * DisplayPosition.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context mcontext;
		private List<QuestionInfo> list;

		public MyAdapter(Context mcontext, List<QuestionInfo> list) {
			this.mcontext = mcontext;
			this.list = list;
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
		public int getViewTypeCount() {
			// One view type per DisplayPosition, so ListView only hands back a recycled row built
			// from the same layout.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Maps DisplayPosition 1, 2, 3 to view types 0, 1, 2, the range that getViewTypeCount
			// allows.
			return list.get(position).getDisplayPosition() - 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final QuestionInfo item = list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				// The layout is chosen only when a row is inflated; recycling by view type keeps
				// it right for later items.
				int layout = R.layout.question_sent_left;
				if (item.getDisplayPosition() == POSITION_RIGHT) {
					layout = R.layout.question_sent_right;
				} else if (item.getDisplayPosition() == POSITION_CENTER) {
					layout = R.layout.question_sent_center;
				}
				convertView = LayoutInflater.from(mcontext).inflate(layout, null);
				holder = new ViewHolder();
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
				holder.img_content = (ImageView) convertView.findViewById(R.id.img_content);
				holder.img_doc = (ImageView) convertView.findViewById(R.id.img_doc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt_time.setText(item.getCreateDate());
			// A layout without an R.id.img_doc view leaves this null, so the avatar is skipped for
			// that row.
			if (holder.img_doc != null) {
				String icon = item.getUserIconUrl();
				// Skips empty avatar URLs, including the text "null" that Android's
				// JSONObject.getString returns for a JSON null.
				if (icon != null && !"".equals(icon) && !"null".equals(icon)) {
					ImageLoader.getInstance().displayImage(icon, holder.img_doc, getOptionsdoctor());
				}
			}
			// A recycled row may have shown a voice message, so its play listener is cleared
			// before rebinding.
			holder.txt_content.setOnClickListener(null);
			// In a layout without img_content, even an image message falls into this text branch;
			// otherwise text and voice use the text view and images the image view.
			if (holder.img_content == null || item.getMessageType() == MESSAGE_TEXT
					|| item.getMessageType() == MESSAGE_VOICE) {
				if (holder.img_content != null) {
					holder.img_content.setVisibility(View.GONE);
				}
				holder.txt_content.setVisibility(View.VISIBLE);
				if (item.getMessageType() == MESSAGE_VOICE) {
					// Voice rows show their length, e.g. [语音] 5" for a five-second clip, and play
					// AudioFilePath when tapped.
					holder.txt_content.setText("[语音] " + item.getAudioLengthTime() + "\"");
					holder.txt_content.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							playVoice(item.getAudioFilePath());
						}
					});
				} else {
					holder.txt_content.setText(item.getContent());
				}
			} else {
				holder.txt_content.setVisibility(View.GONE);
				holder.img_content.setVisibility(View.VISIBLE);
				// The thumbnail loads from SmallImageUrl; a tap opens MaxImageActivity with
				// LargeImageUrl.
				ImageLoader.getInstance().displayImage(item.getSmallImageUrl(), holder.img_content,
						getOptionsdoctor());
				holder.img_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mcontext, MaxImageActivity.class);
						intent.putExtra("ImgPath", item.getLargeImageUrl());
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Views of one message row, cached in the row's tag; either ImageView may be null, depending
	 * on the layout.
	 */
	private class ViewHolder {
		TextView txt_time;
		TextView txt_content;
		ImageView img_content;
		ImageView img_doc;
	}
}
