/*
 * Shows another user's profile with links to their follow list, a private letter or the blacklist.
 * onCreate reads the profile owner's id from the UserID extra and the logged-in user's id.
 * getUserInfo then calls getPersonalInformation, stores counts, names and ids in fields, fills the
 * text views and downloads the avatar. The button handler relies on FamilyID, FamilyUserID,
 * UserName and IsPatientOpenPrivateLetterService, so it depends on getUserInfo having succeeded.
 * The same button either opens a private letter or asks to blacklist the user, and a successful
 * blacklist reloads the profile through getUserInfo.
 */
package com.hk515.activity.weibo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.hk515.activity.BaseActivity;
import com.hk515.activity.R;
import com.hk515.util.ErrorLog;
import com.hk515.util.PropertiesManage;
import com.hk515.entity.UserLogin;
import com.hk515.http.HKRestClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 他人的个人主页页面
 */
public class WBysgrziliaoAct extends BaseActivity {


    private String UserID;//个人中心id（点击微博对应的id）

    /**
     * Both come from the profile response: they are sent as the blacklisted user's ids, and
     * FamilyID is also the sender detail id for a private letter.
     */
    private  String  FamilyID,FamilyUserID;
    /**
     * FansCount and guanzhuCount are parsed to int from the same values that ByAttentionCount and
     * AttentionCount keep as text for display.
     */
    private int FansCount;
    private int guanzhuCount;
    private String UserName,
            UserInCity, AttentionCount, ByAttentionCount, isAttention,PicPath;


    List<Map<String, String>> list;

    private ImageView touview;

    private Button btn_gz, btn_sx, btn_black,btn_myweibo,btn_siorblack;



    private Handler handlerOne;
    private View re_fensi, re_guanzu,re_wft;


    private String userid;

    /**
     * Loaded by getUserInfo; it decides the shared button's role, with true meaning the private
     * letter screen and false meaning the blacklist prompt.
     */
    private boolean IsPatientOpenPrivateLetterService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wb_doc_user);

        setClickBackListener(R.id.btnTopBack);

        setClickGoTo(R.id.btnIndex, WBmywbAcvitity.class);

        Intent intent = getIntent();

        UserID = intent.getStringExtra("UserID");


        PropertiesManage pro = new PropertiesManage();
        UserLogin user = pro.GetUser();
        userid = user.getId();

        touview = (ImageView) findViewById(R.id.imgUserAvatar);


        re_guanzu = findViewById(R.id.lin_guanzhu);
        btn_siorblack = (Button) findViewById(R.id.btnblackorsixin);

        getUserInfo();

        re_guanzu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intentwb = new Intent(WBysgrziliaoAct.this, WBguanzhuActivity.class);

                intentwb.putExtra("UserID", UserID);

                // Passes the same "2" that getUserInfo sends as Isothers.
                intentwb.putExtra("isothers", "2");

                startActivity(intentwb);

            }
        });


        btn_siorblack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Before getUserInfo succeeds, this flag is false and the ids and name are null,
                // so the button offers the blacklist prompt.
                if (IsPatientOpenPrivateLetterService) {
                    Intent intent = new Intent(WBysgrziliaoAct.this, WBsentsxActivity.class);
                    intent.putExtra("ReceiveUserID", UserID);
                    intent.putExtra("SendUserDetailID", FamilyID);
                    intent.putExtra("privateLetterID", "0");
                    intent.putExtra("ReceiveName", UserName);
                    startActivity(intent);
                } else {

                    new AlertDialog.Builder(WBysgrziliaoAct.this)
                            .setIcon(0)
                            .setTitle("温馨提示")
                            .setMessage("你确定要将该人加入黑名单吗？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Runs in the dialog callback on the UI thread; any
                                            // exception, including a missing key in the reply, is
                                            // logged, and the dialog is still dismissed
                                            // afterwards.
                                            try {

                                                HKRestClient client = new HKRestClient();

                                                String jsonData = client.getString("MoreInformationService/addBlack?"
                                                        + "UserID="+ userid
                                                        + "&ByBlackUserID=" + FamilyUserID
                                                        + "&ByBlackUserDetailID=" + FamilyID);

                                                JSONObject jsonobject = new JSONObject(jsonData);

                                                boolean IsSuccess = jsonobject.getBoolean("IsSuccess");
                                                String ReturnMessage = jsonobject.getString("ReturnMessage");

                                                // Success reloads the whole profile so the page
                                                // shows the new state; failure shows the server's
                                                // ReturnMessage.
                                                if (IsSuccess) {
                                                    getUserInfo();
                                                } else {
                                                    MessShow(ReturnMessage);
                                                    dialog.dismiss();
                                                }

                                            } catch (Exception e) {
                                                ErrorLog.W("WBysgrziliaoAct",e);
                                            }
                                            dialog.dismiss();
                                        }

                                    }).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            })

                            .show();
                }
            }
        });
    }

    int SUCCESS = 1;
    int FALSE = 0;

    /**
     * Holds the avatar from the most recent download.
     */
    private Bitmap bitmap = null;

    /**
     * Called from onCreate and after a successful blacklist, both on the UI thread. Any exception,
     * from the request, a count that is not a number, or the image download, is caught at the end
     * and only printed, so fields set before the failure keep their new values and the rest keep
     * their old ones.
     */
    public void getUserInfo() {


        list = new ArrayList<>();
        HKRestClient client = new HKRestClient();
        try {
            String jsonData = client.getString("PersonalInfomationService/getPersonalInformation?"
                    + "userId="
                    + UserID
                    + "&Isothers=2");
            JSONObject jsonobject = new JSONObject(jsonData);

            boolean IsSuccess = jsonobject
                    .getBoolean("IsSuccess");
            if (IsSuccess) {

                JSONObject returnData = jsonobject
                        .getJSONObject("ReturnData");
                if (returnData != null) {

                    // Example: "12" parses to 12; a non-numeric value throws
                    // NumberFormatException, and the outer catch skips every later field and view
                    // update.
                    FansCount = Integer.parseInt(returnData.getString("ByAttentionCount"));
                    guanzhuCount = Integer.parseInt(returnData.getString("AttentionCount"));
                    UserName = returnData.getString("UserName");
                    UserInCity = returnData.getString("UserInCity");
                    AttentionCount = returnData.getString("AttentionCount");
                    ByAttentionCount = returnData.getString("ByAttentionCount");
                    isAttention = returnData.getString("isAttention");
                    FamilyID = returnData.getString("FamilyID");
                    FamilyUserID = returnData.getString("FamilyUserID");
                    IsPatientOpenPrivateLetterService = returnData.getBoolean("IsPatientOpenPrivateLetterService");
                    PicPath = returnData.getString("PicPath");


                    setText(R.id.textWeiboName, UserName);
                    setText(R.id.topMenuTitle, UserName);
                    setText(R.id.TV_city, UserInCity);

                    setText(R.id.bindLab_gz, AttentionCount);
                    setText(R.id.bindLab_fs, ByAttentionCount);

                    // The label changes only when the flag is true; otherwise the button keeps the
                    // label from the layout.
                    if (IsPatientOpenPrivateLetterService) {
                        setText(R.id.btnblackorsixin, "私人医生");
                    }

                    // The avatar is fetched only when a path is present and GetPucUrl returns a
                    // non-null URL.
                    if (PicPath != null) {
                        String ImageUrl1 = GetPucUrl(PicPath);
                        if (ImageUrl1 != null) {
                            URL imageURL = new URL(ImageUrl1);
                            HttpURLConnection con = (HttpURLConnection) imageURL
                                    .openConnection();
                            // The nested finally blocks close the stream and disconnect even when
                            // decoding throws.
                            try {
                            con.setDoInput(true);
                            con.connect();
                            InputStream is = con.getInputStream();
                            try {
                            bitmap = BitmapFactory.decodeStream(is);
                            } finally {
                            is.close();
                            }
                            } finally {
                            con.disconnect();
                            }

                            // decodeStream returns null for data it cannot decode, so this log
                            // call then throws and the outer catch skips setting the avatar.
                            Log.i("gerenbitmap*-*-", bitmap.toString());
                            touview.setImageBitmap(bitmap);

                        }
                    }

                } else {
                    MessShow("没有数据");
                }

            } else {

                // When IsSuccess is false, confirming returns RESULT_OK with the starting intent
                // and closes the page, while cancelling leaves the empty profile open.
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("没有该用户资料")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        setResult(RESULT_OK, getIntent());
                                        WBysgrziliaoAct.this.finish();
                                        dialog.dismiss();
                                    }
                                })

                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
