/*
 * Runs the login screen. It loads configuration, applies the configured background and refills the
 * remembered account. It sends register, login and verify requests through HttpManager, and their
 * outcomes come back as broadcasts to the receiver registered here and released in onDestroy.
 */
package com.example.summonpluaclient;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.EditText;

public class LoginActivity extends Activity {
    private final HttpRecieverBroadcast receiver = new HttpRecieverBroadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //HttpManager的请求是同步的, 在UI线程上发送
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        // Must come before the background lookup and the filter, since both read values it sets.
        GlobalConst.InitGlobalConst(this);
        setContentView(R.layout.activity_login);
        // substring(1) drops the leading '@', so "@drawable/newbackground" becomes
        // "drawable/newbackground", which getIdentifier resolves in this package.
        findViewById(R.id.login).setBackgroundResource(
                getResources().getIdentifier(GlobalConst.LOGINBACKGROUND.substring(1), null, getPackageName()));

        EditText account = findViewById(R.id.account);
        EditText password = findViewById(R.id.password);
        EditText name = findViewById(R.id.name);
        EditText idNumber = findViewById(R.id.idNumber);
        String[] saved = LocalSave.GetValue(this);
        account.setText(saved[0]);
        password.setText(saved[1]);

        IntentFilter filter = new IntentFilter(HttpRecieverBroadcast.getResignCallback());
        filter.addAction(HttpRecieverBroadcast.getLoginCallback());
        filter.addAction(HttpRecieverBroadcast.getVerifyCallback());
        // Not exported, so only this app can deliver these actions.
        registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);

        findViewById(R.id.register).setOnClickListener(v ->
                HttpManager.Ins().SendResign(this, account.getText().toString(), password.getText().toString()));
        findViewById(R.id.login_button).setOnClickListener(v ->
                HttpManager.Ins().SendLogin(this, account.getText().toString(), password.getText().toString()));
        // Sends whatever SID the receiver last cached from a register or login reply.
        findViewById(R.id.verify).setOnClickListener(v ->
                HttpManager.Ins().SendVerification(this, name.getText().toString(), idNumber.getText().toString(), GlobalConst.SID));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
