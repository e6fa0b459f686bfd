/*
 * Base class for the app's activities, giving each screen a shared lifecycle, a restored login
 * session, navigation helpers, dialogs and server requests. onCreate registers the activity with
 * MyApplication, records the screen size, builds the progress dialog and loading popup, and loads
 * the stored login from PropertiesManage into isLogin, MuserID, userName and passWord; onRestart
 * reloads those fields and onDestroy unregisters the activity. The login methods post a credential
 * payload, passed through Encryption, on the shared Volley queue. On success they save the
 * returned user through PropertiesManage and schedule appointment reminder alarms from it.
 * refreshBubblingState uses the same session fields to ask the server which bottom-bar badges to
 * show. Every startActivity call made through this class gets FLAG_ACTIVITY_CLEAR_TOP, and the
 * debounced click helpers share a static timestamp kept in BaseFragmentActivity.
 */
package com.hk515.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response.Listener;
import com.hk515.activity.askdoctor.AskDocIndexActivity;
import com.hk515.activity.myquestion.MyQuestionIndexActivity;
import com.hk515.activity.myquestion.QuestionNoLoginActivity;
import com.hk515.activity.registration.HospitalListActivity;
import com.hk515.activity.registration.IndexNewActivity;
import com.hk515.activity.search.Find_main;
import com.hk515.activity.set.SetMainActivity;
import com.hk515.activity.user.UserRegisterAcitvity;
import com.hk515.activity.user.UserRegisterRealActivity;
import com.hk515.activity.weibo.WBgengduoActivity;
import com.hk515.activity.weibo.WBmywbAcvitity;
import com.hk515.activity.weibo.WBsixinActivity;
import com.hk515.activity.weibo.WBtiwenActivity;
import com.hk515.activity.weibo.WBwftActivity;
import com.hk515.activity.yygh.YyghSearchHospitalActivity;
import com.hk515.common.MyApplication;
import com.hk515.entity.Cityinfo;
import com.hk515.entity.UserLogin;
import com.hk515.http.IJsonLoading;
import com.hk515.http.JsonHelper;
import com.hk515.upgrade.IVersion;
import com.hk515.upgrade.Version;
import com.hk515.util.ErrorLog;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyTool;
import com.hk515.view.LoadingPopWindow;
import com.hk515.wheelview.JudgeDate;
import com.hk515.wheelview.ScreenInfo;
import com.hk515.wheelview.WheelMain;
import com.hk515.common.HKAppConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.SecureRandom;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Subclasses must let super.onCreate run before touching manage, pdDialog, loadingPopWindow,
 * jsonHelper or version, because all of them are created there and are null until then.
 */
public class BaseActivity extends Activity {
    /** 当前activity 该变量需要 */
    private static Activity currentActivity;
    protected Dialog dialog;
    /**
     * Holds the dialog built most recently by showDialog(String) or showDialogtosmrz; their cancel
     * listeners dismiss through this field, so a later call replaces the dialog they act on.
     */
    public AlertDialog alDialog;
    /**
     * Assigned only by showDialog(String), which leaves the button without a listener, so the
     * caller attaches the confirm action after that call returns.
     */
    public Button btn_ok;
    /** 判断当前系统是否登录 */
    protected boolean isLogin;
    /** 声明控制属性类，控制方法 */
    protected PropertiesManage manage;

    /**
     * Filled from PropertiesManage when the user is logged in; SetAlarmManager also overwrites it
     * with the freshly stored user.
     */
    protected UserLogin info;

    protected Cityinfo infocity;
    /** 用于动态获取显示屏的宽高 */
    public static int displayWidth;
    /**
     * Static, so every onCreate overwrites both sizes with the current display metrics and every
     * activity reads the latest values.
     */
    public static int displayHeight;

    /**
     * Stays "0" when nobody is logged in; refreshBubblingState uses it as the key into
     * BUBBLING_STATE and treats "0" as a reason to show the version badge.
     */
    protected String MuserID = "0";
    /**
     * Empty when logged out, so the ISOPENWB preference key is then just "ISOPENWB" with no
     * suffix.
     */
    protected String userName = "";
    /**
     * Holds the decrypted password that refreshBubblingState sends to the server.
     */
    protected String passWord = "";

    protected LoadingPopWindow loadingPopWindow;

    /** 声明进度条 */
    public ProgressDialog pdDialog;
    /**
     * Uses the same yyyy-MM-dd pattern that getDateTime checks with JudgeDate before parsing, so
     * the parse here only runs on text that already passed that check.
     */
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Replaced on every getDateTime call; the confirm button of the date dialog reads its time
     * from this field.
     */
    public WheelMain wheelMain;

    /**
     * Replaced by each showSingleBtn call; the popup's OK button dismisses whatever this field
     * holds when it is clicked.
     */
    private PopupWindow myPopupWindow;

    /**
     * Each new instance of any subclass overwrites the static reference, so getCurrentActivity
     * returns the most recently constructed activity, which is not necessarily the one on screen.
     */
    public BaseActivity() {
        currentActivity = this;
    }

    /** activity切换使用 */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public void closeOptionsMenu() {
        super.closeOptionsMenu();

    }

    // 定义统一的返回键事件方法
    public void setClickBackListener(int id) {
        // The id must name a Button in the current content view; any other view type makes the
        // cast throw.
        Button btnTopBack = (Button) findViewById(id);
        btnTopBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.finish();
            }
        });
    }

    public void setClickGoTo(int buttonId, final Class<?> cls) {
        View button = findViewById(buttonId);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last-launch time is a static field shared with BaseFragmentActivity, so a
                // launch from any activity of either base class blocks further launches for
                // stayMillions. Math.abs also lets a launch through after the clock moves
                // backwards by more than that window.
                long currentMillions = System.currentTimeMillis();
                if (Math.abs(currentMillions - BaseFragmentActivity.oldMillions) > BaseFragmentActivity.stayMillions) {
                    BaseFragmentActivity.oldMillions = currentMillions;
                    Intent intent = new Intent(BaseActivity.this, cls);
                    startActivity(intent);
                }

            }
        });

    }

    public void setClickGoToone(int buttonId, final Class<?> cls) {
        View button = findViewById(buttonId);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No debounce here, unlike setClickGoTo, so fast repeated taps can start the
                // target several times.
                Intent intent = new Intent(BaseActivity.this, cls);
                startActivity(intent);
            }
        });
    }

    public void setClickGoToSet(int buttonId, final Class<?> cls) {
        View button = findViewById(buttonId);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same debounce as setClickGoTo, sharing the same static timestamp.
                long currentMillions = System.currentTimeMillis();
                if (Math.abs(currentMillions - BaseFragmentActivity.oldMillions) > BaseFragmentActivity.stayMillions) {
                    BaseFragmentActivity.oldMillions = currentMillions;
                    Intent intent = new Intent(BaseActivity.this, cls);
                    startActivity(intent);
                }
            }

        });
    }

    public void setClickGoToQuestion(int buttonId) {
        View button = findViewById(buttonId);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentMillions = System.currentTimeMillis();
                if (Math.abs(currentMillions - BaseFragmentActivity.oldMillions) > BaseFragmentActivity.stayMillions) {
                    BaseFragmentActivity.oldMillions = currentMillions;
                    // Login state is read again at click time, not taken from onCreate, so a login
                    // or logout since the screen opened picks the right page; infocity is
                    // refreshed as a side effect.
                    manage = new PropertiesManage();
                    isLogin = manage.IsLogin();
                    infocity = manage.Getcity();
                    if (isLogin) {
                        Intent intent = new Intent(BaseActivity.this, MyQuestionIndexActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(BaseActivity.this, QuestionNoLoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {

        // Pairs with addActivity in onCreate, so the application's activity list only holds
        // activities that have not been destroyed.
        MyApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    // 赋值
    public void setText(int id, String text) {
        // The id must exist in the current content view; findViewById returns null otherwise and
        // setText throws. The same holds for the visibility helpers below.
        TextView t = (TextView) findViewById(id);
        t.setText(text);
    }

    public void setnot(int id) {
        TextView tv_content_new = (TextView) findViewById(id);
        tv_content_new.setFocusable(false);
    }

    // 隐藏控件 占据空间
    public void setnotsee(int id) {
        findViewById(id).setVisibility(View.INVISIBLE);
    }

    // 隐藏控件 不占据空间
    public void setGone(int id) {
        findViewById(id).setVisibility(View.GONE);
    }

    // 显示某个 view
    public void setVisible(int id) {
        findViewById(id).setVisibility(View.VISIBLE);
    }

    public void setIntentSentToActivity(Map<String, String> maps, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // Every map entry becomes a String extra; the overridden startActivity below then adds
        // FLAG_ACTIVITY_CLEAR_TOP.
        for (Map.Entry<String, String> map : maps.entrySet()) {
            intent.putExtra(map.getKey(), map.getValue());
        }
        startActivity(intent);
    }

    public void setClickListener(int id, OnClickListener listener) {
        View button = findViewById(id);
        button.setOnClickListener(listener);
    }

    // 显示信息框

    public void MessShow(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    public void MessShow(String str, int type) {
        // type is handed to Toast as the duration, so it should be Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast.makeText(this, str, type).show();
    }

    // 显示等待框
    public void showLoading(String title, String Content) {
        // pdDialog is created in onCreate, so this must not run earlier; only Content is shown on
        // the dialog.
        pdDialog.setMessage(Content);
        pdDialog.show();
    }

    private static final SecureRandom TRADE_NO_RANDOM = new SecureRandom();

    public String getOutTradeNo() {
        // nextInt(9000) yields 0 to 8999, so num is 1000 to 9999 and always has four digits: 0
        // gives "1000", 8999 gives "9999". The substring therefore returns the whole string.
        int num = TRADE_NO_RANDOM.nextInt(9000) + 1000;
        String outTradeNo = String.valueOf(num);
        return outTradeNo.substring(0, 4);
    }

    // 显示对话框框
    public void showDialogCaptcha(final String captcha) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        // show() has to come before setContentView on the window, because AlertDialog installs its
        // own content when first shown and would replace a layout set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        // 设置窗口的内容页面,show_dialog_captcha.xml文件中定义view内容
        window.setContentView(R.layout.show_dialog_captcha);
        TextView tv_content = (TextView) window.findViewById(R.id.txt_content);
        tv_content.setText(captcha);
        // This local button shadows the btn_ok field, which this method leaves untouched.
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        // 为确认按钮添加事件,关闭对话框
        btn_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

    public void showDialogOK(final String content) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        // 设置窗口的内容页面,show_dialog_captcha.xml文件中定义view内容
        window.setContentView(R.layout.show_dialog_captcha);
        TextView tv_content = (TextView) window.findViewById(R.id.txt_content);
        tv_content.setText(content);
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        // 为确认按钮添加事件,关闭对话框并结束当前页面
        btn_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                BaseActivity.this.finish();
            }
        });
        // With cancel disabled, the back key cannot close the dialog, so the OK button, which also
        // finishes this activity, is the only way out.
        dialog.setCancelable(false);
    }

    public void showDialog(String content) {
        // Stored in the field so the cancel listener and outside callers can dismiss it later.
        alDialog = new AlertDialog.Builder(this).create();
        alDialog.setCanceledOnTouchOutside(false);
        alDialog.show();
        Window window = alDialog.getWindow();
        // 设置窗口的内容页面,show_dialog.xml文件中定义view内容
        window.setContentView(R.layout.show_dialog);
        TextView tv_content = (TextView) window.findViewById(R.id.txt_content);
        tv_content.setText(content);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        // Only the cancel button gets a listener here; the OK button is published through the
        // field.
        btn_ok = (Button) window.findViewById(R.id.btn_ok);
        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                alDialog.dismiss();
            }
        });
    }

    public void showDialogToactivity(String content, final Class<?> cls) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        // 设置窗口的内容页面,show_dialog_captcha.xml文件中定义view内容
        window.setContentView(R.layout.show_dialog_captcha);
        TextView tv_content = (TextView) window.findViewById(R.id.txt_content);
        tv_content.setText(content);
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        // 为确认按钮添加事件,跳转到指定页面并结束当前页面
        btn_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The Intent is built from the application context but launched through this
                // activity's startActivity, so the CLEAR_TOP override still applies.
                Intent intent = new Intent(BaseActivity.this.getApplicationContext(), cls);
                startActivity(intent);
                BaseActivity.this.finish();

            }
        });
        // Not cancelable, so the user can only leave through OK, which opens cls and finishes this
        // page.
        dialog.setCancelable(false);
    }

    // 传进TextView
    public void getDateTime(final TextView textView) {
        LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(BaseActivity.this);
        wheelMain = new WheelMain(timepickerview);
        wheelMain.screenheight = screenInfo.getHeight();
        // The TextView's current text seeds the picker; text that is not a yyyy-MM-dd date leaves
        // the calendar at the current moment, so the wheels start on today.
        String time = textView.getText().toString();

        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; the value goes to initDateTimePicker unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        wheelMain.initDateTimePicker(year, month, day);
        new AlertDialog.Builder(BaseActivity.this).setTitle("选择时间").setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Writes back only on the positive button; cancel leaves the TextView text
                        // as it was.
                        textView.setText(wheelMain.getTime());
                    }
                }).setNegativeButton("取消", null).show();
    }

    /** 初始化底部控件的点击事件 */
    public void initBottomClickListener() {
        // 首页
        if (GetCityID()) {
            // The home target is chosen once when listeners are set up, not on click: a stored
            // city id opens HospitalListActivity, otherwise IndexNewActivity. This needs manage,
            // which onCreate creates.
            setClickGoTo(R.id.btnGoHome_wb, HospitalListActivity.class);
        } else {
            setClickGoTo(R.id.btnGoHome_wb, IndexNewActivity.class);
        }

        // 我的问题
        setClickGoToQuestion(R.id.btnGoSeach_wb);
        // These buttons all go through the shared debounce in setClickGoTo.
        setClickGoTo(R.id.btnGoMember_wb, Find_main.class);
        setClickGoTo(R.id.btnGoRecord_wb, AskDocIndexActivity.class);
        // 更多
        setClickGoToSet(R.id.btnGoMore_wb, SetMainActivity.class);

    }

    public void initBottomPao() {
        // Only delegates to refreshBubblingState, which sends no request on layouts without the
        // badge views.
        refreshBubblingState();
    }

    /** 设置底部按钮背景改变 */
    public void setBackgroundDrawable(final int id, final int imageid) {
        Button b = (Button) findViewById(id);
        // Color.parseColor accepts named colors such as white, so the label turns white as the new
        // background is applied.
        b.setTextColor(Color.parseColor("white"));
        b.setFocusable(true);
        findViewById(id).setBackgroundDrawable(getResources().getDrawable(imageid));

    }

    public void setBackgroundDrawableforblack(final int id, final int imageid) {
        Button b = (Button) findViewById(id);
        b.setFocusable(true);
        findViewById(id).setBackgroundDrawable(getResources().getDrawable(imageid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so the window is created without a title bar.
        this.setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);
        // The thread policy only logs violations.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectAll()
                .penaltyLog().build());
        // The VM policy kills the process when a leaked SQLite object is detected, since
        // penaltyDeath is set.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
        // Matched by removeActivity in onDestroy.
        MyApplication.getInstance().addActivity(this);

        DisplayMetrics dm = new DisplayMetrics();
        // The size of the default display is written into the static width and height fields.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;

        // Indeterminate and cancellable with back, but not by touching outside;
        // showLoading(String, String) reuses this single instance.
        pdDialog = new ProgressDialog(this);
        pdDialog.setIndeterminate(true);
        pdDialog.setCancelable(true);
        pdDialog.setCanceledOnTouchOutside(false);

        loadingPopWindow = new LoadingPopWindow(this);
        jsonHelper = new JsonHelper();
        version = new Version();

        // Login state is loaded before ISOPENWB is read below, because the preference key depends
        // on userName.
        manage = new PropertiesManage();
        isLogin = manage.IsLogin();
        infocity = manage.Getcity();
        if (isLogin) {
            info = manage.GetUser();
            MuserID = info.getUserID();
            userName = info.getLoginName();
            passWord = info.getPasswordDecrypt();
        }
        // Reads the per-user flag that setOpenWB writes; it defaults to 0 when nothing is stored.
        ISOPENWB = getSharedPreferences("dxz", Context.MODE_PRIVATE).getInt("ISOPENWB" + userName, 0);

    }

    /** 每个activity的start方法被回调时调用 */
    @Override
    protected void onStart() {
        // 处理网络连接
        judgmentConn();
        super.onStart();
    }

    public DisplayImageOptions getOptionsHospital() {
        // Each call builds a new options object; this and the other getOptions methods differ only
        // in the placeholder drawable, which shows while loading and for an empty uri, and all
        // cache in memory and on disc and honor EXIF orientation.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.city_loading) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.city_loading)// 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 创建配置过得DisplayImageOption对象
        return options;
    }

    public DisplayImageOptions getOptionsdoctor() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultt) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.defaultt)// 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 创建配置过得DisplayImageOption对象
        return options;
    }

    // 实名认证时的弹窗
    public void showDialogtosmrz(String title, String content) {
        // Same layout as showDialog(String), but both buttons are wired here: OK opens the
        // real-name registration page with MyFlags 2 and dismisses, cancel only dismisses.
        alDialog = new AlertDialog.Builder(this).create();
        alDialog.setCanceledOnTouchOutside(false);
        alDialog.show();
        Window window = alDialog.getWindow();
        // 设置窗口的内容页面,show_dialog.xml文件中定义view内容
        window.setContentView(R.layout.show_dialog);
        TextView tv_content = (TextView) window.findViewById(R.id.txt_content);
        tv_content.setText(content);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, UserRegisterRealActivity.class);
                intent.putExtra("MyFlags", 2);
                startActivity(intent);
                alDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                alDialog.dismiss();
            }
        });
    }

    public void loginReguest(JSONObject res) {
        PropertiesManage manage = new PropertiesManage();
        String AutoLogin = manage.AutoLogin();
        try {
            // getJSONObject throws when ReturnData is missing or is not an object; the catch below
            // then skips all saving.
            JSONObject obj = res.getJSONObject("ReturnData");
            if (obj != null && !obj.equals("null") && !obj.equals("")) {
                // The stored AutoLogin value picks the branch: "1" saves the user with flag true,
                // "2" saves with false, and any other non-empty value logs off and removes the
                // config. Every branch that saves also schedules reminders.
                if ((AutoLogin != null && !AutoLogin.equals("null") && !AutoLogin.equals(""))) {
                    if (AutoLogin.equals("1")) {
                        manage.Save(obj);
                        UserLogin info = manage.GetUser();
                        manage.SaveConfig(true, info);
                        SetAlarmManager();
                    } else if (AutoLogin.equals("2")) {
                        manage.Save(obj);
                        UserLogin info = manage.GetUser();
                        manage.SaveConfig(false, info);
                        SetAlarmManager();
                    } else {
                        manage.logoff();
                        manage.RemoveConfig(false);
                    }
                } else {
                    // With no AutoLogin value stored (null, empty or "null"), the user is saved as
                    // in the "2" case, with flag false.
                    manage.Save(obj);
                    UserLogin info = manage.GetUser();
                    manage.SaveConfig(false, info);
                    SetAlarmManager();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loginRegister() {
        PropertiesManage manage = new PropertiesManage();
        String loginname = manage.getLoginName();
        String loginPwd = manage.getPwd();
        String AutoLogin = manage.AutoLogin();
        // Both branches send the same request and differ only in the flag passed to SaveConfig on
        // success; any other AutoLogin value logs off and removes the stored config.
        if (AutoLogin.equals("2")) {
            // No request is sent unless both a login name and a password are stored.
            if (loginname != null && loginPwd != null && !"".equals(loginname) && !"".equals(loginPwd)) {
                try {
                    // The plain credential JSON is never sent; only the CBCString result of
                    // Encryption.getEncryption and the MD5 of the same text go into the body, as
                    // ParaHashCBC and ParaHashMd5.
                    JSONStringer v = new JSONStringer().object().key("LoginName").value(loginname).key("PassWord")
                            .value(loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
                    Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
                    String MD5String = Encryption.getMD5(v.toString());
                    String CBCString = mCBCString.get("CBCString");
                    JSONStringer vehicle = new JSONStringer().object().key("ParaHashCBC").value(CBCString)
                            .key("ParaHashMd5").value(MD5String).endObject();

                    JSONObject object = new JSONObject(vehicle.toString());
                    String URL = getString(R.string.request_url) + "UserServices/UserLogin";
                    // No error listener is passed, so a failed request changes nothing stored and
                    // shows nothing.
                    MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, object,
                            new Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        @SuppressWarnings("unused")
                                        String mes = BaseActivity.this.getResources().getString(R.string.request_faild);
                                        if (!response.equals("") && response != null) {

                                            boolean IsSuccess = response.getBoolean("IsSuccess");
                                            String sm = response.getString("ReturnMessage");
                                            if (sm != null && !"".equals(sm)) {
                                                mes = sm;

                                            }
                                            // Only a successful reply saves ReturnData and
                                            // reschedules reminders; a failed one is ignored and
                                            // mes is not shown.
                                            if (IsSuccess) {
                                                JSONObject obj = response.getJSONObject("ReturnData");
                                                PropertiesManage manage = new PropertiesManage();
                                                manage.Save(obj);
                                                UserLogin info = manage.GetUser();
                                                manage.SaveConfig(false, info);
                                                SetAlarmManager();
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any exception while reading the reply, such as a missing
                                        // IsSuccess key, is swallowed, leaving the stored login
                                        // unchanged.
                                        e.getStackTrace();
                                    }
                                }
                            }, null);
                    // All three login requests share this tag, so they can be cancelled together
                    // from the queue by tag.
                    request.setTag(BaseActivity.class.getSimpleName());
                    VolleyTool.getInstance(this).getmRequestQueue().add(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (AutoLogin.equals("1")) {
            if (loginname != null && loginPwd != null && !"".equals(loginname) && !"".equals(loginPwd)) {
                try {
                    JSONStringer v = new JSONStringer().object().key("LoginName").value(loginname).key("PassWord")
                            .value(loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
                    Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
                    String MD5String = Encryption.getMD5(v.toString());
                    String CBCString = mCBCString.get("CBCString");
                    JSONStringer vehicle = new JSONStringer().object().key("ParaHashCBC").value(CBCString)
                            .key("ParaHashMd5").value(MD5String).endObject();

                    JSONObject object = new JSONObject(vehicle.toString());
                    String URL = getString(R.string.request_url) + "UserServices/UserLogin";
                    MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, object,
                            new Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        @SuppressWarnings("unused")
                                        String mes = BaseActivity.this.getResources().getString(R.string.request_faild);
                                        if (!response.equals("") && response != null) {

                                            boolean IsSuccess = response.getBoolean("IsSuccess");
                                            String sm = response.getString("ReturnMessage");
                                            if (sm != null && !"".equals(sm)) {
                                                mes = sm;

                                            }
                                            if (IsSuccess) {
                                                JSONObject obj = response.getJSONObject("ReturnData");
                                                PropertiesManage manage = new PropertiesManage();
                                                manage.Save(obj);
                                                UserLogin info = manage.GetUser();
                                                // Differs from the "2" branch above only in passing
                                                // true to SaveConfig.
                                                manage.SaveConfig(true, info);
                                                SetAlarmManager();

                                            }
                                        }
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                }
                            }, null);
                    request.setTag(BaseActivity.class.getSimpleName());
                    VolleyTool.getInstance(this).getmRequestQueue().add(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Uses the activity's manage field, not the local one, so onCreate must already have
            // run.
            manage.logoff();
            manage.RemoveConfig(false);
        }
    }

    /*
     * 自动登录（仅在 AutoLogin 为 1 且保存了账号密码时）
     */
    public void initloginRegister() {
        PropertiesManage manage = new PropertiesManage();
        String loginname = manage.getLoginName();
        String loginPwd = manage.getPwd();
        String AutoLogin = manage.AutoLogin();
        // hasValue treats null, "" and the text "null" alike, so a missing value sends nothing.
        if (hasValue(AutoLogin)) {
            if (AutoLogin.equals("1")) {
                if (loginname != null && loginPwd != null && !"".equals(loginname) && !"".equals(loginPwd)) {
                    try {
                        JSONStringer v = new JSONStringer().object().key("LoginName").value(loginname).key("PassWord")
                                .value(loginPwd).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
                        Map<String, String> mCBCString = Encryption.getEncryption(v.toString());
                        String MD5String = Encryption.getMD5(v.toString());
                        String CBCString = mCBCString.get("CBCString");
                        JSONStringer vehicle = new JSONStringer().object().key("ParaHashCBC").value(CBCString)
                                .key("ParaHashMd5").value(MD5String).endObject();

                        JSONObject object = new JSONObject(vehicle.toString());
                        String URL = getString(R.string.request_url) + "UserServices/UserLogin";
                        MyJsonObjectRequest request = new MyJsonObjectRequest(Request.Method.POST, URL, object,
                                new Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            // Starts as the generic failure text; a non-empty
                                            // ReturnMessage from the server replaces it, and it is
                                            // shown only when IsSuccess is false.
                                            String mes = BaseActivity.this.getResources().getString(
                                                    R.string.request_faild);
                                            if (!response.equals("") && response != null) {

                                                boolean IsSuccess = response.getBoolean("IsSuccess");
                                                String sm = response.getString("ReturnMessage");
                                                if (sm != null && !"".equals(sm)) {
                                                    mes = sm;

                                                }
                                                // Besides saving and scheduling reminders, a
                                                // successful auto-login registers the user id as the
                                                // JPush alias and installs notification builder 1
                                                // via setStyleBasic.
                                                if (IsSuccess) {
                                                    JSONObject obj = response.getJSONObject("ReturnData");
                                                    PropertiesManage manage = new PropertiesManage();
                                                    manage.Save(obj);
                                                    UserLogin info = manage.GetUser();
                                                    manage.SaveConfig(true, info);
                                                    SetAlarmManager();
                                                    // 设置别名
                                                    JPushInterface.setAliasAndTags(
                                                            BaseActivity.this.getApplicationContext(),
                                                            info.getUserID(), null);
                                                    setStyleBasic(BaseActivity.this);
                                                } else {
                                                    MessShow(mes);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.getStackTrace();
                                        }
                                    }
                                }, null);
                        request.setTag(BaseActivity.class.getSimpleName());
                        VolleyTool.getInstance(this).getmRequestQueue().add(request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    // 本地通知设置
    public void SetAlarmManager() {
        PropertiesManage manage = new PropertiesManage();
        // Reads back the user that the login path has just saved, so this must run after
        // manage.Save.
        info = manage.GetUser();
        String getAppointmentReminderInfo = info.getAppointmentReminderInfo();

        try {
            // Expects AppointmentReminderInfo to be a JSON array of objects with SeeDocDate,
            // SeeDocTime and Msg; null or empty text schedules nothing.
            if (getAppointmentReminderInfo != null && !getAppointmentReminderInfo.equals("")) {
                JSONArray jsonArray = new JSONArray(getAppointmentReminderInfo);
                int AarryLength = jsonArray.length();
                if (AarryLength > 0) {
                    // The array index j becomes the alarm's request code, so each entry gets its
                    // own PendingIntent. A JSONException stops the loop, while alarms already set
                    // for earlier entries stay.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject Aobj = jsonArray.getJSONObject(j);
                        setAlarmManager(Aobj.getString("SeeDocDate"), Aobj.getString("SeeDocTime"), j,
                                Aobj.getString("Msg"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    public void setAlarmManager(String seeDocDate, String seeDocTime, int j, String msg) {
        // seeDocTime must look like HH:mm and seeDocDate like yyyy-MM-dd; a missing part or a
        // non-number throws and no alarm is set.
        String[] tiemStrings = seeDocTime.split(":");
        String time = tiemStrings[0];
        String min = tiemStrings[1];
        int SeeDocMin = Integer.parseInt(min);
        // 提前两小时提醒
        int SeeDocTime_onset = Integer.parseInt(time);
        // The alarm hour is two hours before the appointment: 09:30 gives 07:30. For 01:30 the
        // hour becomes -1, and the lenient Calendar rolls it back to 23:30 of the previous day.
        SeeDocTime_onset -= 2;

        String[] strarray = seeDocDate.split("-");
        String str_year = strarray[0];
        String str_month = strarray[1];
        String str_day = strarray[2];
        int year = Integer.parseInt(str_year);
        int month = Integer.parseInt(str_month);
        // Shifted to zero-based so it matches Calendar.MONTH in both the comparison and the alarm
        // time.
        month -= 1;
        int day = Integer.parseInt(str_day);

        Calendar calSelected = Calendar.getInstance();
        int mYear = calSelected.get(Calendar.YEAR);
        int mMonth = calSelected.get(Calendar.MONTH);
        int mDay = calSelected.get(Calendar.DAY_OF_MONTH);
        int mHour = calSelected.get(Calendar.HOUR_OF_DAY);
        int mMin = calSelected.get(Calendar.MINUTE);
        // Each date is packed as year*10000 + monthIndex*100 + day; month index and day each fit
        // in two decimal digits, so the packed numbers order the same way the dates do.
        int date = (year * 100 + month) * 100 + day, today = (mYear * 100 + mMonth) * 100 + mDay;
        // Past dates schedule nothing.
        if (date >= today) {
            if (date == today) {
                Time timenow = Time.valueOf(time + ":" + min + ":00");
                // mHour + 2 is added as integers before the string is joined, so at 14:05 the
                // threshold is 16:05:00; seconds are ignored on both sides.
                Time timeafter = Time.valueOf(mHour + 2 + ":" + mMin + ":00");
                // Same-day alarms are set only if the appointment is strictly more than two hours
                // away, which keeps the trigger time in the future.
                if (timenow.after(timeafter)) {
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(System.currentTimeMillis());

                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, month);
                    c.set(Calendar.DAY_OF_MONTH, day);
                    c.set(Calendar.HOUR_OF_DAY, SeeDocTime_onset);
                    c.set(Calendar.MINUTE, SeeDocMin);
                    c.set(Calendar.SECOND, 0);

                    Intent intentnao = new Intent();
                    intentnao.setAction("com.hk515.activity.receiver");
                    intentnao.setPackage(getPackageName());
                    intentnao.putExtra("CONTENT", msg);
                    // The request code and FLAG_UPDATE_CURRENT mean that rescheduling the same
                    // index reuses one PendingIntent with the newest message, so the new alarm
                    // replaces the old one instead of adding a second.
                    PendingIntent pi = PendingIntent
                            .getBroadcast(this, j, intentnao, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
                }
            } else {
                // For a later date the time of day is not checked, because two hours before any
                // appointment on a later day is still ahead of now.
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());

                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                c.set(Calendar.HOUR_OF_DAY, SeeDocTime_onset);
                c.set(Calendar.MINUTE, SeeDocMin);
                c.set(Calendar.SECOND, 0);

                Intent intentnao = new Intent();
                intentnao.setAction("com.hk515.activity.receiver");
                intentnao.setPackage(getPackageName());
                intentnao.putExtra("CONTENT", msg);
                PendingIntent pi = PendingIntent.getBroadcast(this, j, intentnao, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
            }
        }
    }

    private ConnectivityManager connect;

    /**
     * 判断连接的网络类型
     */
    public int connectionType() {
        // Returns 0 with no usable network, 1 for GPRS, CDMA or EDGE, 2 for any other mobile
        // subtype, and 3 for any non-mobile connection such as Wi-Fi.
        connect = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        int type = 0;
        NetworkInfo info = connect.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
                        || info.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA
                        || info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
                    type = 1; // 2G
                } else {
                    type = 2; // 其他移动网络
                }
            } else {
                type = 3;
            }
        }
        return type;
    }

    // 得到当前的版本号

    public String myVersion() {
        // Stays "0" when the package lookup fails.
        String version = "0";
        PackageManager packageManager = this.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(this.getPackageName(),
                    0);
            version = packInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 全角字符变半角字符
     */
    public final static String full2HalfChange(String QJstr) {
        // Works one char at a time: each is encoded with the "unicode" charset, which gives a
        // two-byte byte-order mark and then the char in big-endian order, so b[2] is the high byte
        // and b[3] the low byte.
        StringBuffer outStrBuf = new StringBuffer("");
        String Tstr = "";
        byte[] b = null;
        for (int i = 0; i < QJstr.length(); i++) {
            Tstr = QJstr.substring(i, i + 1);
            // 全角空格转换成半角空格
            if (Tstr.equals("　")) {
                // The ideographic space is handled on its own because its high byte is not 0xFF.
                outStrBuf.append(" ");
                continue;
            }
            try {
                b = Tstr.getBytes("unicode");
                // A high byte of -1 (0xFF) marks a char in the U+FF00 block; setting it to 0 and
                // adding 32 to the low byte moves it down by 0xFEE0. Fullwidth A, U+FF21, has low
                // byte 0x21, which becomes 0x41, so the result is A.
                if (b[2] == -1) {
                    b[3] = (byte) (b[3] + 32);
                    b[2] = 0;
                    outStrBuf.append(new String(b, "unicode"));
                } else {
                    // Chars outside the U+FFxx block are copied unchanged.
                    outStrBuf.append(Tstr);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } // end for.
        return outStrBuf.toString();
    }

    /**
     * Same mapping as full2HalfChange, done on chars directly: the ideographic space becomes a
     * normal space, and U+FF01 to U+FF5E are shifted down by 65248, so U+FF01 becomes '!' (0x21).
     */
    public static String ToDBCIn(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '　') {
                c[i] = ' ';
            } else if (c[i] > '\uff00' && c[i] < '\uff5f') {
                c[i] = (char) (c[i] - 65248);

            }
        }
        return new String(c);
    }

    public static String stringFilter(String str) {

        // Maps the fullwidth brackets, exclamation mark and colon to ASCII, then strips 『 and 』
        // and trims the ends.
        String cnT = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");// 替换中文标号
        String regEx = "[『』]"; // 清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(cnT);
        return m.replaceAll("").trim();
    }

    /**
     * Same logic as ToDBCIn.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '　') {
                c[i] = ' ';
            } else if (c[i] > '\uff00' && c[i] < '\uff5f') {
                c[i] = (char) (c[i] - 65248);

            }
        }
        return new String(c);
    }

    /**
     * 友盟、极光统计
     */

    protected void onResume() {
        super.onResume();
        // JPush and Umeng are resumed here and paused in onPause, so each visible period of every
        // activity is reported to both.
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Session fields are reloaded on return to this activity, but only overwritten when logged
        // in; infocity and ISOPENWB are not reread here.
        manage = new PropertiesManage();
        isLogin = manage.IsLogin();
        if (isLogin) {
            info = manage.GetUser();
            MuserID = info.getUserID();
            userName = info.getLoginName();
            passWord = info.getPasswordDecrypt();
        }

        // Badges are fetched again on every restart, so state changed on another screen shows up
        // here.
        refreshBubblingState();
    }

    /** 处理网络的判断 */
    public void judgmentConn() {
        // Runs from onStart, so the toast appears every time the activity starts without a
        // network.
        if (IsNoConnection()) {
            MessShow("无法连接网络,请检查您的手机网络设置!");
        }
    }

    public boolean IsNoConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one reported unavailable, both count as no connection.
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    // 处理没选择城市
    public boolean GetCityID() {
        // Uses the manage field from onCreate; an empty or null city id counts as no city chosen.
        String Cityid = manage.getCityID();
        if (Cityid != null && !Cityid.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Updated from the server's NewAppVersion on every successful badge refresh; stays "0" until
     * then.
     */
    protected String newVersion = "0";

    /**
     * * 刷新底部按钮气泡动态提醒
     */
    public void refreshBubblingState() {
        final ImageView img_question = (ImageView) findViewById(R.id.bubbling_question);
        final ImageView img_set = (ImageView) findViewById(R.id.bubbling_set);
        // Layouts without both badge views send no request at all.
        if (img_question == null || img_set == null) {
            return;
        }
        String url = getString(R.string.request_url) + "UserServices/GetBubblingManager";
        JSONStringer params = new JSONStringer();
        JSONObject jsObj = new JSONObject();
        try {
            // Sends userName and passWord even when empty, plus the installed versionName from
            // myVersion; a JSONException here is ignored and the request goes out with whatever
            // jsObj holds.
            params.object().key("LoginName").value(userName).key("PassWord").value(passWord).key("VersionNumber")
                    .value(myVersion()).key("PlatformType").value(HKAppConstant.PLATFORMTYPE_VAULE).endObject();
            Map<String, String> mCBCString = Encryption.getEncryption(params.toString());
            String MD5String = Encryption.getMD5(params.toString());
            String CBCString = mCBCString.get("CBCString");
            jsObj.put("ParaHashMd5", MD5String);
            jsObj.put("ParaHashCBC", CBCString);
        } catch (JSONException e1) {
        }
        // No error listener and no tag, so a failed request leaves the badges as they were.
        MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, url, jsObj,
                new Listener<JSONObject>() {
                    // Starts false, so a reply without IsSuccess changes no badge.
                    boolean isSuccess = false;

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            if (response.has("IsSuccess")) {
                                isSuccess = response.getBoolean("IsSuccess");
                            }
                            if (isSuccess) {
                                JSONObject jsonObj = response.getJSONObject("ReturnData");
                                SharedPreferences sp = getSharedPreferences("BUBBLING_STATE", Context.MODE_PRIVATE);
                                // The version saved for this user id, defaulting to "0"; it is
                                // compared with the server's NewAppVersion below.
                                String version_saved = sp.getString(MuserID, "0");
                                newVersion = jsonObj.getString("NewAppVersion");

                                boolean bubbling_question = jsonObj.getBoolean("IsNewQuestion");
                                boolean bubbling_dossior = jsonObj.getBoolean("IsMedicalRecords");
                                boolean bubbling_notice = jsonObj.getBoolean("IsNotice");
                                boolean bubbling_version = jsonObj.getBoolean("IsNewVersion");

                                String bubbling_dossior_title = jsonObj.getString("MedicalRecordMsg");

                                if (bubbling_question) {
                                    img_question.setVisibility(View.VISIBLE);
                                } else {
                                    img_question.setVisibility(View.GONE);
                                }

                                // The settings badge shows when there is a notice, a
                                // medical-record message, or a new version that this user has not
                                // yet seen. If BUBBLING_STATE holds the same version as
                                // NewAppVersion for a logged-in user, IsNewVersion alone does not
                                // show the badge; with MuserID "0" it always does.
                                if ((bubbling_version && (!version_saved.equals(newVersion) || MuserID.equals("0")))
                                        || bubbling_notice || bubbling_dossior) {
                                    img_set.setVisibility(View.VISIBLE);
                                } else {
                                    img_set.setVisibility(View.GONE);
                                }

                                // Only the settings screen has the per-item icons, so they are
                                // updated only there.
                                if (BaseActivity.this instanceof SetMainActivity) {
                                    ImageView icon_dossior = (ImageView) findViewById(R.id.bubbling_dossier);
                                    ImageView icon_notice = (ImageView) findViewById(R.id.bubbling_notice);
                                    ImageView icon_version = (ImageView) findViewById(R.id.bubbling_upgroup);
                                    TextView txt_title = (TextView) findViewById(R.id.bubbling_dossier_title);
                                    // The return only leaves onResponse; the two bottom badges set
                                    // above keep their new state.
                                    if (icon_dossior == null || icon_notice == null || icon_version == null) {
                                        return;
                                    }
                                    if (bubbling_dossior) {
                                        icon_dossior.setVisibility(View.VISIBLE);
                                        txt_title.setText(bubbling_dossior_title);
                                    } else {
                                        icon_dossior.setVisibility(View.GONE);
                                    }
                                    if (bubbling_notice) {
                                        icon_notice.setVisibility(View.VISIBLE);
                                    } else {
                                        icon_notice.setVisibility(View.GONE);
                                    }
                                    // Same version rule as the bottom settings badge.
                                    if (bubbling_version
                                            && (!version_saved.equals(newVersion) || MuserID.equals("0"))) {
                                        icon_version.setVisibility(View.VISIBLE);
                                    } else {
                                        icon_version.setVisibility(View.GONE);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                        }

                    }
                }, null);

        // Volley delivers the reply on the main thread, so the listener can change views directly.
        VolleyTool.getInstance(this).getmRequestQueue().add(jsonObjectRequest);
    }

    // 处理 用返回直接跳转到首版
    @Override
    public void startActivity(Intent intent) {
        // setFlags replaces every flag the caller put on the intent, so no caller-set flag
        // survives here; every launch through this class uses CLEAR_TOP alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        super.startActivity(intent);
    }

    /**
     * 显示等待框
     */
    public void showLoading() {
        // loadingPopWindow is created in onCreate, so these three helpers need it to have run.
        loadingPopWindow.show();
    }

    public void showLoading(String message) {
        loadingPopWindow.show(message);
    }

    public void dismissLoading() {
        loadingPopWindow.dismissLoading();
    }

    /**
     * 自定义极光的样式
     * 
     * @param context
     */
    public void setStyleBasic(Context context) {

        // The ids tell JPush where to place the icon, title and text inside the custom layout.
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context,
                R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);

        // 状态栏内容
        builder.statusBarDrawable = R.drawable.jpush_logo;
        // 自定义大图标
        builder.layoutIconDrawable = R.drawable.logo1;
        // The notification is removed when tapped and uses the default vibration.
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置为自动消失
        builder.notificationDefaults = Notification.DEFAULT_VIBRATE; // 设置为震动
        // 以编号 1 注册该样式
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    /**
     * 居中显示带单个按钮的弹窗
     */
    public void showSingleBtn(View parent, String title, String btnString) {
        // The field is cleared and then reassigned, so only the newest popup can be dismissed by
        // its button.
        myPopupWindow = null;
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = mLayoutInflater.inflate(R.layout.toast_single_btn, null);

        // Fills the whole window; the translucent background set below covers the screen behind
        // the card.
        myPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        // Null or empty title and button text keep whatever the layout defines.
        if (title != null && !"".equals(title)) {
            txt_title.setText(title);
        }
        if (btnString != null && !"".equals(btnString)) {
            btn_ok.setText(btnString);
        }
        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                myPopupWindow.dismiss();
            }
        });
        myPopupWindow.setFocusable(true);
        myPopupWindow.setOutsideTouchable(true);
        // 0xb0000000 is black with alpha 0xb0, a dim overlay; a PopupWindow needs a background
        // drawable for outside touches to dismiss it.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        myPopupWindow.setBackgroundDrawable(dw);
        myPopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        // parent only supplies the window token; the popup is centered with no offset.
        myPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

    }

    public DisplayImageOptions getOptionstalk() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.addpic) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.addpic)// 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 创建配置过得DisplayImageOption对象
        return options;
    }

    public DisplayImageOptions getOptionsbanner_hos() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner_hos) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.banner_hos)// 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 创建配置过得DisplayImageOption对象
        return options;
    }

    public DisplayImageOptions getOptionsAskdoctor() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner_ask) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.banner_ask)// 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 创建配置过得DisplayImageOption对象
        return options;
    }

    /**
     * 医生头像
     */
    public DisplayImageOptions getOptionsDoctorHeader() {
        // Same settings and placeholder as getOptionsdoctor.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultt) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.defaultt)// 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 创建配置过得DisplayImageOption对象
        return options;
    }

    public DisplayImageOptions getOptionsysIndex() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ysindex00) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ysindex00)// 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 创建配置过得DisplayImageOption对象
        return options;
    }

    public DisplayImageOptions getOptionsDoccentertw() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.addpic) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.addpic)// 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 创建配置过得DisplayImageOption对象
        return options;
    }

    /**
     * 被赋值与非空判断
     */
    public boolean hasValue(String str) {
        // The text "null" counts as no value, just like null and "".
        if (str == null || "".equals(str) || "null".equals(str)) {
            return false;
        } else {
            return true;
        }
    }

    // ---- 旧版页面共用的成员 ----

    /** 旧版页面的数据请求（经 HKRestClient，地址相对 request_url） */
    public IJsonLoading jsonHelper;
    /** 版本检查 */
    public IVersion version;
    /** 微博已开通为 1 */
    public int ISOPENWB;

    public String getResource(int resId) {
        return getString(resId);
    }

    /** 图片地址的前缀 */
    public String GetUrl() {
        // Both old-style image urls and the login requests are resolved against this request_url
        // string.
        return getString(R.string.request_url);
    }

    /** 图片的完整地址，没有图片时为 null */
    public String GetPucUrl(String path) {
        // null, "" and the text "null" all mean no image.
        if (path == null || path.equals("") || path.equals("null")) {
            return null;
        }
        // Paths starting with http, which includes https, are returned unchanged; others get the
        // request_url prefix, so "upload/a.jpg" becomes request_url plus "upload/a.jpg".
        return path.startsWith("http") ? path : GetUrl() + path;
    }

    /** 取图片，取不到时为 null */
    public Bitmap setpic(String path) {
        String url = GetPucUrl(path);
        if (url == null) {
            return null;
        }
        try {
            // The download runs on the calling thread and blocks it until the stream is read.
            InputStream in = new URL(url).openStream();
            try {
                // BitmapFactory returns null when the bytes are not a decodable image; the finally
                // still closes the stream.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Any IO failure is logged and turned into null, the same result as a missing path.
            ErrorLog.W("BaseActivity", e);
            return null;
        }
    }

    public DisplayImageOptions getOptionsbanner_m() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner_m) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.banner_m)// 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 创建配置过得DisplayImageOption对象
        return options;
    }

    public DisplayImageOptions getOptionsbanner_l() {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner_l) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.banner_l)// 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 创建配置过得DisplayImageOption对象
        return options;
    }

    /** 验证码按钮：60 秒内不能再点，按钮上显示剩余秒数 */
    public void setviewsleep(int id) {
        // The original label is captured before the countdown replaces it, so onFinish can restore
        // it.
        final Button button = (Button) findViewById(id);
        final CharSequence text = button.getText();
        button.setEnabled(false);
        // Runs 60 seconds with a tick every second; the button stays disabled for the whole run.
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59,400 ms left shows 59.
                button.setText(millisUntilFinished / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                button.setText(text);
                button.setEnabled(true);
            }
        }.start();
    }

    /** 微博开通后记下，下次不再询问 */
    public void setOpenWB() {
        ISOPENWB = 1;
        // Writes the key that onCreate reads, with the same userName suffix; commit writes
        // synchronously, so the flag is stored before this returns.
        getSharedPreferences("dxz", Context.MODE_PRIVATE).edit().putInt("ISOPENWB" + userName, 1).commit();
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    /** 标题和内容的提示框 */
    public void showDialog(String title, String content) {
        // Passing null as the listener means OK just closes the dialog.
        new AlertDialog.Builder(this).setTitle(title).setMessage(content).setPositiveButton("确定", null).show();
    }

    /** 确定后打开 cls（为 null 时只关闭） */
    public void showDialog(String title, String content, final Class<?> cls) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A null cls makes OK behave like cancel.
                        if (cls != null) {
                            startActivity(new Intent(BaseActivity.this, cls));
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    public void showDialogPhone(String title, String content) {
        // Only forwards to showDialog(String, String).
        showDialog(title, content);
    }

    public void showDialogcancel(String title, String content) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(content).setNegativeButton("取消", null).show();
    }

    /** 确定后关闭当前页面 */
    public void showDialogtopic(String title, String content) {
        // Not cancelable, so back cannot close it, and OK finishes the activity.
        new AlertDialog.Builder(this).setTitle(title).setMessage(content).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /** 旧版底部按钮 */
    public void initBottomHomeButtonClickListener() {
        // These old-layout buttons all go through the shared debounce in setClickGoTo.
        setClickGoTo(R.id.btnGoHome, IndexActivity.class);
        setClickGoTo(R.id.btnGoSeach, YyghSearchHospitalActivity.class);
        setClickGoTo(R.id.btnGoTool, More2Activity.class);
        setClickGoTo(R.id.btnGoMore, MoreActivity.class);
    }

    /** 微博的底部按钮（layout wb_main）：首页、提问、私信、微访谈、更多 */
    public void setWbmain() {
        // Reuses the new bottom-bar ids, so these listeners replace any set by
        // initBottomClickListener on the same layout.
        setClickGoTo(R.id.btnGoHome_wb, WBmywbAcvitity.class);
        setClickGoTo(R.id.btnGoMember_wb, WBtiwenActivity.class);
        setClickGoTo(R.id.btnGoRecord_wb, WBsixinActivity.class);
        setClickGoTo(R.id.btnGoMore_wb, WBgengduoActivity.class);
        // 医生进微访谈要带上 WBwftActivity 记下的医生 id
        setClickListener(R.id.btnGoSeach_wb, new OnClickListener() {
            public void onClick(View v) {
                // Both ids come from the default SharedPreferences and default to empty strings
                // when nothing is stored.
                SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this);
                startActivity(new Intent(BaseActivity.this, WBwftActivity.class).putExtra("DoctorID", p.getString("DoctorID", ""))
                        .putExtra("DoctorUserID", p.getString("DoctorUserID", "")));
            }
        });
    }

    /** 注册协议：同意后打开注册页 */
    public void showDialog3(String title) {
        View view = LayoutInflater.from(this).inflate(R.layout.registagreement, null);
        // The builder's show() returns the dialog, so both listeners can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
        view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The view with id btn_cancel is the one that opens registration; the view with id btn_ok
        // only closes the dialog.
        view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(BaseActivity.this, UserRegisterAcitvity.class));
                dialog.dismiss();
            }
        });
    }

}
