/*
 * Books an appointment slot for a chosen family member. onCreate installs the handler, then
 * fieldBind reads the schedule extras from the intent, fills the labels and loads two spinner
 * lists from the server: slot entries from GetJc_Area, and family users from GetJc_Area2, which
 * also fills map with each user's phone. Spinner selections store the raw slot entry in hyvalue
 * and the user ID in sdpdid_num2. Pressing OK runs Register on a worker thread; it posts the
 * booking, polls its state, and either opens YySuccessActivity or reports failure through the
 * handler. Registerfor fetches the hospital and department names when the intent lacks them.
 */
package com.hk515.activity.yygh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.entity.AreaItem;
import com.hk515.entity.DropListInfo;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**预约确认*/
public class YyAffirmActivity extends BaseActivity {
	private Button btnOk;
	private String pbId;//排班ID
	private String yymsg;
	private String PbDate;
	private Spinner mySpinner; 
    private DropListInfo pbDetailsInfo;
    private DropListInfo familyUserInfo;
    private Spinner userSpinner;
    private Spinner sdSpinner;
    /**
     * Index of the chosen slot entry within the UpCount split.
     */
    private int sdpdid;
    /**
     * FamilyUserID of the chosen user; sdpdid_num2 holds the same value as a string for the
     * booking request.
     */
    private int sdpdid_num;
    private String sdpdid_num2;
	/**
	 * Phone shown in labPhone for the chosen user, looked up in map.
	 */
	private String str_num;
    /**
     * Phone of the first family user in the reply, used for any later user whose Phone is empty.
     */
    private String ifnullnumber;
    private String  numvalue;
    private String hospitalName;
    private String ksName;
    private String docName;
    private String Date;
    private String hyvalue;
    private String Telephone;
    /**
     * Starts at 1 so only the first family user's phone is saved into ifnullnumber; it drops to 0
     * after that.
     */
    private int numfor=1;
    /**
     * Sent as PayType, and also appended after a '|' to BeginEndTime in Register.
     */
    private int PayType=7;
    private String IsUp;
    private String DoctorNumber;
    private String DepartmentNumber;
    private String HospitalNumber;
    private String SupplieNumber;
    /**
     * Schedule ID sent with the booking: the part after '@' for comma entries, otherwise "0".
     */
    private String SchId;
    SimpleAdapter ListAdapter;
    List<Map<String, String>> list;
	/**
	 * Maps FamilyUserID, as a string, to the phone to display for that user.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private Map<String, String> mapone = new HashMap<String, String>();
	private List<AreaItem> listhaoyuan = new ArrayList<AreaItem>();
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yyaffirm);
		 // Handles messages posted by Register on the main thread. Every message dismisses the
		 // loading dialog, and arg1 == 1 also shows yymsg, the failure text from the server (or
		 // request_faild when the reply could not be read).
		 handler=new Handler(){
	        	@Override
				public void handleMessage(Message msg) {
	        		pdDialog.dismiss();
	 		        msg.getData();
	        		if(msg.arg1==1){
	        			MessShow(yymsg);
	        		}
	        	}
	        };
		// fieldBind assigns btnOk, so it must run before the listener is attached.
		fieldBind();
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading("提示", "请稍候！");
	            // Register makes blocking network calls and sleeps between polls, so it runs on a
	            // worker thread and reports back only through handler.
	            Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Register();
					}
				});
	            thread.start();
			}
		});
	}
	
	public void fieldBind(){
		Intent intent = getIntent();
		pbId     = intent.getStringExtra("PbId");
		IsUp =   intent.getStringExtra("IsUp");
		hospitalName=intent.getStringExtra("HosName");
		ksName=intent.getStringExtra("KsName");
		docName=intent.getStringExtra("DocName");
		Date=intent.getStringExtra("Date");
		PbDate=intent.getStringExtra("PbDate");//预约的时间
		// A missing hospital name means the names come from the server; Registerfor reads only
		// pbId, which is already set by this point.
		if (hospitalName==null) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Registerfor();
				}
			});
			thread.start();
		}
		
		SupplieNumber = intent.getStringExtra("SupplieNumber");
		HospitalNumber = intent.getStringExtra("HospitalNumber");
		DepartmentNumber = intent.getStringExtra("DepartmentNumber");
		DoctorNumber = intent.getStringExtra("DoctorNumber");
		setClickBackListener(R.id.btnTopBack);
        initBottomHomeButtonClickListener();
        setText(R.id.topMenuTitle,"预约确认");        
        setText(R.id.labHospitalName,hospitalName);
        setText(R.id.labKsName,ksName);
        setText(R.id.labDoctorName,docName);
        setText(R.id.labDate,PbDate);        
        setClickBackListener(R.id.btn_cancel);
        btnOk = (Button) findViewById(R.id.btn_Ok);
        userSpinner = (Spinner) findViewById(R.id.drUserList);
        sdSpinner = (Spinner) findViewById(R.id.drPbList);       
        //下拉列表号源
        listhaoyuan = GetJc_Area();	
	    ArrayAdapter<AreaItem> adapter = new ArrayAdapter<AreaItem>(this,
	    android.R.layout.simple_spinner_item, listhaoyuan);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//用简单的样式
	    sdSpinner.setPrompt("请选择号源时间");
	    sdSpinner.setAdapter(adapter);	
		//选择号源时间
		sdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The item ID is its index in the UpCount split, not its position in this list
				// (taken entries are skipped), so the chosen item itself gives the slot.
				sdpdid = ((AreaItem) sdSpinner.getSelectedItem()).getID();
				hyvalue = ((AreaItem) sdSpinner.getSelectedItem()).getPnumber();
				}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	
			}
		});
		//下拉列表用户
		ArrayAdapter<AreaItem> adapter2 = new ArrayAdapter<AreaItem>(this,android.R.layout.simple_spinner_item,GetJc_Area2());
		// The size check calls GetJc_Area2 again, which is a second request; an empty result, from
		// a failed request or no users, brings up the re-login dialog.
		if (GetJc_Area2().size()==0) {
			showDialog("登录提示", "请重新登录！");				
		}
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);//用简单的样式
		userSpinner.setPrompt("请选择用户");
		userSpinner.setAdapter(adapter2);
		//选择用户
		userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			  	sdpdid_num = ((AreaItem) userSpinner.getSelectedItem()).getID();
			  	numvalue=((AreaItem) userSpinner.getSelectedItem()).getValue();
                sdpdid_num2 = String.valueOf(sdpdid_num);			
                // map was filled by GetJc_Area2, so a user without a phone shows the first user's
                // phone instead.
                str_num=map.get(String.valueOf(sdpdid_num));
				setText(R.id.labPhone,str_num);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});		
	}	
	
	/**
	 * Fetches the doctor's numbered slots and turns the UpCount string of the first ReturnData
	 * record into spinner items, each carrying its index i and the raw entry.
	 */
	protected List<AreaItem> GetJc_Area(){
		List<AreaItem> list = new ArrayList<AreaItem>();
		 HKRestClient client3 = new HKRestClient();
		 String strdoctor ="";
		 String strLastop ="";
		 String strsup ="";
		 String[] strarray;
		 String[] hyar;
		try {
			strsup="YyghService/GetDoctorGroupNumberList?hospitalNumber="+HospitalNumber+"&departmentNumber="+DepartmentNumber+"&doctorNumber="+DoctorNumber+"&yyTime="+PbDate+"&groupType="+IsUp+"&supplieNumber="+SupplieNumber+"&pbId="+pbId;
			strdoctor=client3.getString(strsup);
			// The reply is a JSON object sent as a quoted, escaped string; dropping every
			// backslash and the outer quote characters leaves parseable JSON.
			strdoctor = strdoctor.replaceAll("\\\\","");
			strdoctor = strdoctor.substring(1, strdoctor.length() - 1);
			JSONObject japaients = new JSONObject(strdoctor);// 把返回的数据变成json对象
			JSONArray jrayt = japaients.getJSONArray("ReturnData");// 获取详细数据在ReturnData属性中的列表
			JSONObject joptt = jrayt.getJSONObject(0);
			String str_Hy = joptt.getString("UpCount");
				// Entries are split on '&', and each entry on '@'. For example, with
				// "0900-0930@5", hyar[0] is "0900-0930", strLastop becomes "0900", and because
				// there is a second part the label becomes "0900第5号".
				strarray=str_Hy.split("&");
						for (int i = 0; i < strarray.length; i++) {
							hyar=strarray[i].split("@");
							strLastop=hyar[0].split("-")[0];
							// An entry whose first part holds a comma is listed only when the text
							// before the comma is not "0". For example, "2,08:30@77" is shown as
							// "08:30", while "0,08:30@77" is skipped, which leaves a gap in the
							// item IDs.
							if(hyar[0].contains(",")){
								String[] firthaoyuan=hyar[0].split(",");
								if (!firthaoyuan[0].equals("0")){
								AreaItem item = new AreaItem(i,firthaoyuan[1],strarray[i]);
								list.add(item);}								
							}else{
								if(hyar.length>1){
									strLastop=strLastop+"第"+hyar[1]+"号";
								}
							AreaItem item = new AreaItem(i,strLastop,strarray[i]);
							list.add(item);
							}
						}
			return list;
		} catch (IOException e1) {
			ErrorLog.W("YyghSearchHospitalActivity", e1);
			return list;
		} catch (JSONException e2) {
			ErrorLog.W("YyghSearchHospitalActivity", e2);
			return list;
		}
	}
	//家庭用户
	protected List<AreaItem> GetJc_Area2(){
		List<AreaItem> list = new ArrayList<AreaItem>();
		HKRestClient client2 = new HKRestClient();
		try {
			// Each family user becomes an item of (FamilyUserID, ReName), and map gets that user's
			// phone, falling back to the first user's phone when empty; this reply is parsed
			// without unwrapping.
			String fuser = client2.getString("YuyueAffirm/HY_FamilyUserYY");
			JSONObject japaientss = new JSONObject(fuser);// 把返回的数据变成json对象			
			JSONArray asarray = japaientss.getJSONArray("ReturnData");// 获取详细数据在ReturnData属性中的列表
				for (int i = 0; i < asarray.length(); i++) {
					JSONObject japaients = asarray.getJSONObject(i);
					AreaItem kualist = new AreaItem(japaients.getInt("FamilyUserID"),japaients.getString("ReName"));
					if (numfor==1) {
						ifnullnumber=japaients.getString("Phone");
						numfor--;
					}
					if ("".equals(japaients.getString("Phone"))) {
						map.put(japaients.getString("FamilyUserID"), ifnullnumber);
					}else{
						map.put(japaients.getString("FamilyUserID"), japaients.getString("Phone"));
					}
					list.add(kualist);
				}
			return list;
		} catch (IOException e1) {
			ErrorLog.W("YyghSearchHospitalActivity", e1);
			return list;
		} catch (JSONException e2) {
			ErrorLog.W("YyghSearchHospitalActivity", e2);
			return list;
		}
	}
	
	/**
	 * Any exception, including one from a null hyvalue when no slot was chosen, reaches the outer
	 * catch, which shows request_faild.
	 */
	private void Register() {
		// Comma entry "2,08:30@77" gives SchId "77" and hyvalue "08:30|7". Plain entry
		// "0900-0930@5" gives SchId "0" and hyvalue "0900-0930@5|7". A comma entry without '@'
		// throws here and takes the failure path.
		if (hyvalue.contains(",")) {
			String[] SchIdall=hyvalue.split("@");			
			 if (SchIdall[1]!=null) {
				 SchId = SchIdall[1]; 
			     }
			 else {
			 SchId="0";
			  }		
			hyvalue=SchIdall[0].split(",")[1];
			hyvalue=hyvalue+"|"+PayType;
		}else{
			SchId="0";
			hyvalue=hyvalue+"|"+PayType;
		}
		 // The field itself is changed, so the request carries the supplier number followed by
		 // "|4".
		 SupplieNumber = SupplieNumber+"|"+4;	
		 try {		 
		    JSONStringer vehicle =new JSONStringer().object().key("info").object()
					.key("SupplieNumber").value(SupplieNumber)
					.key("HospitalNumber").value(HospitalNumber)
					.key("DepartmentNumber").value(DepartmentNumber)
					.key("DoctorNumber").value(DoctorNumber)
					.key("SeeDocTime").value(PbDate)
					.key("FamilyUserId").value(sdpdid_num2)
					.key("PbId").value(pbId)
					.key("BeginEndTime").value(hyvalue)
					.key("PayType").value(PayType)
					.key("SchId").value(SchId)
					.endObject().endObject();	        
			String res = jsonHelper.postLoading2("YuyueAffirm/addYYOk",vehicle.toString());
			System.out.println("-----");
			System.out.println("vehicle = " + vehicle);
		        res = res.replaceAll("\\\\", "");
			    res = res.substring(1, res.length() - 1);
			JSONObject jsonObject = new JSONObject(res);
			String YyId = jsonObject.getString("ReturnData");//预约ID
			yymsg = jsonObject.getString("ReturnMessage");
			Message m  = handler.obtainMessage();
			Bundle b = new Bundle();
			// ReturnData "0" means the booking was refused; yymsg already holds the server's
			// ReturnMessage for the handler to show.
			if (YyId.equals("0")) {
				m.arg1 = 1;// 说明保存不成功
				}else{
					HKRestClient client_sure = new HKRestClient();
					String yyid_sure="";//预约成功与否
					String yymeg_sure="";
					//调用URL，最多查询5次预约状态
					try {
						// Polls up to five times and sleeps 2 s after each reply that is not "1",
						// so an unconfirmed booking takes about 10 s before it fails.
						for (int i=0;i<5;i++) {
						String YY_sure = client_sure.getString("YyghService/GetAppoinetMentState?treatmentID="+YyId);
						YY_sure = YY_sure.replaceAll("\\\\","");
						YY_sure = YY_sure.substring(1, YY_sure.length() - 1);
						JSONObject jsonObject2 = new JSONObject(YY_sure);
						yyid_sure = jsonObject2.getString("ReturnData");
						yymeg_sure = jsonObject2.getString("ReturnMessage");
						if (yyid_sure.equals("1")) {
							break;
						}
						Thread.sleep(2000);
						}
						// Reached whenever the loop ends without an IO or interrupt exception, so
						// the screen closes whether or not the state became "1".
						finish();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// On success m keeps arg1 at 0, so the handler only dismisses the dialog;
					// otherwise the last state message becomes yymsg.
					if (yyid_sure.equals("1")) {
						Intent intent = new Intent(YyAffirmActivity.this,YySuccessActivity.class);
						intent.putExtra("id", YyId);
						startActivity(intent);
					}else {
						m.arg1 = 1;// 说明保存不成功
						yymsg=yymeg_sure;
					}
				}
				m.sendToTarget();
		} catch (Exception e) {
			ErrorLog.W("UserRegisterAcitvity", e);
			yymsg = getString(R.string.request_faild);
			Message m = handler.obtainMessage();
			m.arg1 = 1;
			m.sendToTarget();
		}
	}

	private Handler handler;
	public void Registerfor() { 
		 HKRestClient client3 = new HKRestClient();
	try {
		// This reply is parsed as-is, without the unwrapping used elsewhere; if there is no
		// ReturnData object, the labels stay unchanged.
		String databb = client3.getString("YuyueAffirm/GetYY_PBCollect?PbId="+pbId);						
		JSONObject jsobbj = new JSONObject(databb);// 把返回的数据变成json对象					
		JSONObject jsbplist = jsobbj.optJSONObject("ReturnData");
		if (jsbplist!=null) {
			hospitalName=jsbplist.getString("HospitalName");
			ksName=jsbplist.getString("KsName");
			// Registerfor runs on a worker thread, so the labels are set on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setText(R.id.labHospitalName,hospitalName);
					setText(R.id.labKsName,ksName);
				}
			});
									}					
	} catch (IOException e1) {
		e1.printStackTrace();
	} catch (JSONException e) {
		e.printStackTrace();
	}}
}
