/*
 * Turns the account server's result broadcasts into long toasts. The three action names are
 * baseConst plus a suffix, so they only match once baseConst is set, and any filter built from
 * them must be made after that. A verify action shows a fixed string; any other action caches the
 * sid and shows it with the real-name and adult flags.
 */
package com.example.summonpluaclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class HttpRecieverBroadcast extends BroadcastReceiver {
    //包名_类型_平台, 由GlobalConst.InitGlobalConst设置
    public static String baseConst = "";

    public static String getResignCallback() {
        return baseConst + "_resign";
    }

    public static String getLoginCallback() {
        return baseConst + "_login";
    }

    public static String getVerifyCallback() {
        return baseConst + "_verify";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String text;
        if (getVerifyCallback().equals(intent.getAction())) {
            text = context.getString(R.string.str_verified);
        } else {
            //sid缓存
            GlobalConst.SID = intent.getStringExtra("Sid");
            text = context.getString(R.string.str_result, GlobalConst.SID,
                    intent.getBooleanExtra("IsRealName", false), intent.getIntExtra("AdultFlag", -1));
        }
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
