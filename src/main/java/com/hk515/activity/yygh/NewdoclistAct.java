package com.hk515.activity.yygh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.Encryption;
import com.hk515.view.MListView;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.Newdocinfo;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Shows a paged list of doctors fetched by POST, where MListView's pull-to-refresh and load-more
 * callbacks drive getdata and the handler merges each response into the adapter; tapping a row
 * opens NewhaoyuanAct with that doctor's details.
 */
public class NewdoclistAct extends BaseActivity implements MListView.IXListViewListener{
	private MListView lv;
	private DoclistAdapter docadpter;
	private ArrayList<Newdocinfo> list;
	private long hospId;
	private long deptId;
	/**
	 * One-based page number, with 20 rows per page; the handler increments it after every
	 * successful response, so each call to getdata asks for the next range.
	 */
	private int pageIndex = 1;
	private String KSname;
	private boolean isSearch = false;
	/**
	 * In search mode this stays "0" when the intent gives no city; otherwise an empty value falls
	 * back to manage.getCityID().
	 */
	private String CityID = "0";
	/**
	 * Defaults to a single space and is only replaced from the intent in search mode, so a
	 * non-search request sends a blank DoctorName.
	 */
	private String doctorName = " ";
	private boolean isFind=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_yygh_doc);
		initView();
		setclick();
	}

	private void initView() {

		try {
	
			// Reads the hospital, department, city and search flag from the launching intent; a
			// missing department name ends up as "" so the title and the extras forwarded later
			// are never null.
			Intent inta = getIntent();
			if (!inta.equals("") && inta != null) {
				KSname = inta.getStringExtra("KSname");
				hospId = inta.getLongExtra("hospId", 0);
				deptId = inta.getLongExtra("deptId", 0);
				CityID = inta.getStringExtra("CityID");
				isSearch=inta.getBooleanExtra("isSearch", false);
				
			}
			if (KSname == null || "".equals(KSname)) {
				KSname = "";
			}
			// Search results get a fixed title and take the doctor name from the intent, while
			// department browsing titles the screen with KSname.
			if (isSearch) {
				doctorName=inta.getStringExtra("doctorName");
				if (CityID == null || "".equals(CityID)) {
					CityID = "0";
				}
				setText(R.id.topMenuTitle, "\u533b\u751f\u641c\u7d22\u7ed3\u679c");
			} else {
				if (CityID == null || "".equals(CityID)) {
					CityID = manage.getCityID();
				}
				setText(R.id.topMenuTitle, KSname);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


		setnotsee(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);

		lv = (MListView) findViewById(R.id.doc_list);

		docadpter = new DoclistAdapter(this);
		lv.setAdapter(docadpter);
		lv.setXListViewListener(this);
		showLoading("\u63d0\u793a", "\u6b63\u5728\u52a0\u8f7d\uff0c\u8bf7\u7a0d\u5019\uff01");
		// The first load writes straight into the adapter's own list with what 0, so results are
		// appended and shown as soon as the handler runs.
		getdata(docadpter.listadapt,0);

	}

	public void setclick() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The doctor is looked up through the list view, and its fields are forwarded as
				// extras so the next screen can show them without another request.
				Newdocinfo docactinfolis = (Newdocinfo) lv.getItemAtPosition(arg2);
				Intent intent = new Intent(NewdoclistAct.this,NewhaoyuanAct.class);
				intent.putExtra("KSname", KSname);
				intent.putExtra("doctorId", docactinfolis.getId());
				intent.putExtra("doctorTitleName", docactinfolis.getZhicheng());
				intent.putExtra("Hobby", docactinfolis.getHobby());
				intent.putExtra("DoctorName", docactinfolis.getDoctorName());
				intent.putExtra("PicPath", docactinfolis.getPicPath());
				intent.putExtra("HasOPenWorkstation", docactinfolis.isHasOPenWorkstation());
				intent.putExtra("SupplieNumber", docactinfolis.getSupplieNumber());
				intent.putExtra("HospitalName", docactinfolis.getHospitalName());
				intent.putExtra("UserId", docactinfolis.getUserId());
				startActivity(intent);

			}
		});

	}
	  /**
	   * Message 0 means a page was appended to the adapter list (first load or load-more). Message
	   * 1 means a refresh filled the separate list, whose rows then replace the adapter's.
	   */
	  private  Handler handler = new  Handler(){
	      
	    @Override
	    public void handleMessage(Message msg) {
	    	
	    	if(msg.what==0){
	    		if(pageIndex==1){
	    			lv.setRefreshTime();
	    		}
	    		if (docadpter.listadapt.size()==0) {
					MessShow("\u6ca1\u6709\u6570\u636e");
					
				}
	    		docadpter.notifyDataSetChanged();
	    	}
	    	if(msg.what==1){
	    		// The adapter's rows are kept until the refreshed data is ready. The temporary
	    		// list is cleared afterwards so the next refresh starts empty.
	    		docadpter.listadapt.clear();
	    		docadpter.listadapt.addAll(list);
	    		docadpter.notifyDataSetChanged();
	    		lv.stopRefresh();
	    		list.clear();
	    		
	    		lv.setRefreshTime();
	    	}
	      // On the first page the load-more footer is shown only if a full page came back; for
	      // example, 20 rows shows it and 13 hides it. On later pages it is hidden once the total
	      // is not a multiple of 20, such as 47 % 20 = 7, or once an empty page has set isFind.
	      if (pageIndex==1) {
			if (docadpter.listadapt.size()>=20) {
				lv.showFooterView();
			}else {
				lv.dismissFooterView();
			}
			
		}else{
			lv.dismissLoading();
			if (docadpter.listadapt.size()%20 != 0||isFind) {
				lv.dismissFooterView();
			}
		}
	      // After a refresh this moves pageIndex from 1 to 2, so the next load-more continues
	      // after the refreshed first page.
	      pageIndex++;
	    }};
	private void getdata(final ArrayList<Newdocinfo> listInfo,final int what) {
		// The range is one-based and inclusive; for example, pageIndex 3 gives StartIndex 41 and
		// EndIndex 60.
		int StartIndex = ((pageIndex-1)*20)+1;
		int endIndex = pageIndex*20;
		try {
			JSONStringer str = new JSONStringer()
					.object().key("CityId").value(CityID)
					.key("HospId").value(hospId)
					.key("DeptId").value(deptId)
					.key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE)
					.key("DoctorName").value(doctorName)
					.key("StartIndex").value(StartIndex)
					.key("EndIndex").value(endIndex)
					
					.endObject();

			// parameters are sent encrypted together with their MD5 hash
			Map<String, String> paraMap = Encryption.getEncryption(str.toString());
			String paraHashMd5 = Encryption.getMD5(str.toString());
			// Only ParaHashCBC and ParaHashMd5 go into the POST body; the plain JSON built above
			// is not sent.
			String paraHashCBC = paraMap.get("CBCString");
			JSONStringer strer = new JSONStringer()
					.object()
					.key("ParaHashCBC").value(paraHashCBC)
					.key("ParaHashMd5").value(paraHashMd5)
					.endObject();
			JSONObject jsobj = new JSONObject(strer.toString());
			String URL= getString(R.string.request_url) + "AppointmentRegisters/GetDoctorList";
			
			MyJsonObjectRequest js = new MyJsonObjectRequest(Request.Method.POST,URL,jsobj,new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject arg0) {
							// The loading dialog from initView is dismissed on every success and
							// failure path.
							pdDialog.dismiss();
							try {
								if (!arg0.equals("") && arg0 != null) {

									boolean IsSuccess = arg0.getBoolean("IsSuccess");
									String ReturnMessage = arg0.getString("ReturnMessage");
									if (!ReturnMessage.equals("") && ReturnMessage != null) {
									}
									if (IsSuccess) {
										// Each ReturnData entry becomes one Newdocinfo. A missing
										// key makes getString, getInt or getBoolean throw, which
										// is caught below, so earlier entries stay added but no
										// handler message is sent.
										JSONArray jsonArray = arg0.getJSONArray("ReturnData");
										if (jsonArray.length() > 0&& jsonArray!=null) {

											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject js = jsonArray.getJSONObject(i);
												Newdocinfo newdocinf = new Newdocinfo();
												
												newdocinf.setId(js.getString("Id"));
												newdocinf.setDoctorName(js.getString("DoctorName"));
												newdocinf.setZhicheng(js.getString("ZcName"));
												newdocinf.setHobby(js.getString("Hobby"));
												newdocinf.setPicPath(js.getString("IconUrl"));
												newdocinf.setSupplieNumber(js.getString("SupplieNumber"));
												newdocinf.setDortorHaoYuanCount(js.getInt("HaoYuanCount"));
												newdocinf.setUserId(js.getString("UserId"));
												newdocinf.setHasOPenWorkstation(js.getBoolean("HasWorkstation"));

												listInfo.add(newdocinf);

											}
										}else {
											// isFind is set by any empty page and cleared by a
											// refresh.
											isFind=true;
										}
										// The message is sent for empty pages too, so the handler
										// updates the footer and pageIndex either way.
										handler.sendEmptyMessage(what);
									} else {
										// When the server reports failure its message is shown and
										// both progress indicators stop. pageIndex is not
										// advanced, so the next attempt asks for the same range.
										MessShow(ReturnMessage);
										lv.stopRefresh();
										lv.dismissLoading();
									}
								}
							} catch (Exception e) {
							
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// A network error gets the same cleanup as a server failure and also
							// leaves pageIndex unchanged.
							pdDialog.dismiss();
							lv.stopRefresh();
							lv.dismissLoading();
							MessShow(VolleyErrorHelper.getMessage(arg0, NewdoclistAct.this));
						}
					});
			// The tag lets onDestroy cancel every pending request from this screen.
			js.setTag(NewdoclistAct.class.getSimpleName());
			VolleyTool.getInstance(NewdoclistAct.this).getmRequestQueue().add(js);
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every queued request tagged with this class name, so no response arrives after
		// the activity is gone.
		if (VolleyTool.getInstance(this).getmRequestQueue() != null) {
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(NewdoclistAct.class.getSimpleName());
		}
	}

	/**
	 * Holds the rows that are displayed. Initial and load-more fetches append to listadapt
	 * directly, while a refresh replaces its contents in the handler.
	 */
	private class DoclistAdapter extends BaseAdapter {

		private ArrayList<Newdocinfo> listadapt;
		private Context context;

		public DoclistAdapter(Context context) {
			listadapt = new ArrayList<Newdocinfo>();
			this.context = context;

		}

		@Override
		public int getCount() {

			return listadapt.size();
		}

		@Override
		public Object getItem(int position) {

			return listadapt.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, because Newdocinfo ids are strings.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			Newdocinfo docactinfo = listadapt.get(position);

			// New row views are inflated once and their child views cached in a ViewHolder;
			// recycled views reuse the holder from their tag.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.new_yygh_finddoc, null);
				holder.txtname = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txttitle = (TextView) convertView.findViewById(R.id.txt_title);
				holder.txthobby = (TextView) convertView.findViewById(R.id.txt_hobby);
				holder.pic_tou = (ImageView) convertView.findViewById(R.id.img_doc);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
				try {
					if(!docactinfo.getDoctorName().equals("")&&docactinfo.getDoctorName()!=null){
					// The name is followed by the available count, as in Name(5); a count of 0
					// adds a fixed suffix instead.
					if (docactinfo.getDortorHaoYuanCount() == 0) {

						holder.txtname.setText(docactinfo.getDoctorName()+"(\u6682\u65e0\u53f7\u6e90)");
					} else {
						holder.txtname.setText(docactinfo.getDoctorName()+ "(" + docactinfo.getDortorHaoYuanCount()+ ")");
					}
					}
					
				} catch (Exception e) {
						e.printStackTrace();
				}
			
			holder.txttitle.setText(docactinfo.getZhicheng());
			holder.txthobby.setText(docactinfo.getHobby());
			String PicPath=docactinfo.getPicPath();
			// A null, empty or literal "null" path uses the default drawable. Setting it also
			// stops a recycled row from keeping the previous doctor's photo.
			if (PicPath!= null&& !PicPath.equals("")&& !"null".equals(PicPath) ) {
				 ImageLoader.getInstance().displayImage(PicPath,holder.pic_tou , getOptionsdoctor());
			} else {
				 holder.pic_tou.setImageResource(R.drawable.defaultt);
			}

			return convertView;
		    }

	}

	static class ViewHolder {
		TextView txtname;
		TextView txttitle;
		TextView txthobby;
		ImageView pic_tou;
	}
	@Override
	public void onLoadMore() {
		// Shows the footer's loading state and appends the next page to the displayed rows.
		lv.showLoading();
		getdata(docadpter.listadapt,0);
	
	}
	@Override
	public void onRefresh() {
		// Restarts from page 1 and clears isFind so the footer can show again. The results go into
		// the separate list with what 1, so the rows on screen stay until the handler swaps them
		// in.
		pageIndex = 1;
		isFind = false;
		if (list==null) {
			list = new ArrayList<Newdocinfo>();	
		}
		getdata(list,1);	
	}

}
