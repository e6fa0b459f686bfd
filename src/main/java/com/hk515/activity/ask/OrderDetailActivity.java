/*
 * Shows one purchased private-doctor order. onCreate reads the doctor id from the launching intent
 * and posts an encrypted detail request, and onResponse fills the OrderDoctorInfo field item and
 * the text views from the reply. The renew and grade handlers read item and return early until a
 * successful reply has set it. Grading opens a popup whose grid adapter writes the chosen score
 * into myGrade; the OK button then posts it through addGrade, which updates the grade button on
 * success. Both requests carry this class's simple name as their tag, so onDestroy can cancel
 * whatever is still pending.
 */
package com.hk515.activity.ask;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.yygh.DoccenterAct;
import com.hk515.util.Encryption;
import com.hk515.util.ErrorLog;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.VolleyErrorHelper;
import com.hk515.util.VolleyTool;
import com.hk515.entity.OrderDoctorInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 已购订单详情 activity
 *
 */
public class OrderDetailActivity extends BaseActivity implements Response.ErrorListener, Response.Listener<JSONObject> {

	/**
	 * Doctor id from the "DocUserID" intent extra. It goes into both request bodies and is
	 * forwarded to the doctor page, payment and complaint screens.
	 */
	private String DocUserID;
	/**
	 * Stays null until a detail reply parses completely. A parse failure sets it back to null, so
	 * the handlers that check it simply return.
	 */
	private OrderDoctorInfo item = null;
	
	private TextView txt_name,txt_zc,txt_hospital,txt_score,txt_money,txt_count,txt_hobby;
	private Button btn_grade,btn_renew,btn_complaint;
	
	private View view;
	private GridView gv;
	private Button btn_ok,btn_cancel;
	/**
	 * Zero means no score has been picked. showWindow resets it, and btn_ok refuses to submit
	 * while it is zero.
	 */
	private int myGrade = 0;//评得分数

	private ImageView img_doc;
	private PopupWindow popupWindow;
	private View rl_base;

	/**
	 * initControll must run before doJsonRequest because it reads DocUserID, which
	 * getRequestObject puts into the request body.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		initControll();
		doJsonRequest();
		initClick();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every queued or running request tagged with this class's simple name, as set in
		// doJsonRequest and addGrade, so their listeners are not delivered after the screen is
		// destroyed.
		if(VolleyTool.getInstance(this).getmRequestQueue()!=null){
			VolleyTool.getInstance(this).getmRequestQueue().cancelAll(OrderDetailActivity.class.getSimpleName());
		}
	}
	
	private void initControll() {
		setText(R.id.topMenuTitle, "订单详情");
		setGone(R.id.btnTopMore);
		setClickBackListener(R.id.btn_back);

		DocUserID = getIntent().getStringExtra("DocUserID");
		txt_name = (TextView)findViewById(R.id.txt_name);//名字
		txt_zc = (TextView)findViewById(R.id.txt_zc);//职称
		txt_hospital = (TextView)findViewById(R.id.txt_hospital);//医院
		txt_score = (TextView)findViewById(R.id.txt_score);//评分
		txt_money = (TextView)findViewById(R.id.txt_money);//服务费用
		txt_count = (TextView)findViewById(R.id.txt_count);//服务期
		txt_hobby = (TextView)findViewById(R.id.txt_hobby);//擅长疾病
		btn_grade = (Button)findViewById(R.id.btn_grade);//评分
		btn_renew = (Button)findViewById(R.id.btn_renew);//续费
		btn_complaint = (Button)findViewById(R.id.btn_complaint);//投诉
		img_doc = (ImageView)findViewById(R.id.img_doc);
		rl_base = (View)findViewById(R.id.rl_base);
	}

	private void initClick() {
		// Tapping the doctor header opens the doctor center page, passing the same id under the
		// key "UserID".
		rl_base.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,DoccenterAct.class);
				intent.putExtra("UserID", DocUserID);
				startActivity(intent);
			}
		});
		
		btn_renew.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(item==null||"".equals(item)){
					return;
				}

				// Service types 0 and 2 both block renewal with a one-button notice. Any other
				// type defers to the server's IsRenew flag.
				if(item.getDoctorServiceType()==0||item.getDoctorServiceType()==2){
					//不能继续**
					showSingleBtn(v, "医生已关闭该项服务，不能再续费！", "知道了");
				}else{
					if(item.isIsRenew()){
						//可以续费，直接续费
						Intent intent = new Intent(OrderDetailActivity.this,ChoicePayActivity.class);
						// Every value except DocUserID comes from item as onResponse filled it.
						// The doctor id is the intent value, not item's parsed user id.
						intent.putExtra("DocUserID", DocUserID);
						intent.putExtra("picPath", item.getSmallUserIconUrl());
						intent.putExtra("docName", item.getRealName());
						intent.putExtra("title", item.getDoctorTitleName());
						intent.putExtra("HospitalAndDepartment", item.getHospitalName());
						intent.putExtra("grade", item.getAvgScore());
						intent.putExtra("serviceMoney", item.getServicePrice());
						intent.putExtra("servicePerson", item.getSurplusPeopleAmount());
						intent.putExtra("isServicePriceHasChanged", item.isServicePriceHasChanged());
						intent.putExtra("NewServicePrice", item.getNewServicePrice());
						intent.putExtra("hobby", item.getDescription());
						//续费来的标识
						intent.putExtra("IsRenew", true);
						startActivity(intent);
					}else{
						//不可续费了。
						MessShow("请下个月再续！");
					}
				}
			}
		});
		btn_grade.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(item==null||"".equals(item)){
					return;
				}
				// Grading is offered only once RemainServiceDay reaches 0. While days remain, a
				// notice is shown instead.
				if(item.getRemainServiceDay()!=0){
					showSingleBtn(v, "请在服务结束后再评分！", "知道了");
				}else{//可以评分
					// The popup opens only when no grade is recorded, meaning MyGrade is null,
					// empty, the text "null", "0" or "0.0". Any other value means the user already
					// graded, and the tap does nothing.
					if(item.getMyGrade()==null||
							"".equals(item.getMyGrade())||
							"null".equals(item.getMyGrade())||
							"0".equals(item.getMyGrade())||
							"0.0".equals(item.getMyGrade())){
						showWindow(v);
					}
				}
			}
		});
		btn_complaint.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,ComplaintActivity.class);
				intent.putExtra("DocUserID", DocUserID);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Builds a new popup on every call and resets myGrade to 0, so an earlier unsubmitted choice
	 * does not carry over.
	 */
	private void showWindow(View parent) {
		popupWindow=null;
		myGrade = 0;
		if (popupWindow == null) {  
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            view = layoutInflater.inflate(R.layout.service_grade, null);  
            popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);  
            
            TextView txt_title = (TextView)view.findViewById(R.id.txt_title);
            gv = (GridView)view.findViewById(R.id.gv);
            btn_ok = (Button)view.findViewById(R.id.btn_ok);
            btn_cancel = (Button)view.findViewById(R.id.btn_cancel);
            
            List<Integer> list = new ArrayList<Integer>();
            // The loop adds i+1 for i from 5 to 9, giving the five choices 6, 7, 8, 9 and 10
            // points.
            for(int i=5;i<10;i++){
            	list.add(i+1);
            }
            MyAdapter adapter = new MyAdapter(list,this);
            gv.setAdapter(adapter);
            
            // item is non-null here because btn_grade's handler returns before calling showWindow
            // otherwise.
            txt_title.setText("请为"+item.getRealName()+"的服务评分");
            
            btn_ok.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
        			// Submits only after a row or radio button has set myGrade. addGrade reads the
        			// field while building its body, so dismissing right afterwards does not lose
        			// the value.
        			if(myGrade!=0){
        				addGrade();
        				popupWindow.dismiss();
        			}else{
        				MessShow("请为本次服务评分之后再提交");
        			}
                }  
            });
            
            btn_cancel.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                	popupWindow.dismiss();  
                }  
            });
        }
		
        popupWindow.setFocusable(true); // 点击空白处时，隐藏掉pop窗口  
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw); 
        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        // Shown centered in the window; parent only supplies the window to attach to.
        popupWindow.showAtLocation(parent, Gravity.CENTER,0,0);
        
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
            @Override  
            public void onDismiss() {  
            	
            }  
        });  
	}
	
    /**
     * Renders one row per score in list, each with a radio button. Because the rows sit in a
     * GridView rather than a RadioGroup, the adapter keeps single selection itself through temp
     * and the radio ids.
     */
    class MyAdapter extends BaseAdapter {
    	
    	private List<Integer> list = new ArrayList<Integer>();
    	private Context mContent;
        /**
         * Position of the currently checked row, or -1 when none is checked. It doubles as the
         * view id looked up in gv.
         */
        private int temp = -1;// 用来控制RadioButton的选中状态

        public MyAdapter(List<Integer> list,Context mContent){
            this.list = list;
            this.mContent = mContent;
        }

	    public int getCount() {
	    	return list.size();
	    }
	    public Object getItem(int position) {
	    	return list.get(position);
	    }
	    public long getItemId(int position) {
	    	return position;
	    }
	
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		final int grade = list.get(position);
        	ViewHolder viewHolder=null;
    		View view=null;
    		if(view==null) {
    			view = LayoutInflater.from(mContent).inflate(R.layout.service_grade_item, null );
    			viewHolder = new ViewHolder();
    			
    			viewHolder.item_txt = (TextView)view.findViewById(R.id.item_txt);
    			viewHolder.item_rdo = (RadioButton)view.findViewById(R.id.item_rdo);
    			viewHolder.rl_item = (View)view.findViewById(R.id.rl_item);
    			
    			view.setTag(viewHolder);
    		}else{
    			viewHolder = (ViewHolder)view.getTag();
    			view.setTag(viewHolder);
    		}
    	  
    		viewHolder.item_txt.setText(grade+"分");
    		viewHolder.rl_item.setFocusable(false);
    		// Setting the radio's id to its position lets a later check find the previously
    		// checked button with gv.findViewById(temp).
    		viewHolder.item_rdo.setId(position);//这里设置ID,作为状态判断
    		
    		viewHolder.item_rdo.setFocusable(true); 
    		// Example: checking 7 points (position 1) stores temp = 1. Checking 9 points (position
    		// 3) then finds id 1 in gv, unchecks it, and sets temp to 3.
    		viewHolder.item_rdo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {  
                        if (temp != -1) {  
                            RadioButton rdo_temp = (RadioButton) gv.findViewById(temp);  
                            if (rdo_temp != null)  
                            	rdo_temp.setChecked(false);  
                        }  
                        temp = buttonView.getId();  
                    }  
                }
            });  
    		
    		final ViewHolder holder = viewHolder;
    		viewHolder.item_rdo.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v) {
    				// myGrade changes only when the click left the radio checked.
    				if(holder.item_rdo.isChecked()){
    					myGrade = grade;
    				}
    			}
    		});
    		
    		viewHolder.rl_item.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v) {
    				// Checking the radio here also fires the checked-change listener above, which
    				// unchecks the previous row and moves temp.
    				holder.item_rdo.setChecked(true);
    				myGrade = grade;
    			}
    		});
    		
            // Restores the checked state when the row at the stored position is rendered again.
            if (temp == position) {  
            	viewHolder.item_rdo.setChecked(true);  
            }
    		
    		return view;
    	}
    }
    /**
     * Row views looked up once per inflated row and kept as that row's tag.
     */
    class ViewHolder{
		TextView item_txt;
		RadioButton item_rdo;
		View rl_item;
	}
	
	/************请求订单详情  *************/
	private String getRequestUrl() {
		return "http://patientapi.clinic.example/PrivateDoctorService/GetPaymentDoctorOrderDetail";
	}
	/**
	 * Serializes the login name, the password from info.getPasswordDecrypt(), platform type 2 and
	 * the doctor id to JSON. That text is sent only as two derived values: the "CBCString" entry
	 * of Encryption.getEncryption and Encryption.getMD5 of the same string. On JSONException it
	 * returns null, which doJsonRequest passes on unchanged.
	 */
	private JSONObject getRequestObject(){
		JSONObject object = null;
		try {
			JSONStringer js = new JSONStringer()
					.object()
					.key("LoginName").value(info.getLoginName())
					.key("PassWord").value(info.getPasswordDecrypt())
					.key("PlatformType").value(2)
					.key("DoctorUserId").value(DocUserID)
					.endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(js.toString());
			String MD5String = Encryption.getMD5(js.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer wrapper = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String)
					.endObject();
			object = new JSONObject(wrapper.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	/**
	 * Shows a loading dialog that onResponse or onErrorResponse dismisses. This activity serves as
	 * both the success and the error listener.
	 */
	private void doJsonRequest() {
		showLoading("提示", getResources().getString(R.string.tip_init));
		String Url = getRequestUrl();
		JSONObject object = getRequestObject();

		MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(
				Request.Method.POST, Url, object, this, this);
		//设置取消该Activity所用到的请求
		jsonObjectRequest.setTag(OrderDetailActivity.class.getSimpleName());
		VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Dismissed first so the loading dialog closes whatever the outcome.
		pdDialog.dismiss();
		MessShow(VolleyErrorHelper.getMessage(error, this));
	}

	@Override
	public void onResponse(JSONObject response) {
		pdDialog.dismiss();

		// These defaults stand when response is null: IsSuccess stays false, so the generic
		// network message is shown.
		boolean IsSuccess = false;// 状态码
		String ReturnMessage = "您的网络不太给力，请稍候再试！"; // 返回信息

		try {
			if (response != null && !"".equals(response)) {
				IsSuccess = response.getBoolean("IsSuccess");
				ReturnMessage = response.getString("ReturnMessage");
			}

			if (IsSuccess) {
				// Each getString, getInt, getLong and getBoolean throws if its key is missing or
				// has the wrong type. The catch below then nulls item, so a partly filled object
				// is not displayed.
				JSONObject obj = response.getJSONObject("ReturnData");
				item = new OrderDoctorInfo();
				item.setUserId(obj.getString("DoctorUserId"));
				item.setRealName(obj.getString("DoctorName"));
				item.setSmallUserIconUrl(obj.getString("DoctorIcon"));
				item.setDoctorTitleName(obj.getString("PositionalName"));
				item.setHospitalName(obj.getString("HospitalAndDepartmentName"));
				item.setDoctorServiceId(obj.getLong("DoctorServiceId"));
				item.setServicePrice(obj.getString("ServicePrice"));
				item.setSurplusPeopleAmount(obj.getInt("RemainPeopleCount"));
				item.setAvgScore(obj.getString("Grade"));
				item.setRemainServiceDay(obj.getInt("RemainServiceDay"));
				item.setDoctorServiceType(obj.getInt("PrivateDoctorCurrentServiceType"));
				item.setIsRenew(obj.getBoolean("IsRenew"));
				item.setDescription(obj.getString("Hobby"));
				item.setNewServicePrice(obj.getString("NewServicePrice"));
				item.setServicePriceHasChanged(obj.getBoolean("ServicePriceHasChanged"));
				item.setServiceDate(obj.getString("SeviceDate"));
				item.setMyGrade(obj.getString("MyGrade"));
			} else {
				// On a failed reply item keeps its earlier value, which is null on first load, so
				// the screen stays unfilled.
				MessShow(ReturnMessage);
			}

		} catch (Exception e) {
			ErrorLog.W("Activity", e);
			item = null;
			MessShow("您的网络不太给力，请稍候再试！");
		}

		if(item==null||"".equals(item)){
			return;
		}

		if(item.getRealName() != null && !"".equals(item.getRealName())){
			txt_name.setText(item.getRealName().trim());//医生姓名
		}
		
		if(item.getDoctorTitleName() != null && !"".equals(item.getDoctorTitleName())){
			txt_zc.setText(item.getDoctorTitleName().trim());//医生职称
		}
		
		if(item.getHospitalName() != null && !"".equals(item.getHospitalName())){
			txt_hospital.setText(item.getHospitalName().trim());//医生所在医院
		}
		
		if(item.getDescription()!= null && !"".equals(item.getDescription())){
			txt_hobby.setText("擅长疾病："+item.getDescription().trim());//擅长疾病
		}
		
		// A missing price is displayed as 0 per month.
		if(item.getServicePrice()!= null && !"".equals(item.getServicePrice())){
			txt_money.setText("服务费：￥"+item.getServicePrice().trim()+"/月");
		}else{
			txt_money.setText("服务费：￥0/月");
		}
		
		// A missing average grade, including the texts "null", "0" and "0.0", is displayed as 8.0
		// points.
		if(item.getAvgScore()!= null && !"".equals(item.getAvgScore())&&
				!"null".equals(item.getAvgScore())&&
				!"0".equals(item.getAvgScore())&&
				!"0.0".equals(item.getAvgScore())){
			txt_score.setText(item.getAvgScore().trim()+"分");//评分
		}else{
			txt_score.setText("8.0"+"分");
		}
		
		if(item.getServiceDate()!= null && !"".equals(item.getServiceDate())&&!"null".equals(item.getServiceDate())){
			txt_count.setText("服务期：" + item.getServiceDate());//服务期
		}else{
			txt_count.setText("服务期：");
		}
		
		// Blank or "null" icon paths fall back to the bundled default drawable. Other paths go
		// through GetPucUrl before ImageLoader loads them.
		if(item.getSmallUserIconUrl()!=null&&!item.getSmallUserIconUrl().equals("")&&!"null".equals(item.getSmallUserIconUrl())){
			String imgPath = GetPucUrl(item.getSmallUserIconUrl());
			ImageLoader.getInstance().displayImage(imgPath,img_doc, getOptionsdoctor());
		}else{
			img_doc.setImageResource(R.drawable.defaultt);
		}
		
		//判断中间是否显示已评分
		if(item.getRemainServiceDay()==0){
			// Uses the same "no grade yet" test as btn_grade's handler, and only when
			// RemainServiceDay is 0. An existing grade is written onto the button and its clicks
			// are turned off; otherwise the button keeps its layout text.
			if(item.getMyGrade()==null||
					"".equals(item.getMyGrade())||
					"null".equals(item.getMyGrade())||
					"0".equals(item.getMyGrade())||
					"0.0".equals(item.getMyGrade())){
				//不显示
				btn_grade.setClickable(true);
			}else{
				//显示已评得分**
				btn_grade.setText("已评分："+item.getMyGrade()+"分");
				btn_grade.setClickable(false);
			}
		}
		
	}
	
	/************评分  *************/
	private void addGrade() {

		// The body is the detail payload plus Score from myGrade, IsValid true and the logged-in
		// UserId. It is wrapped the same way as in getRequestObject.
		showLoading("提示", getResources().getString(R.string.tip_commit));
		
		JSONObject object = null;
		try {
			JSONStringer js = new JSONStringer()
					.object()
					.key("LoginName").value(info.getLoginName())
					.key("PassWord").value(info.getPasswordDecrypt())
					.key("PlatformType").value(2)
					.key("DoctorUserId").value(DocUserID)
					.key("Score").value(myGrade)
					.key("IsValid").value(true)
					.key("UserId").value(info.getUserID())
					.endObject();
			Map<String, String> mCBCString = Encryption.getEncryption(js.toString());
			String MD5String = Encryption.getMD5(js.toString());
			String CBCString = mCBCString.get("CBCString");
			JSONStringer wrapper = new JSONStringer().object()
					.key("ParaHashCBC").value(CBCString)
					.key("ParaHashMd5").value(MD5String)
					.endObject();
			object = new JSONObject(wrapper.toString());
			String URL = "http://patientapi.clinic.example/QAService/AddGradeRecord";

			// Inline listeners are used here, so the activity's onResponse is not re-entered and
			// item is updated in place rather than re-parsed.
			MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, object,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								pdDialog.dismiss();
								
								String ReturnMessage = "您的网络不太给力，请稍候再试！";
								if (!response.equals("") && response != null) {

									boolean IsSuccess = response.getBoolean("IsSuccess");
									String sm = response.getString("ReturnMessage");
									
									// The server text replaces the fallback message only when it
									// is non-empty.
									if(sm!=null && !"".equals(sm)){
										ReturnMessage = sm;
									}

									// On success myGrade is stored as text, for example 9 becomes
									// "9". The button then shows "已评分：9分" and stops accepting
									// clicks, without re-fetching the order.
									if (IsSuccess) {
										MessShow(ReturnMessage);
										//给出评分**
										item.setMyGrade(myGrade+"");
										//判断中间是否显示已评分
										if(item.getMyGrade()==null||
												"".equals(item.getMyGrade())||
												"null".equals(item.getMyGrade())||
												"0".equals(item.getMyGrade())||
												"0.0".equals(item.getMyGrade())){
											//不显示
											btn_grade.setClickable(true);
										}else{
											//显示已评得分**
											btn_grade.setText("已评分："+item.getMyGrade()+"分");
											btn_grade.setClickable(false);
										}

									} else {
										MessShow(ReturnMessage);
									}
								}

							} catch (Exception e) {
								e.getStackTrace();
							}
						}
					}, 
					new Response.ErrorListener() {
				        @Override
				        public void onErrorResponse(VolleyError error) {
				        	pdDialog.dismiss();
				        	MessShow(VolleyErrorHelper.getMessage(error, OrderDetailActivity.this));
				        }
				    });
			//设置取消该Activity所用到的请求
			request.setTag(OrderDetailActivity.class.getSimpleName());
			// Queued with the same tag as the detail request, so onDestroy cancels it as well.
			VolleyTool.getInstance(this).getmRequestQueue().add(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
}
