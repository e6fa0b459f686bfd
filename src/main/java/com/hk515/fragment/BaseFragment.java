/*
 * Shared base for the app's fragments: it inflates the fragment layout, loads login and city state
 * through PropertiesManage, and wires the bottom navigation bar. setContentView must run first,
 * because every click helper looks up views in contentView and GetCityID reads propertiesManage.
 * initBottomClickListener binds the five tab buttons and then calls refreshBubblingState. That
 * method posts an encrypted request carrying the cached login name, password and app version code,
 * and shows or hides two badge images from the reply. Subclasses override refreshData to reload
 * their own content.
 */
package com.hk515.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.hk515.activity.IndexnewAct;
import com.hk515.activity.R;
import com.hk515.activity.ask.AskDocIndexActivity;
import com.hk515.activity.myquestion.MyQuestionIndexActivity;
import com.hk515.activity.ask.QuestionNoLoginActivity;
import com.hk515.activity.set.SetmainAct;
import com.hk515.activity.search.Find_main;
import com.hk515.activity.yygh.NewyyghHosAct;
import com.hk515.util.Encryption;
import com.hk515.util.MyJsonObjectRequest;
import com.hk515.util.PropertiesManage;
import com.hk515.util.VolleyTool;
import com.hk515.entity.Cityinfo;
import com.hk515.entity.UserLogin;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class BaseFragment extends Fragment {
    /**
     * Root view inflated by setContentView; it is null until that call.
     */
    protected View contentView;
    protected ProgressDialog progressDialog;
    protected PropertiesManage propertiesManage;
    protected UserLogin info;
    /**
     * Login state read once in setContentView; setClickGoToQuestion updates it on each click.
     */
    protected boolean isLogin ;
    protected Cityinfo infocity ;
    /**
     * Credentials copied from the stored user only when logged in; otherwise they stay empty and
     * are sent as they are by refreshBubblingState.
     */
    private String userName = "";
    private String passWord = "";

    /**
     * Set to 1 and written to the default preferences when the settings tab is tapped.
     */
    private int verNew = 0;

    /**
     * Id of the logged-in user, or "0" when nobody was logged in at setContentView. It is also the
     * key for the saved version in the BUBBLING_STATE preferences.
     */
    private String MuserID = "0";

    /**
     * Inflates without a parent, so no container layout params are applied. The loading dialog
     * shows a spinner and cannot be dismissed by touching outside it. User fields are filled only
     * when logged in, so a guest keeps MuserID "0" and empty credentials.
     */
    public void setContentView(LayoutInflater inflater,int id) {
        contentView = inflater.inflate(id, null);
        propertiesManage =new PropertiesManage(getActivity());
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在加载，请稍候!");
        isLogin = propertiesManage.IsLogin();
        infocity = propertiesManage.Getcity();

        if(isLogin) {
            info = propertiesManage.GetUser();
            MuserID = info.getUserID();
            userName = info.getLoginName();
            passWord = info.getPasswordDecrypt();
        }
    }


    /**
     * Binds a click that opens cls with a left-push slide. FLAG_ACTIVITY_CLEAR_TOP brings an
     * existing instance of cls in the task to the top and finishes the activities above it,
     * instead of stacking a duplicate. buttonId must exist in contentView, because findViewById
     * returns null otherwise and setOnClickListener then throws.
     */
    public void setClickGoTo(int buttonId,final Class<?> cls) {
        View button = contentView.findViewById(buttonId);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), cls);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
    }


    /**
     * The home tab goes to NewyyghHosAct when a city id is saved and to IndexnewAct otherwise.
     * This is decided at binding time, so a city chosen later changes the target only after this
     * method runs again.
     */
    public void initBottomClickListener() {  //初始化底部薄窗
        if(BaseFragment.this.GetCityID()) {
            setClickGoTo(R.id.btnGoHome_wb, NewyyghHosAct.class);
        } else {
            setClickGoTo(R.id.btnGoHome_wb, IndexnewAct.class);
        }

        // The question tab picks its target at click time from the login state at that moment.
        setClickGoToQuestion(R.id.btnGoSeach_wb);
        setClickGoTo(R.id.btnGoMember_wb, Find_main.class);
        setClickGoTo(R.id.btnGoRecord_wb, AskDocIndexActivity.class);
        setClickGoToSet(R.id.btnGoMore_wb, SetmainAct.class);
        refreshBubblingState();
    }

    //刷新状态
    public void refreshBubblingState(){
        // Badges are looked up in the whole activity, not in contentView. When either badge is
        // absent the method returns before any request, so a host without the bottom bar makes no
        // network call.
        final ImageView img_question = (ImageView)getActivity().findViewById(R.id.bubbling_question);
        final ImageView img_set = (ImageView)getActivity().findViewById(R.id.bubbling_set);

        if(img_question == null|| img_set == null){
            return;
        }

        String url = "http://api.example/UserServices/GetBubblingManager";
        JSONStringer params = new JSONStringer();
        JSONObject jsObj = new JSONObject();

        try {
            // Request body: PlatformType is the long 2 and VersionNumber is this package's
            // versionCode.
            params.object()
                    .key("LoginName").value(userName)
                    .key("PassWord").value(passWord)
                    .key("VersionNumber").value(getVersion())
                    .key("PlatformType").value(2L)
                    .endObject();

            // The same JSON text is sent twice: as an MD5 digest and as the CBC-encrypted string
            // taken from the map's "CBCString" entry.
            Map<String,String> mCBCString = Encryption.getEncryption(params.toString());
            String MD5String = Encryption.getMD5(params.toString());
            String CBCString = mCBCString.get("CBCString");
            jsObj.put("ParaHashMd5", MD5String);
            jsObj.put("ParaHashCBC", CBCString);

        } catch (JSONException e) {

        }
        MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(com.android.volley.Request.Method.POST,
                url, jsObj,
                new Response.Listener<JSONObject>() {
                    boolean isSuccess = false;
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the fragment is detached; getActivity() is
                        // then null and neither the views nor the preferences can be used.
                        if (getActivity() == null) {
                            return;
                        }
                        JSONObject jsonObj = null;

                        try {
                            // A reply without IsSuccess counts as failure and leaves both badges
                            // unchanged.
                            if (response.has("IsSuccess")) {
                                isSuccess = response.getBoolean("IsSuccess");
                            }
                            if (isSuccess) {
                                jsonObj = response
                                        .getJSONObject("ReturnData");
                                SharedPreferences settings = getActivity().getSharedPreferences("BUBBLING_STATE", Context.MODE_PRIVATE);
                                // Version last recorded for this user id; it defaults to "0".
                                String version_saved = settings.getString(MuserID,"0");
                                String newVersion = jsonObj.getString("NewAppVersion");
                                boolean bubbling_question = jsonObj.getBoolean("IsNewQuestion");
                                boolean bubbling_dossior = jsonObj.getBoolean("IsMedicalRecords");
                                boolean bubbling_notice = jsonObj.getBoolean("IsNotice");
                                boolean bubbling_version = jsonObj.getBoolean("IsNewVersion");

                                if(bubbling_question) {  //控制底部消息
                                    img_question.setVisibility(View.VISIBLE);
                                } else {
                                    img_question.setVisibility(View.GONE);
                                }

                                // The settings badge shows for a notice, for new medical records,
                                // or for a new version this user has not recorded. Example:
                                // IsNewVersion true, NewAppVersion "5", saved "5" for user "42",
                                // no notice or records, so the badge is hidden. The same reply for
                                // a guest with id "0" shows it, because the id check bypasses the
                                // saved version.
                                if((bubbling_version &&(!version_saved.equals(newVersion) || MuserID.equals("0")))|| bubbling_notice || bubbling_dossior){
                                    img_set.setVisibility(View.VISIBLE);
                                } else {
                                    img_set.setVisibility(View.GONE);
                                }

                            }
                        } catch (JSONException e) {
                        }
                    }
                }, null);
        // No error listener is passed, so a failed request leaves the badges as they were.
        VolleyTool.getInstance(getActivity()).getmRequestQueue()
                .add(jsonObjectRequest);

    }
    //获取版本号
    public  int getVersion () {
        // Returns the installed versionCode, or 0 when the package lookup throws.
        int version = 0;
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public void setClickGoToQuestion(int buttonId) {
        View button = contentView.findViewById(buttonId);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login and city are read again on every click, updating the inherited fields,
                // because the user may log in or out after setContentView ran.
                PropertiesManage propertiesManage2 = new PropertiesManage(getActivity());
                isLogin = propertiesManage2.IsLogin();
                infocity = propertiesManage2.Getcity();
                if(isLogin){
                    Intent intent = new Intent(getActivity(), MyQuestionIndexActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), QuestionNoLoginActivity.class);
                    startActivity(intent);
                }
                // No CLEAR_TOP flag is added here, unlike setClickGoTo, so each tap stacks a new
                // activity.
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });
    }

    /**
     * Hook for subclasses to reload their data; it does nothing here.
     */
    public void refreshData() {
    }

    public void setClickGoToSet(int buttonId,final Class<?> cls) {
        View button = contentView.findViewById(buttonId);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // verNew and MuserID are written to the default shared preferences before the
                // target starts. commit writes synchronously, so the new activity can read them
                // immediately.
                verNew = 1;

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor mEditor=settings.edit();
                mEditor.putInt("verNew", verNew);
                mEditor.putString("MuserID", MuserID);
                mEditor.commit();
                Intent intent = new Intent(getActivity(), cls);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
    }


    /**
     * True only when a city id is stored and is non-empty; it needs propertiesManage from
     * setContentView.
     */
    public boolean GetCityID() {
        String cityid = propertiesManage.getCityID();
        if (cityid==null||cityid.equals("")) {
            return false ;
        } else {
            return true ;
        }
    }

    /**
     * Styles a button as selected: white text, focusable, and the given drawable as background.
     * parseColor accepts the color name "white".
     */
    public void setBackgroundDrawable(int id,int drawableid) {
        Button btn = (Button)contentView.findViewById(id);
        btn.setTextColor(Color.parseColor("white"));
        btn.setFocusable(true);
        contentView.findViewById(id).setBackgroundDrawable(this.getResources().getDrawable(drawableid));
    }

    public void setText(int textid,String string){
        TextView textView = (TextView)contentView.findViewById(textid);
        textView.setText(string);
    }
    /**
     * Image-loader options for banners: banner_l shows while loading and when the URI is empty,
     * images are cached in memory and on disk, and EXIF orientation is applied.
     */
    public DisplayImageOptions getOptionsbannerloading(){
        DisplayImageOptions  options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.banner_l)
                .showImageForEmptyUri(R.drawable.banner_l)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();
        return options;
    }
}
