/*
 * Shows a read-only preview of the logged-in user's medical record folder as an expandable list.
 * On creation it sends one Volley POST carrying the login name, password and platform type,
 * wrapped as an encrypted string plus a digest. The response callback stores a single
 * base-information entity in infoList and the visit records in infoChildList, then posts a message
 * to the Handler. The Handler runs initPatient, which turns those two lists into the parallel
 * groupList/childList that the inner adapter reads, and then attaches the adapter. If the request
 * fails, the error listener only shows a message and the list stays empty.
 */
package com.hk515.activity.set;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.entity.DossierPreviewMedicalRecordEntity;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.view.MyExpandableListView;
import com.hk515.common.HKAppConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Screen class; the grouped data is built only on the UI thread through the Handler, and the
 * adapter reads the fields below directly.
 */
public class SetPreviewDossierActivity extends BaseActivity {

	private Button btn_back;

	private MyExpandableListView patient_expandableListView;

	/**
	 * Created in init but attached to the list only after initPatient has filled groupList and
	 * childList, because every adapter getter reads those lists.
	 */
	private MyfundamentalInformationAdapter adapter;
	/**
	 * Holds the base-information entity parsed from MedicalRecordBase; initPatient reads only
	 * index 0.
	 */
	private List<DossierPreviewMedicalRecordEntity> infoList = new ArrayList<DossierPreviewMedicalRecordEntity>();

	/**
	 * Group titles; index i here matches index i in childList.
	 */
	private List<String> groupList;
	/**
	 * One single-element list per group, so getChildrenCount is 1 for every group.
	 */
	private List<ArrayList<DossierPreviewMedicalRecordEntity>> childList;
	/**
	 * Visit records; the Gson result replaces this list instead of being appended to it, and it
	 * stays empty when the server sends no records.
	 */
	private ArrayList<DossierPreviewMedicalRecordEntity> infoChildList = new ArrayList<DossierPreviewMedicalRecordEntity>();

	/**
	 * Stays empty when the user is not logged in, and is then sent as an empty string.
	 */
	private String loginName = "";
	private String loginPwd = "";

	/**
	 * Title of the first group; getChildView also compares group titles with it to decide which
	 * section of the row layout to show.
	 */
	private final String INFO = "基础资料";

	/**
	 * Content view and views must exist before init starts the request, because the callbacks use
	 * patient_expandableListView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.set_preview_dossier);

		init();

		initOnClick();
	}

	private void init() {

		setText(R.id.topMenuTitle, "预览病历夹");
		setGone(R.id.btnTopMore);

		btn_back = (Button) findViewById(R.id.btn_back);

		patient_expandableListView = (MyExpandableListView) findViewById(R.id.expandablelist);// 通过xml里面的扩展列表

		// isLogin and info are inherited; without a login the request still goes out with empty
		// credentials.
		if (isLogin) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}

		adapter = new MyfundamentalInformationAdapter(this);

		// The loading indicator is dismissed in both the response listener and the error listener.
		showLoading();
		getPreviewDossier();
	}

	/**
	 * Rebuilds the groups from the fetched data. With both lists filled and 3 records, the groups
	 * are INFO, latest(rec0 date), Nth(rec1 orderId), Nth(rec2 orderId), and their children are
	 * infoList[0], rec0, rec1, rec2. If either list is empty, it falls back to two placeholder
	 * groups.
	 */
	private void initPatient() {

		groupList = new ArrayList<String>();
		if (infoChildList.size() != 0 && infoList.size() != 0) {
			for (int i = 0; i < infoChildList.size(); i++) {
				DossierPreviewMedicalRecordEntity mp = infoChildList.get(i);

				// The first record gets both the INFO group and the "latest" title. Each later
				// record gets a title numbered by its own orderId, not by its position.
				if (groupList.size() == 0) {
					groupList.add(INFO);
					groupList.add("最新的就诊日志(" + mp.getSeeDactorDate() + ")");
				} else {
					groupList.add("第" + mp.getOrderId() + "次就诊日志("
							+ mp.getSeeDactorDate() + ")");
				}
			}

			if (groupList.size() != 0) {

				childList = new ArrayList<ArrayList<DossierPreviewMedicalRecordEntity>>();
				for (int i = 0; i < groupList.size(); i++) {
					ArrayList<DossierPreviewMedicalRecordEntity> childTemp;
					if (i == 0) {
						childTemp = new ArrayList<DossierPreviewMedicalRecordEntity>();
						DossierPreviewMedicalRecordEntity mp;

						if (infoList.size() == 0) {
							return;
						} else {
							mp = infoList.get(0);
						}
						childTemp.add(mp);
					} else {
						childTemp = new ArrayList<DossierPreviewMedicalRecordEntity>();
						DossierPreviewMedicalRecordEntity mp;

						if (infoChildList.size() == 0) {
							return;
						} else {
							// Group i maps to record i-1, because group 0 is taken by the base
							// information.
							mp = infoChildList.get(i - 1);
						}
						childTemp.add(mp);
					}
					childList.add(childTemp);
				}
			}
		} else {
			// Fallback taken when there is no base info or no visit records. Real visit records
			// are dropped here even if infoChildList has some.
			groupList.add(INFO);
			groupList.add("最新的就诊日志");

			if (groupList.size() != 0) {
				try {

					childList = new ArrayList<ArrayList<DossierPreviewMedicalRecordEntity>>();
					for (int i = 0; i < groupList.size(); i++) {
						ArrayList<DossierPreviewMedicalRecordEntity> childTemp;
						if (i == 0) {
							childTemp = new ArrayList<DossierPreviewMedicalRecordEntity>();
							DossierPreviewMedicalRecordEntity mp;
							if (infoList.size() == 0) {
								// A blank entity keeps group 0 non-empty, so getChild never
								// indexes an empty list.
								mp = new DossierPreviewMedicalRecordEntity();
							} else {
								mp = infoList.get(0);
							}
							childTemp.add(mp);
						} else {
							childTemp = new ArrayList<DossierPreviewMedicalRecordEntity>();
							DossierPreviewMedicalRecordEntity mp = new DossierPreviewMedicalRecordEntity();
							// The prompt is stored in the date field because the log section of
							// getChildView shows only that field when the other fields are null.
							mp.setSeeDactorDate("没有任何就诊日志，请先添加！");
							childTemp.add(mp);
						}
						childList.add(childTemp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void initOnClick() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Built with the no-argument constructor, so messages are handled on the looper of the
	 * creating thread. Both codes rebuild the list and open group 1, the latest visit log. Group 1
	 * exists in both branches of initPatient.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {
				boolean isSuccess = (Boolean) msg.obj;
				if (isSuccess) {
					initPatient();
					patient_expandableListView.setAdapter(adapter);
					patient_expandableListView.expandGroup(1);
				}
			}

			// Code 2 is sent for a false IsSuccess or a parsing exception. initPatient then uses
			// whatever data is already in the lists, often the placeholder groups.
			if (msg.what == 2) {
				initPatient();
				patient_expandableListView.setAdapter(adapter);
				patient_expandableListView.expandGroup(1);
			}

		};
	};

	/**
	 * Builds the encrypted request body and queues the POST. Failures while building the body are
	 * only printed, so in that case no request is sent and the loading indicator stays up.
	 */
	private void getPreviewDossier() {

		try {
			// 创建json对象
			JSONStringer js = new JSONStringer().object()
					.key("LoginName").value(loginName).key("PassWord")
					.value(loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.endObject();

			// The plain JSON text is passed to both Encryption calls. The map's "CBCString" entry
			// becomes ParaHashCBC, and the getMD5 result becomes ParaHashMd5.
			Map<String, String> mCBCString = Encryption.getEncryption(js
					.toString());

			String MD5String = Encryption.getMD5(js.toString());

			String CBCString = mCBCString.get("CBCString");

			JSONStringer js2 = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString).key("ParaHashMd5")
					.value(MD5String).endObject();

			JSONObject jsonObject = new JSONObject(js2.toString());

			// The service path is appended to the base URL string resource, so that resource must
			// end with a separator.
			String URL = getString(R.string.request_url)
					+ "MedicalRecordService/PreviewMedicalRecord";
			// android volley技术发送json的post请求
			final MyJsonObjectRequest request = new MyJsonObjectRequest(
					Request.Method.POST, URL, jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject arg0) {
							// Called before parsing so the indicator closes even when parsing
							// throws.
							dismissLoading();
							try {
								// When the response is null, no message is posted, and the list is
								// never built.
								if (arg0 != null && !arg0.equals("")) {
									JSONObject returnData;

									boolean isSuccess = arg0
											.getBoolean("IsSuccess");
									String rm = arg0.getString("ReturnMessage");
									if (rm != null && !rm.equals("")) {
										
									}
									if (isSuccess) {

										// getJSONObject and getJSONArray throw when a key is
										// missing, which leads to the catch and message 2.
										returnData = arg0
												.getJSONObject("ReturnData");

										JSONArray MedicalRecord = returnData
												.getJSONArray("MedicalRecords");

										// MedicalRecordBase is read as a string and parsed again,
										// so the server sends it as nested JSON text.
										String MedicalRecordJson = returnData
												.getString("MedicalRecordBase");
										if (MedicalRecordJson != null) {
											JSONObject data = new JSONObject(
													MedicalRecordJson);
											DossierPreviewMedicalRecordEntity mp = new DossierPreviewMedicalRecordEntity();

											data.getInt("Sex");
											mp.setSex(data.getInt("Sex"));
											// The server's Age value is stored in the birthday
											// field, and getChildView shows it in the age view.
											mp.setBirthday(data
													.getString("Age"));
											mp.setDiseases(data
													.getString("Disease"));
											mp.setPhone(data
													.getString("Telephone"));
											mp.setHomeAddress(data
													.getString("HomeAddress"));
											mp.setIsMarriedName(data
													.getString("IsMarriedName"));
											mp.setIsMarried(data
													.getBoolean("IsMarried"));
											mp.setCityName(data
													.getString("CityName"));
											mp.setRealName(data
													.getString("RealName"));
											mp.setDiseaseHistory(data
													.getString("DiseaseHistory"));
											// An orderId of -1 marks this entity as base
											// information rather than a numbered visit.
											mp.setOrderId(-1);
											infoList.add(mp);
										}

										if (MedicalRecord != null
												&& MedicalRecord.length() > 0) {
											String Records = MedicalRecord
													.toString();
											// An anonymous TypeToken subclass keeps the generic
											// element type, so Gson builds
											// DossierPreviewMedicalRecordEntity objects instead of
											// maps.
											Type listType = new TypeToken<ArrayList<DossierPreviewMedicalRecordEntity>>() {
											}.getType();
											Gson gson = new Gson();

											infoChildList = gson.fromJson(Records,
													listType);
										}
									

										// msg.obj carries the success flag, which the Handler
										// unboxes to a Boolean.
										Message msg = new Message();
										msg.obj = isSuccess;
										msg.what = 1;
										handler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = 2;
										handler.sendMessage(msg);
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
								// A parsing failure still shows the fallback groups instead of
								// leaving the screen empty.
								handler.sendEmptyMessage(2);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Only a message is shown here. No message reaches the Handler, so the
							// list keeps no adapter.
							dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(error,
									SetPreviewDossierActivity.this));
						}
					});

			// 设置Tag标签
			request.setTag(SetPreviewDossierActivity.class.getSimpleName());

			// The tag set just above is the same simple class name that onDestroy cancels, so a
			// pending response will not touch views after the screen is gone.
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cancels this screen's pending requests by tag. Without this, a late callback could post to
	 * the Handler after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue()
					.cancelAll(SetPreviewDossierActivity.class.getSimpleName());
		}
	}

	/**
	 * Expandable adapter over groupList/childList. It reuses row views through holders kept in the
	 * view tags.
	 */
	private class MyfundamentalInformationAdapter extends BaseExpandableListAdapter {

		private LayoutInflater inflater;
		private Context context;

		public MyfundamentalInformationAdapter(Context context) {
			super();
			this.inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Valid only after initPatient; childList is null until then.
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * One row layout holds both an info section and a log section, and this method switches
		 * between them.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			GroupItemHolder groupItemHolder;

			// A new row is inflated only when no recycled view exists. The holder caches every
			// TextView lookup.
			if (convertView == null) {
				groupItemHolder = new GroupItemHolder();
				convertView = inflater.inflate(
						R.layout.set_previewdossier_item, null);
				groupItemHolder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_name);
				groupItemHolder.txt_sex = (TextView) convertView
						.findViewById(R.id.txt_sex);
				groupItemHolder.txt_age = (TextView) convertView
						.findViewById(R.id.txt_age);
				groupItemHolder.txt_city = (TextView) convertView
						.findViewById(R.id.txt_city);
				groupItemHolder.txt_IsMarriedName = (TextView) convertView
						.findViewById(R.id.txt_marriage);
				groupItemHolder.txt_address = (TextView) convertView
						.findViewById(R.id.txt_address);
				groupItemHolder.txt_phone = (TextView) convertView
						.findViewById(R.id.txt_phone);
				groupItemHolder.txt_Disease = (TextView) convertView
						.findViewById(R.id.txt_malady);
				groupItemHolder.txt_DiseaseHistory = (TextView) convertView
						.findViewById(R.id.txt_maladyNotes);

				groupItemHolder.seeDactorDate = (TextView) convertView
						.findViewById(R.id.seeDactorDate);
				groupItemHolder.diseases = (TextView) convertView
						.findViewById(R.id.diseases);
				groupItemHolder.doctorAdvice = (TextView) convertView
						.findViewById(R.id.doctorAdvice);

				convertView.setTag(groupItemHolder);

			} else {
				groupItemHolder = (GroupItemHolder) convertView.getTag();
			}
			DossierPreviewMedicalRecordEntity entity = childList
					.get(groupPosition).get(childPosition);

			// The choice is made by comparing group titles, not by position, so any group titled
			// INFO renders as base information.
			if (groupList.get(groupPosition).equals(INFO)) {

				convertView.findViewById(R.id.dossier_log).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.dossier_info).setVisibility(
						View.VISIBLE);

				groupItemHolder.txt_name.setText(entity.getRealName());
				// For the blank placeholder entity, sex is not set, so a recycled row can keep an
				// older value.
				if (infoList.size() != 0) {
					if (entity.getSex() == 0) {
						groupItemHolder.txt_sex.setText("男");
					} else {
						groupItemHolder.txt_sex.setText("女");
					}

				}
				groupItemHolder.txt_age.setText(entity.getBirthday());
				groupItemHolder.txt_city.setText(entity.getCityName());
				groupItemHolder.txt_IsMarriedName.setText(entity
						.getIsMarriedName());
				groupItemHolder.txt_address.setText(entity.getHomeAddress());
				groupItemHolder.txt_phone.setText(entity.getPhone());
				groupItemHolder.txt_Disease.setText(entity.getDiseases());
				groupItemHolder.txt_DiseaseHistory.setText(entity
						.getDiseaseHistory());

			} else {

				convertView.findViewById(R.id.dossier_log).setVisibility(
						View.VISIBLE);
				convertView.findViewById(R.id.dossier_info).setVisibility(
						View.GONE);

				groupItemHolder.seeDactorDate
						.setText(entity.getSeeDactorDate());

				try {
					// Null, empty, and the literal text "null" all count as no advice, and the
					// label is cleared.
					if (entity.getDoctorAdvice() != null
							&& !entity.getDoctorAdvice().equals("")
							&& !entity.getDoctorAdvice().equals("null")) {
						groupItemHolder.doctorAdvice.setText("医嘱: "
								+ entity.getDoctorAdvice());
					} else {
						groupItemHolder.doctorAdvice.setText("");
					}

					if (entity.getDisease() != null
							&& !entity.getDisease().equals("null")&& !entity.getDisease().equals("")) {
						groupItemHolder.diseases.setText("确诊疾病: " + entity.getDisease());
					} else {
						groupItemHolder.diseases.setText("");
					}
					
					
					// Joins the date, hospital, department and doctor with " , ", skipping empty
					// fields. For date "D", hospital "H", no department and doctor "R", the result
					// is "D , H , R". A missing date gives a leading " , ".
					StringBuffer buffer = new StringBuffer(); 
					if (entity.getSeeDactorDate() != null
							&& !entity.getSeeDactorDate().equals("")) {
						buffer.append( entity.getSeeDactorDate());
					}
					
					if (entity.getHospitalName() != null
							&& !entity.getHospitalName().equals("")) {
						buffer.append( " , "+entity.getHospitalName());
					}
					
					if (entity.getDepartmentName() != null
							&& !entity.getDepartmentName().equals("")) {
						buffer.append( " , "+entity.getDepartmentName());
					}
					
					if (entity.getDoctorName() != null
							&& !entity.getDoctorName().equals("")) {
						buffer.append( " , "+entity.getDoctorName());
					}
					
					
					// Replaces the plain date set earlier in this method.
					groupItemHolder.seeDactorDate.setText(buffer.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Always 1 for lists built by initPatient.
			return childList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * The expanded state drives the text colour, arrow icon and background. Each is reset in
		 * both branches so recycled headers do not keep stale styling.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder;
			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = inflater.inflate(R.layout.expandable_group, null);
				groupHolder.layout_group = convertView
						.findViewById(R.id.layout_group);
				groupHolder.group = (TextView) convertView
						.findViewById(R.id.group);
				groupHolder.image = (ImageView) convertView
						.findViewById(R.id.image);

				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}

			groupHolder.group.setText(getGroup(groupPosition).toString());

			if (isExpanded) {
				groupHolder.group.setTextColor(getResources().getColor(
						R.color.light_blue));
				groupHolder.image.setImageResource(R.drawable.set_dossier_up);
				groupHolder.layout_group
						.setBackgroundResource(R.drawable.dossier_segmented);
			} else {
				groupHolder.group.setTextColor(Color.GRAY);
				groupHolder.layout_group
						.setBackgroundResource(R.drawable.dossier_segmented2);
				groupHolder.image.setImageResource(R.drawable.set_dossier_down);
			}

			return convertView;
		}

		/**
		 * IDs are plain positions that change whenever groupList is rebuilt, so they are not
		 * declared stable.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Rows are display-only and do not react to child clicks.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		/**
		 * Collapses every other group while the newly expanded one reports as expanded, so opening
		 * a visit closes the rest.
		 */
		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
			// 展开一个 应该合拢其他的
			for (int i = 0; i < this.getGroupCount(); i++) {
				if (groupPosition != i
						&& patient_expandableListView.isGroupExpanded(groupPosition)) {
					patient_expandableListView.collapseGroup(i); // 合拢
				}
			}
		}
	}

	/**
	 * Cached views for a group header row.
	 */
	class GroupHolder {
		View layout_group;
		TextView group;
		ImageView image;
	}

	/**
	 * Cached views for a child row. The first nine belong to the info section and the last three
	 * to the log section.
	 */
	class GroupItemHolder {
		TextView txt_name;
		TextView txt_sex;
		TextView txt_age;
		TextView txt_city;
		TextView txt_IsMarriedName;
		TextView txt_address;
		TextView txt_phone;
		TextView txt_Disease;
		TextView txt_DiseaseHistory;

		TextView seeDactorDate;
		TextView doctorAdvice;
		TextView diseases;

	}

}
