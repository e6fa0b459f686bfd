/*
 * Compares the installed package's version code with the code returned by the
 * "UserService/getVersionCode" service to decide whether an update exists. The void path runs the
 * check on a worker thread and posts both codes to a Handler, which dismisses the loading dialog
 * and then either starts an UpdateManager check or shows an up-to-date message. The int path runs
 * the same check on the calling thread and returns 1 or 0.
 */
package com.hk515.upgrade;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.hk515.activity.BaseActivity;
import com.hk515.entity.JsonResultInfo;
import com.hk515.entity.ReturnInfo;
import com.hk515.http.IJsonLoading;

import java.net.HttpURLConnection;

public class Version implements IVersion {

    /**
     * Captured once, when the object is built, so both checks work against whichever activity was
     * current at that moment.
     */
    private BaseActivity activity = (BaseActivity) BaseActivity.getCurrentActivity();
    private Handler handler;
    /**
     * Holds the last result of the int check and starts at 0; a non-200 answer leaves it
     * unchanged, so the previous result is returned again.
     */
    private int number;

    // 验证更新
    @Override
    public void validateUpdate(final IJsonLoading json) {

        // The Handler binds to the looper of the thread that calls this method, so messages from
        // the worker are handled there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                activity.pdDialog.dismiss();
                if (msg.what == 1) {
                    return;
                }

                // arg1 is the server code and arg2 the installed code; with server 12 and
                // installed 10, the update flow starts.
                if (msg.arg1 > msg.arg2) {
                    UpdateManager mUpdateManager = new UpdateManager(activity);
                    mUpdateManager.checkUpdateInfo();
                } else {
                    activity.MessShow("当前已经是最新版本无需更新!");
                }
            }

        };
        activity.showLoading("提示", "正在检查更新中..");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                String pName = "com.hk515.activity";
                try {
                    PackageInfo pinfo = activity.getPackageManager().getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);

                    int versionCode = pinfo.versionCode;

                    JsonResultInfo resultInfo = json.getJsonResultInfoLoading("UserService/getVersionCode");

                    // A 200 answer sends the codes; any other answer sends what 1, which only
                    // dismisses the dialog.
                    if (resultInfo.getStateCode() == HttpURLConnection.HTTP_OK) {
                        // 取出服务器返回的版本号
                        ReturnInfo info = resultInfo.getReturnInfo();
                        // Non-numeric codes throw NumberFormatException, caught below.
                        int serverCode = Integer.parseInt(info.getReturnCode());

                        // obtainMessage leaves what at 0, so this message skips the early return
                        // and reaches the comparison.
                        Message msgMessage = handler.obtainMessage();
                        msgMessage.arg1= serverCode;
                        msgMessage.arg2= versionCode;
                        msgMessage.sendToTarget();
                    } else {
                        handler.sendEmptyMessage(1);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                } catch (NumberFormatException e) {
                    handler.sendEmptyMessage(1);
                }
            }

        });
        thread.start();

    }

    // 验证更新
    @Override
    public int validateUpdate(final IJsonLoading json, int num) {

        try {
            String pName = "com.hk515.activity";
            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);

            int versionCode = pinfo.versionCode;

            JsonResultInfo resultInfo = json.getJsonResultInfoLoading("UserService/getVersionCode");

            if (resultInfo.getStateCode() == HttpURLConnection.HTTP_OK) {
                // 取出服务器返回的版本号
                ReturnInfo info = resultInfo.getReturnInfo();

                // No catch here, so a non-numeric code propagates to the caller.
                int serverCode = Integer.parseInt(info.getReturnCode());

                if (serverCode > versionCode) {
                    number = 1;
                } else {
                    number = 0;
                }

            }

        } catch (PackageManager.NameNotFoundException e) {
        }
        return number;
    }
}
