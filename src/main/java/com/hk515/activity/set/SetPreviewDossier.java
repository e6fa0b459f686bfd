/*
 * Shows a read-only preview of the user's medical record folder as a two-level expandable list:
 * one basic-information group, then one group per visit log. On creation, init posts an encrypted
 * login payload to the PreviewMedicalRecord service. The response callback fills infoList (basic
 * data) and infoChildList (visit logs), then signals the handler. The handler runs initPatient to
 * turn those lists into the parallel groupList/childList, and only then attaches the adapter,
 * which reads both lists on demand. A failed or unparsable response still builds placeholder
 * groups; a network error shows a message and builds no list.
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
import com.hk515.util.Encryption;
import com.hk515.view.MyExpandableListView;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.DossierPreviewMedicalRecordEntity;
import com.hk515.common.HKAppConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SetPreviewDossier extends BaseActivity {

	/**
	 * Built in init before any data exists; it reads groupList and childList only when getView
	 * calls begin, which happens after setAdapter in the handler.
	 */
	private MyfundamentalInformationAdapter adapter;
	private Button btn_back;
	private MyExpandableListView patient_expandableListView;
	// 获取病人信息
	private List<DossierPreviewMedicalRecordEntity> infoList = new ArrayList<DossierPreviewMedicalRecordEntity>();
	/**
	 * Replaced wholesale by the Gson-parsed MedicalRecords array, so it stays empty when the
	 * server returns no records.
	 */
	private ArrayList<DossierPreviewMedicalRecordEntity> infoChildList = new ArrayList<DossierPreviewMedicalRecordEntity>();

	/**
	 * Group titles; index 0 is always INFO, and getChildView relies on that text to choose the
	 * basic-information layout.
	 */
	private List<String> groupList;
	/**
	 * Parallel to groupList: childList.get(i) holds the rows for group i, here always exactly one
	 * entity.
	 */
	private List<ArrayList<DossierPreviewMedicalRecordEntity>> childList;

	private String loginName = "";
	private String loginPwd = "";
	/**
	 * Compared by equals in getChildView to tell the basic-information group from visit-log
	 * groups.
	 */
	private final String INFO = "基础资料";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpreviewdossier);

		init();
		initOnClick();
	}

	private void init() {
		setText(R.id.topMenuTitle, "预览病历夹");
		setGone(R.id.btnTopMore);
		btn_back = (Button) this.findViewById(R.id.btn_back);
		patient_expandableListView = (MyExpandableListView) this.findViewById(R.id.expandablelist);

		// When not logged in, both credentials stay empty strings and are still sent.
		if (isLogin) {
			loginName = info.getLoginName();
			loginPwd = info.getPasswordDecrypt();
		}
		adapter = new MyfundamentalInformationAdapter(SetPreviewDossier.this);
		// The dialog is dismissed in both the success and the error listener of getPreviewDossier.
		showLoading("提示", "正在加载，请稍候！");
		getPreviewDossier();
	}

	/**
	 * 初始化分组和子条目
	 */
	private void initPatient() {
		// Both branches below add at least two groups, so the expandGroup(1) calls in the handler
		// always have a valid index.
		groupList = new ArrayList<String>();
		// 没有基础资料或没有就诊日志
		if (infoChildList.size() == 0 || infoList.size() == 0) {
			groupList.add(INFO);
			groupList.add("最新的就诊日志");
			if (groupList.size() != 0) {
				try {
					childList = new ArrayList<ArrayList<DossierPreviewMedicalRecordEntity>>();
					for (int i = 0; i < groupList.size(); i++) {
						ArrayList<DossierPreviewMedicalRecordEntity> childTemp = null;
						DossierPreviewMedicalRecordEntity entity = null;
						// 基础资料
						if (i == 0) {
							childTemp = new ArrayList<DossierPreviewMedicalRecordEntity>();
							if (infoList.size() == 0) {
								entity = new DossierPreviewMedicalRecordEntity();
								childTemp.add(entity);
							} else {
								entity = infoList.get(0);
								childTemp.add(entity);
							}
						} else {// 就诊日志占位
							childTemp = new ArrayList<DossierPreviewMedicalRecordEntity>();
							entity = new DossierPreviewMedicalRecordEntity();
							entity.setSeeDactorDate("没有任何就诊日志，请先添加！");
							childTemp.add(entity);
						}
						childList.add(childTemp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {// 有基础资料和就诊日志
			// The first record becomes the "latest visit log (date)" group; each later record gets
			// a title built from its orderId and date. Example: three records with dates d1, d2,
			// d3 and orderIds 2 and 1 on the last two give groups INFO, latest(d1), visit 2(d2),
			// visit 1(d3).
			for (int i = 0; i < infoChildList.size(); i++) {
				DossierPreviewMedicalRecordEntity dossierInfo = infoChildList.get(i);
				if (groupList.size() == 0) {
					groupList.add(INFO);
					groupList.add("最新的就诊日志" + "(" + dossierInfo.getSeeDactorDate() + ")");

				} else {
					groupList.add("第" + dossierInfo.getOrderId() + "次就诊日志" + "(" + dossierInfo.getSeeDactorDate() + ")");
				}

			}
			if (groupList.size() != 0) {	
				childList = new ArrayList<ArrayList<DossierPreviewMedicalRecordEntity>>();
			
				for (int i = 0; i < groupList.size(); i++) {
					ArrayList<DossierPreviewMedicalRecordEntity> childTemp = null;
					DossierPreviewMedicalRecordEntity entity = null;
					// 基础资料
					if (i == 0) {
						childTemp = new ArrayList<DossierPreviewMedicalRecordEntity>();
						if (infoList.size() == 0) {
							return;
						}
						entity = infoList.get(0);
						childTemp.add(entity);
					} else {// 就诊日志
						childTemp = new ArrayList<DossierPreviewMedicalRecordEntity>();
						if (infoChildList.size() == 0) {
							return;
						}

						// Groups are shifted by one because group 0 is basic information, so group
						// i shows infoChildList entry i-1.
						entity = infoChildList.get(i - 1);

						childTemp.add(entity);
					}
					childList.add(childTemp);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only requests tagged with this class's simple name, matching the tag set in
		// getPreviewDossier, so callbacks do not touch a destroyed activity.
		if (VolleyTool.getInstance(SetPreviewDossier.this).getmRequestQueue() != null) {
			VolleyTool.getInstance(SetPreviewDossier.this).getmRequestQueue().cancelAll(SetPreviewDossier.class.getSimpleName());
		}
	}

	/**
	 * 获取就诊日志
	 */
	private void getPreviewDossier() {
		try {
			// The plaintext payload carries login name, password and platform type; it is not sent
			// directly but fed to Encryption below.
			JSONStringer jsonStringer = new JSONStringer().object().key("LoginName").value(loginName).key("PassWord").value(loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
			Map<String, String> encryptionMap = Encryption.getEncryption(jsonStringer.toString());
			String MD5String = Encryption.getMD5(jsonStringer.toString());
			String CBCString = encryptionMap.get("CBCString");
			// The request body holds only the CBCString value from the encryption map and the MD5
			// of the same plaintext.
			jsonStringer = new JSONStringer().object().key("ParaHashCBC").value(CBCString).key("ParaHashMd5").value(MD5String).endObject();
			JSONObject requestJson = new JSONObject(jsonStringer.toString());
			String URL = getString(R.string.request_url) + "MedicalRecordService/PreviewMedicalRecord";
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, requestJson, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject res) {
					pdDialog.dismiss();
					try {
						if (!res.equals("") && res != null) {
							// getBoolean and getString throw when a key is missing; the catch
							// below then routes to the fallback message 2.
							boolean isSuccess = res.getBoolean("IsSuccess");
							String rm = res.getString("ReturnMessage");
							if (!rm.equals("") && rm != null) {
							}
							if (isSuccess) {
								DossierPreviewMedicalRecordEntity medicalRecordEntity=null;
								JSONObject returnData = res.getJSONObject("ReturnData");
								JSONArray medicalRecords = returnData.getJSONArray("MedicalRecords");
								// MedicalRecordBase arrives as a string holding JSON, so it is
								// parsed a second time into its own JSONObject.
								String medicalRecordBase = returnData.getString("MedicalRecordBase");
								if (medicalRecordBase != null) {
									JSONObject jsonObject = new JSONObject(medicalRecordBase);
									 medicalRecordEntity= new DossierPreviewMedicalRecordEntity();
									jsonObject.getInt("Sex");
									medicalRecordEntity.setSex(jsonObject.getInt("Sex"));
									// The server's Age value is stored in the birthday field, and
									// getChildView shows it in the age text view.
									medicalRecordEntity.setBirthday(jsonObject.getString("Age"));
									medicalRecordEntity.setDiseases(jsonObject.getString("Disease"));
									medicalRecordEntity.setPhone(jsonObject.getString("Telephone"));
									medicalRecordEntity.setHomeAddress(jsonObject.getString("HomeAddress"));
									medicalRecordEntity.setIsMarriedName(jsonObject.getString("IsMarriedName"));
									medicalRecordEntity.setIsMarried(jsonObject.getBoolean("IsMarried"));
									medicalRecordEntity.setCityName(jsonObject.getString("CityName"));
									medicalRecordEntity.setRealName(jsonObject.getString("RealName"));
									medicalRecordEntity.setDiseaseHistory(jsonObject.getString("DiseaseHistory"));
									// The -1 orderId keeps this basic-data entity apart from the
									// real visit-log order numbers.
									medicalRecordEntity.setOrderId(-1);
									infoList.add(medicalRecordEntity);
								}
								if (medicalRecords != null && medicalRecords.length() > 0) {
									// 解析jsonArray为List<DossierPreviewMedicalRecordEntity>
									String recordsJson = medicalRecords.toString();
									Type listType = new TypeToken<ArrayList<DossierPreviewMedicalRecordEntity>>() {
									}.getType();
									Gson gson = new Gson();
									// Gson maps the array elements onto the entity's fields by
									// name, so the visit-log getters used in getChildView depend
									// on those JSON keys.
									infoChildList = gson.fromJson(recordsJson, listType);
								}
								// The list is built through the handler rather than in this
								// callback, so initPatient and setAdapter run from handleMessage.
								Message msg = new Message();
								msg.obj = isSuccess;
								msg.what = 1;
								// 发送消息，在handler中初始化列表并设置适配器
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any parsing failure still produces a list, with whatever was parsed
						// before the exception plus placeholders.
						handler.sendEmptyMessage(2);
					}

				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					pdDialog.dismiss();
					// Only the message is shown here; no handler message is sent, so the list
					// stays empty.
					MessShow(VolleyErrorHelper.getMessage(error, SetPreviewDossier.this));

				}

			});
			request.setTag(SetPreviewDossier.class.getSimpleName());
			VolleyTool.getInstance(this).getmRequestQueue().add(request);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A Handler created without a Looper binds to the thread that builds the activity, the main
	 * thread, so list setup runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Message 1 is only sent on the success path, so this flag is true whenever it
				// arrives.
				boolean isSuccess = (Boolean) msg.obj;
				if (isSuccess) {
					initPatient();
					patient_expandableListView.setAdapter(adapter);
					// Opens the latest visit-log group (or its placeholder) by default.
					patient_expandableListView.expandGroup(1);
				}
			}

			// Sent for an unsuccessful response or a parse exception; it builds the same
			// placeholder or partial list as success.
			if (msg.what == 2) {
				initPatient();
				patient_expandableListView.setAdapter(adapter);
				patient_expandableListView.expandGroup(1);
			}
		}

	};

	private class MyfundamentalInformationAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MyfundamentalInformationAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child and group ids are plain positions, which change when the lists are rebuilt;
			// hasStableIds therefore returns false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			GroupItemHolder holder = null;

			if (convertView == null) {
				holder = new GroupItemHolder();
				// One layout holds both the basic-information block and the visit-log block. Each
				// recycled view toggles their visibility, so the holder caches views for both.
				convertView = inflater.inflate(R.layout.set_previewdossier_item, null);
				// 基础资料初始化
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_sex = (TextView) convertView.findViewById(R.id.txt_sex);
				holder.txt_age = (TextView) convertView.findViewById(R.id.txt_age);
				holder.txt_city = (TextView) convertView.findViewById(R.id.txt_city);
				holder.txt_IsMarriedName = (TextView) convertView.findViewById(R.id.txt_marriage);
				holder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
				holder.txt_phone = (TextView) convertView.findViewById(R.id.txt_phone);
				holder.txt_Disease = (TextView) convertView.findViewById(R.id.txt_malady);
				holder.txt_DiseaseHistory = (TextView) convertView.findViewById(R.id.txt_maladyNotes);

				// 就诊日志
				holder.seeDactorDate = (TextView) convertView.findViewById(R.id.seeDactorDate);
				holder.diseases = (TextView) convertView.findViewById(R.id.diseases);
				holder.doctorAdvice = (TextView) convertView.findViewById(R.id.doctorAdvice);
				convertView.setTag(holder);
			} else {
				holder = (GroupItemHolder) convertView.getTag();
			}
			DossierPreviewMedicalRecordEntity entity = childList.get(groupPosition).get(childPosition);

			// 基础资料
			if (groupList.get(groupPosition).equals(INFO)) {
				// 显示基础资料，隐藏就诊日志
				convertView.findViewById(R.id.dossier_log).setVisibility(View.GONE);
				convertView.findViewById(R.id.dossier_info).setVisibility(View.VISIBLE);
				// 初始化基础资料
				holder.txt_name.setText(entity.getRealName());
				// Sex is only written when real basic data exists; the blank placeholder entity
				// leaves the field as it is. A value of 0 shows male and any other value shows
				// female.
				if (infoList.size() != 0) {
					if (entity.getSex() == 0) {
						holder.txt_sex.setText("男");
					} else {
						holder.txt_sex.setText("女");
					}
				}
				holder.txt_age.setText(entity.getBirthday());
				holder.txt_city.setText(entity.getCityName());
				holder.txt_IsMarriedName.setText(entity.getIsMarriedName());
				holder.txt_address.setText(entity.getHomeAddress());
				holder.txt_phone.setText(entity.getPhone());
				holder.txt_Disease.setText(entity.getDiseases());
				holder.txt_DiseaseHistory.setText(entity.getDiseaseHistory());

			} else {// 就诊日志
				// 显示就诊日志，隐藏基础资料
				convertView.findViewById(R.id.dossier_log).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.dossier_info).setVisibility(View.GONE);
				holder.seeDactorDate.setText(entity.getSeeDactorDate());
				try {
					// 医嘱
					if (entity.getDoctorAdvice() != null && !entity.getDoctorAdvice().equals("null") && !entity.getDoctorAdvice().equals("")) {
						holder.doctorAdvice.setText("医嘱: " + entity.getDoctorAdvice());
					} else {
						holder.doctorAdvice.setText("");
					}

					if (entity.getDisease() != null && !entity.getDisease().equals("null") && !entity.getDisease().equals("")) {
						holder.diseases.setText("确诊疾病: " + entity.getDisease());
					} else {
						holder.diseases.setText("");
					}
					// Overwrites the date text set above with the date joined to hospital,
					// department and doctor, skipping empty parts. Example: date D, hospital H, no
					// department, doctor N gives "D , H , N". A placeholder entity yields just its
					// message text.
					StringBuffer buffer = new StringBuffer();
					if (entity.getSeeDactorDate() != null && !entity.getSeeDactorDate().equals("")) {
						buffer.append(entity.getSeeDactorDate());
					}
					if (entity.getHospitalName() != null && !entity.getHospitalName().equals("")) {
						buffer.append(" , " + entity.getHospitalName());
					}
					if (entity.getDepartmentName() != null && !entity.getDepartmentName().equals("")) {
						buffer.append(" , " + entity.getDepartmentName());
					}
					if (entity.getDoctorName() != null && !entity.getDoctorName().equals("")) {
						buffer.append(" , " + entity.getDoctorName());
					}

					holder.seeDactorDate.setText(buffer.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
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

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder holder = null;

			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.expandable_group, null);
				holder.layout_group = convertView.findViewById(R.id.layout_group);
				holder.group = (TextView) convertView.findViewById(R.id.group);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				// The size is applied only when a view is first inflated; recycled views keep it
				// through the holder.
				holder.group.setTextSize(20);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();

			}
			holder.group.setText(getGroup(groupPosition).toString());
			// Expanded groups get light-blue text, an up arrow and the dossier_segmented
			// background; collapsed ones get gray text, a down arrow and segmented2.
			if (isExpanded) {
				holder.group.setTextColor(getResources().getColor(R.color.light_blue));
				holder.image.setImageResource(R.drawable.set_dossier_up);
				holder.layout_group.setBackgroundResource(R.drawable.dossier_segmented);
			} else {
				holder.group.setTextColor(Color.GRAY);
				holder.layout_group.setBackgroundResource(R.drawable.segmented2);
				holder.image.setImageResource(R.drawable.set_dossier_down);

			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are display-only, so tapping a child does nothing.
			return false;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
			// 展开一个分组时收起其他分组
			for (int i = 0; i < this.getGroupCount(); i++) {
				// Reads expansion state from the list field of the outer activity, which has
				// already been set by the time any group can expand.
				if (groupPosition != i && patient_expandableListView.isGroupExpanded(groupPosition)) {
					patient_expandableListView.collapseGroup(i);
				}
			}
		}
	}

	/**
	 * 分组条目
	 */
	class GroupHolder {
		/**
		 * Caches the group row's title, arrow image and background container to avoid repeated
		 * findViewById calls.
		 */
		TextView group;
		ImageView image;
		View layout_group;
	}

	/**
	 * 子条目
	 */
	class GroupItemHolder {
		// 基础资料
		TextView txt_name;
		/**
		 * The first nine fields are filled only for the INFO group; the last three are filled only
		 * for visit-log groups.
		 */
		TextView txt_sex;
		TextView txt_age;
		TextView txt_city;
		TextView txt_IsMarriedName;
		TextView txt_address;
		TextView txt_phone;
		TextView txt_Disease;
		TextView txt_DiseaseHistory;

		// 就诊日志
		TextView seeDactorDate;
		TextView diseases;
		TextView doctorAdvice;

	}

}
