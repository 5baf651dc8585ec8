/*
 * Keeps app-wide settings and session caches as mutable statics, with defaults that
 * InitGlobalConst replaces from string resources. It also passes the AES key and IV to LocalSave,
 * so it has to run before any LocalSave encrypt or decrypt call. HttpManager later reads GAMETYPE
 * and PLATFORMTYPE when it builds request URLs.
 */
package com.example.summonpluaclient;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class GlobalConst {
    public static int GAMETYPE = 1;
    //平台id
    public static int PLATFORMTYPE = 1;
    public static String GAMEID = "101_105";
    public static String CODEKEY = "CODE_KEY_HERE_16";
    public static String CODEIVPARAM = "1145141919810810";
    //账号缓存
    public static String USERACCOUNT = "";
    //身份证号缓存
    public static String IDCODE = "";
    //sid缓存
    public static String SID = "";
    //登录界面背景
    public static String LOGINBACKGROUND = "@drawable/newbackground";

    private static String TAG = "GLOBALCONST";
    /**
     * The key and IV are set before the try block, so they take effect even if the activity lookup
     * fails.
     */
    public static void InitGlobalConst(Context context){
        LocalSave.setSecretKey(CODEKEY);
        LocalSave.setIvParameter(CODEIVPARAM);
        try {
            PackageManager pkgManager = context.getPackageManager();
            // The context must be an Activity, because this cast throws ClassCastException and the
            // catch does not handle it.
            ComponentName componentName = ((Activity) context).getComponentName();
            ActivityInfo appInfo = pkgManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
            if (appInfo == null){
                Log.e(TAG,"InitGlobalConst: appInfo is null. Fail to initialization");
                return;
            }

            //获取配置资源参数
            String typeValue = context.getResources().getString(R.string.str_typeValue);
            String platform = context.getResources().getString(R.string.str_platform);
            String gameId = context.getResources().getString(R.string.str_gameId);

            //初始化所需的一些全局变量，用于广播发送和接收识别
            HttpRecieverBroadcast.baseConst = appInfo.packageName + "_" + typeValue + "_" + platform;
            // A non-numeric resource value throws NumberFormatException here, which is not caught,
            // and baseConst has already been assigned by then.
            GlobalConst.GAMETYPE = Integer.parseInt(typeValue);
            GlobalConst.PLATFORMTYPE = Integer.parseInt(platform);
            GlobalConst.GAMEID = gameId;
            GlobalConst.LOGINBACKGROUND = context.getResources().getString(R.string.str_bg);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
