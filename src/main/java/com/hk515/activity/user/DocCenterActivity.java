/*
 * Shows the signed-in doctor's profile. onCreate reads the stored login through PropertiesManage,
 * then a worker thread runs GetUserData, which fetches the doctor details, keeps ids and picture
 * paths in fields, downloads the avatar into bitmap and posts one Message to handler. handler runs
 * on the main thread, dismisses the loading dialog, and either fills the labels from the message's
 * Bundle or shows a not-logged-in dialog when arg1 is 401. The click listeners later read the
 * fields the worker thread wrote, so the edit and phone buttons pass on whatever the latest fetch
 * stored. onResume starts the same fetch again.
 */
package com.hk515.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.activity.weibo.WBmywbAcvitity;
import com.hk515.activity.weibo.WBgrysziliaoActivity;
import com.hk515.activity.weibo.WBysgrziliaoAct;
import com.hk515.util.ControlManage;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.JsonResultInfo;
import com.hk515.entity.ReturnInfo;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/***********************************************
 * 医生中心 *
 ********************************************/
public class DocCenterActivity extends BaseActivity {

    /**
     * Ids from the latest fetch; they are forwarded to DocEditActivity only when HasData is not
     * "1".
     */
    private String userzh, docname, Zcid, sdpdid, cityid, Departmentid, DocumentTypeID;
    /**
     * HasData drives the screen: null disables the modify button, "1" opens DocEdit2Activity, any
     * other value opens DocEditActivity, and "3" also hides the phone button.
     */
    private String hospitalName, QualificationPic, HeadPic, HasData,
            Phone, IsOpentWebo, UserID, UserType, IsExperienceWeb, picurl;
    private View btn_phone;
    private Bundle bundlemore = new Bundle();
    /**
     * Login state is read once in onCreate; while it is false, taps on the weibo label do nothing.
     */
    private boolean result;
    private Button btn_xg;
    private TextView btn_wb;
    /**
     * Set only by a successful avatar download and never reset, so a later fetch without a picture
     * URL keeps the earlier image.
     */
    private Bitmap bitmap = null;
    private ImageView touview;

    /**
     * 程序创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doccenter);

        PropertiesManage pManage = new PropertiesManage();
        UserLogin ul = pManage.GetUser();
        UserID = ul.getId();
        IsOpentWebo = ul.getIsOpentWebo();
        UserType = ul.getUserType();
        userzh = ul.getLoginName();
        IsExperienceWeb = ul.getIsExperienceWeb();

        // result is fixed here and not refreshed on resume, unlike the profile data.
        result = pManage.IsLogin();
        initBottomHomeButtonClickListener();
        btn_phone = findViewById(R.id.btnforphone);
        findViewById(R.id.btnTopBack).setVisibility(android.view.View.GONE);
        touview = (ImageView) findViewById(R.id.imgDocAvatar);
        // Only the onCreate fetch shows this dialog; handler dismisses pdDialog whenever
        // GetUserData posts its message.
        showLoading("提示", "正在加载请稍候！");
        // GetUserData performs blocking HTTP calls, so it runs off the main thread and reports
        // back only through handler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GetUserData();
            }
        });
        thread.start();
        new ControlManage(this);
        btn_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(DocCenterActivity.this, EditphoneActivity.class);
                intent.putExtra("Phone", Phone);
                intent.putExtra("Userid", UserID);
                // An existing EditphoneActivity is brought to the front instead of a new one being
                // stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        btn_wb = (TextView) findViewById(R.id.tvmywb);
        btn_wb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The checks are nested in order. For example, IsExperienceWeb "1", IsOpentWebo
                // "0" and UserType "3" lead to showDialogtowb. With IsOpentWebo "1", the weibo
                // screen opens directly. Any IsExperienceWeb other than "1" shows the under-review
                // notice.
                if (result) {
                    if (IsExperienceWeb.equals("1")) {
                        if (IsOpentWebo.equals("0")) {
                            if (UserType.equals("3")) {
                                showDialogtowb();
                            } else {
                                showDialogtodocwb();
                            }
                        } else {
                            Intent intent = new Intent(DocCenterActivity.this, WBmywbAcvitity.class);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "该账号正在审核中......", 2).show();
                    }
                }
            }
        });
        btn_xg = (Button) findViewById(R.id.btnModifyUserInfo);
        btn_xg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Until a fetch has stored HasData, the button ignores taps.
                if (HasData != null) {
                    if (HasData.equals("1")) {
                        Intent intent = new Intent(DocCenterActivity.this, DocEdit2Activity.class);
                        intent.putExtra("userzh", userzh);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(DocCenterActivity.this, DocEditActivity.class);
                        intent.putExtra("userzh", userzh);
                        intent.putExtra("sdpdid", sdpdid);
                        intent.putExtra("cityid", cityid);
                        intent.putExtra("Zcid", Zcid);
                        intent.putExtra("Departmentid", Departmentid);
                        intent.putExtra("HospitalName", hospitalName);
                        intent.putExtra("HeadPic", HeadPic);
                        intent.putExtra("QualificationPic", QualificationPic);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 获取医生个人信息
     */
    void GetUserData() {
        // arg1 stays 0 unless the state code is 401 or the success reply has no data. A reply that
        // is not successful therefore sends an empty Bundle, and handler then reports not logged
        // in because Phone is null.
        ReturnInfo resultInfo;
        JSONObject datainfo;
        JsonResultInfo jResult = jsonHelper.getJsonResultInfoLoading(getResource(R.string.DOC_DETAILS));
        Bundle b = new Bundle();
        Message msg = handler.obtainMessage();
        URL myFileUrl = null;
        // A 401 skips all parsing; handler shows only the login dialog.
        if (jResult.getStateCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            msg.arg1 = HttpURLConnection.HTTP_UNAUTHORIZED;
        } else {
            try {
                resultInfo = jResult.getReturnInfo();
                boolean success = false;
                if (resultInfo != null) {
                    success = resultInfo.GetIsSuccess();
                }
                if (success) {
                    datainfo = resultInfo.getReturnData();
                    if (datainfo != null) {
                        // The Bundle carries the display strings to the main thread. The fields
                        // set below are what the click listeners read.
                        b.putString("DoctorDassler", datainfo.getString("DoctorDassler"));
                        b.putString("DoctorName", datainfo.getString("DoctorName"));
                        b.putString("ZcName", datainfo.getString("ZcName"));
                        b.putString("HospitalName", datainfo.getString("HospitalName"));
                        b.putString("DepartmentName", datainfo.getString("DepartmentName"));
                        b.putString("DoctorNumber", datainfo.getString("DoctorNumber"));
                        b.putString("Phone", datainfo.getString("Phone"));
                        // The data is attached before the remaining fields and the picture
                        // download. If one of those later steps throws, the message still carries
                        // the text labels.
                        msg.setData(b);
                        QualificationPic = datainfo.getString("QualificationPic");
                        HeadPic = datainfo.getString("HeadPic");
                        HasData = datainfo.getString("HasData");
                        Phone = datainfo.getString("Phone");
                        sdpdid = datainfo.getString("SID");
                        cityid = datainfo.getString("CID");
                        Zcid = datainfo.getString("ZcID");
                        Departmentid = datainfo.getString("DepartmentNumber");
                        hospitalName = datainfo.getString("HospitalName");
                        // The picture is fetched only when the reply has HeadPic and GetPucUrl
                        // returns a non-null URL.
                        if (HeadPic != null) {
                            picurl = GetPucUrl(HeadPic);
                            if (picurl != null) {
                                myFileUrl = new URL(picurl);
                                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                                conn.setDoInput(true);
                                conn.connect();
                                InputStream is = conn.getInputStream();
                                // decodeStream yields null for data it cannot decode, which makes
                                // handler show the default drawable.
                                bitmap = BitmapFactory.decodeStream(is);
                                is.close();
                            }
                        }
                    } else {
                        msg.arg1 = HttpURLConnection.HTTP_UNAUTHORIZED;
                    }
                }
            } catch (JSONException e) {
                ErrorLog.W("UserCenterActivity", e);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Exactly one message is sent per call, whatever branch was taken.
        msg.sendToTarget();
    }

    /**
     * The Handler is created on the main thread and is bound to its Looper, so handleMessage may
     * touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // The dialog is dismissed first, before either branch runs.
            pdDialog.dismiss();
            if (msg.arg1 == HttpURLConnection.HTTP_UNAUTHORIZED) {
                showDialog("登录提示", "您尚未登录", null);
            } else {
                // HasData "3" hides the phone-edit entry.
                if (HasData != null && HasData.equals("3")) {
                    btn_phone.setVisibility(View.GONE);
                }
                setText(R.id.bindLab_zh, userzh);
                docname = b.getString("DoctorDassler") + b.getString("DoctorName");
                setText(R.id.topMenuTitle, docname);
                setText(R.id.bindLabRealName, docname);
                setText(R.id.bindLab_zc, b.getString("ZcName"));
                setText(R.id.bindLab_ks, b.getString("DepartmentName"));
                setText(R.id.bindLab_yy, b.getString("HospitalName"));
                setText(R.id.bindLab_num, b.getString("DoctorNumber"));
                setText(R.id.bindLab_phone, b.getString("Phone"));
                // A missing Phone is treated as not logged in. This covers the empty Bundle from a
                // failed fetch.
                if (b.getString("Phone") == null) {
                    showDialog("登录提示", "您尚未登录", null);
                }
                // Without a bitmap, the default avatar is set as the background, not as the image.
                if (bitmap != null) {
                    touview.setImageBitmap(bitmap);
                } else {
                    touview.setBackgroundResource(R.drawable.touxiang);
                }
            }
        }

    };

    /**
     * 程序重新运行
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so a fresh start runs the fetch twice. Returning from
        // the edit screens refetches and shows the changed data.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GetUserData();
            }
        });
        thread.start();
    }

    /**
     * 开通微博弹出框
     */
    public void showDialogtowb() {
        // Used for UserType "3". Agreeing calls OpenWebo with the user id. A ReturnData of "1"
        // sets IsOpentWebo, so later taps open WBmywbAcvitity directly, then calls setOpenWB and
        // opens WBysgrziliaoAct with "UserID".
        new AlertDialog.Builder(this).setIcon(0).setTitle("《 医生微博工作站服务协议 》").setMessage(R.string.openWB)
                .setPositiveButton("同意并激活", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String data;
                            HKRestClient hKRestClient = new HKRestClient();
                            data = hKRestClient.getString("UserService/OpenWebo?userId=" + UserID);

                            JSONObject obj = new JSONObject(data);
                            // Any other ReturnData shows the failure toast. Network or JSON errors
                            // are only logged, and the dialog is dismissed at the end either way.
                            if (obj.getString("ReturnData").equals("1")) {
                                IsOpentWebo = "1";
                                setOpenWB();
                                Intent intent2 = new Intent(DocCenterActivity.this, WBysgrziliaoAct.class);
                                intent2.putExtra("UserID", UserID);
                                startActivity(intent2);
                            } else {
                                MessShow("激活失败！");
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            ErrorLog.W("IndexActivity", e);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 开通微博弹出框
     */
    public void showDialogtodocwb() {
        // Same flow as showDialogtowb for other user types, with a different agreement text and
        // WBgrysziliaoActivity (own id) as the target.
        new AlertDialog.Builder(this).setIcon(0).setTitle("《 医生微博工作站服务协议 》").setMessage(R.string.opendocWB)
                .setPositiveButton("同意并激活", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            HKRestClient restClient = new HKRestClient();
                            String data = restClient.getString("UserService/OpenWebo?userId=" + UserID);
                            System.out.println("----1");
                            System.out.println("data = " + data);
                            System.out.println("----2");
                            JSONObject obj = new JSONObject(data);
                            if (obj.getString("ReturnData").equals("1")) {
                                IsOpentWebo = "1";
                                setOpenWB();
                                Intent intent2 = new Intent(DocCenterActivity.this, WBgrysziliaoActivity.class);
                                // The id is passed under "DocUserID" here, whereas the other
                                // dialog uses "UserID".
                                intent2.putExtra("DocUserID", UserID);
                                startActivity(intent2);
                            } else {
                                MessShow("激活失败！");
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            ErrorLog.W("IndexActivity", e);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

}
