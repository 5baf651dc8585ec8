/*
 * Sends registration, login and real-name verification requests, and turns the replies into
 * broadcasts or toasts. Each Send method fills a string-resource URL template with URI-encoded
 * values and the GlobalConst ids. GetUrlRequest then runs the request on the caller's thread and
 * calls the callback before it returns. On a successful login or registration the credentials are
 * stored through LocalSave. Login and verification judge age with CheckIsAdult, which takes
 * today's date from a remote server's Date header instead of the device clock.
 */
package com.example.summonpluaclient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
    /**
     * Success receives the whole response body decoded as UTF-8. Failed is called on URL,
     * connection, non-200 or read errors. Both are called synchronously inside GetUrlRequest.
     */
    public interface HTTPCallback{
        void Success(String json);
        void Failed();
    }
    /**
     * The field is volatile so the double-checked locking in Ins publishes a fully built instance.
     */
    private static volatile HttpManager httpMgr = null;
    private String TAG = "HTTPManager";
    private HttpManager(){

    }
    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both passed the first check from each creating one.
     */
    public static HttpManager Ins(){
        if (httpMgr == null){
            synchronized (HttpManager.class){
                if (httpMgr == null){
                    httpMgr = new HttpManager();
                }
            }
        }
        return httpMgr;
    }


    public void SendResign(Context context, String account, String pwd){
        // The template must take its placeholders in this order: account, password, game type,
        // platform type. Uri.encode escapes characters such as & or spaces so they cannot split
        // the query string.
        String url = String.format(context.getString(R.string.url_resign), Uri.encode(account), Uri.encode(pwd), GlobalConst.GAMETYPE, GlobalConst.PLATFORMTYPE);
        GetUrlRequest(url, new HTTPCallback() {
            @Override
            public void Success(String json) {
                try {
                    // Building the JSONObject is the only step here that can throw JSONException,
                    // so a body that is not JSON stops here, before Gson runs.
                    JSONObject jsonObject = new JSONObject(json);
                    Gson gson = new Gson();
                    Type type = new TypeToken<JsonResigonData>() {}.getType();
                    JsonResigonData jsonRs = gson.fromJson(json, type);
                    // A nonzero status shows the server's msg as a toast, and nothing is broadcast
                    // or saved.
                    if (jsonRs.getStatus() != 0){
                        Toast.makeText(context, jsonRs.getMsg(), Toast.LENGTH_LONG).show();
                    }else {
                        Intent intent = new Intent(HttpRecieverBroadcast.getResignCallback());
                        String sid = jsonRs.getData().getSid();
                        intent.putExtra("Sid",sid);
                        // Registration always reports AdultFlag -1 and IsRealName false.
                        intent.putExtra("AdultFlag", -1);
                        intent.putExtra("IsRealName", false);
                        //记录账号
                        LocalSave.SetValue(context, account, pwd);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failed() {

            }
        });
    }
    public void SendLogin(Context context, String account, String pwd){
        String url = String.format(context.getString(R.string.url_login),Uri.encode(account),Uri.encode(pwd), GlobalConst.GAMETYPE, GlobalConst.PLATFORMTYPE );
        GetUrlRequest(url, new HTTPCallback() {
            @Override
            public void Success(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Gson gson = new Gson();
                    Type type = new TypeToken<JsonResigonData>() {}.getType();
                    JsonResigonData jsonRs = gson.fromJson(json, type);
                    if (jsonRs.getStatus() != 0){
                        Toast.makeText(context, jsonRs.getMsg(), Toast.LENGTH_LONG).show();
                    }else {
                        // With no ID number, AdultFlag stays -1 and IsRealName stays false.
                        String idcard = jsonRs.getData().getIdCard();
                        Intent intent = new Intent(HttpRecieverBroadcast.getLoginCallback());
                        intent.putExtra("Sid",jsonRs.getData().getSid());
                        intent.putExtra("AdultFlag", -1);
                        intent.putExtra("IsRealName", false);
                        // With an ID number, IsRealName becomes true. If the date parse fails,
                        // AdultFlag is left at -1.
                        if (idcard != null && !idcard.isEmpty()){
                            intent.putExtra("IsRealName", true);
                            try {
                                // CheckIsAdult returns false when network time cannot be fetched,
                                // so the flag is 0 in that case too.
                                int adultFlag = CheckIsAdult(idcard) ? 1 : 0;
                                intent.putExtra("AdultFlag", adultFlag);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        //记录账号
                        LocalSave.SetValue(context, account, pwd);
                        context.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failed() {

            }
        });
    }
    public void SendVerification(Context context, String name, String idcode, String sid){
        // The ID is kept in GlobalConst.IDCODE because the callback reads it back from there.
        GlobalConst.IDCODE = idcode;
        // The order here is name, sid, ID, platform. The sid is not URI-encoded and the game type
        // is not sent.
        String url = String.format(context.getString(R.string.url_verification), Uri.encode(name), sid, Uri.encode(idcode), GlobalConst.PLATFORMTYPE );
        GetUrlRequest(url, new HTTPCallback() {
            @Override
            public void Success(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int status = jsonObject.getInt("status");
                    // A status of 0 with an adult ID sends the verify broadcast. A status of 0
                    // with a minor shows the child hint and sends no broadcast. Any other status
                    // shows the server's msg.
                    if(status == 0){
                        boolean adult = CheckIsAdult(GlobalConst.IDCODE);
                        if(adult) {
                            Intent intent = new Intent(HttpRecieverBroadcast.getVerifyCallback());
                            context.sendBroadcast(intent);
                        }else{
                            Toast.makeText(context, context.getString(R.string.str_childHint), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failed() {

            }
        });
    }

    /**
     * Sends POST with no body, so all parameters travel in the query string. The method blocks the
     * calling thread for up to 3 s to connect and 3 s per read.
     */
    private void GetUrlRequest(String url, HTTPCallback callback){
        try {

            URL urlObj = new URL(url);

            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.connect();

            int responseCode = connection.getResponseCode();
            // Only 200 counts as success. Other codes are thrown as IOException, which the catch
            // below turns into Failed.
            if (responseCode == HttpURLConnection.HTTP_OK){
                String result = GetStringByStream(connection.getInputStream());
                connection.disconnect();
                // The result is null only when GetStringByStream hit an exception.
                if (result != null){
                    Log.d(TAG, "GetUrlRequest: Done");
                    callback.Success(result);
                }else {
                    Log.d(TAG, "GetUrlRequest: result is null");
                    callback.Failed();
                }
            }else {
                connection.disconnect();
                throw new IOException("HTTP error code" + responseCode);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.Failed();
        } catch (IOException e) {
            e.printStackTrace();
            callback.Failed();
        }
    }

    /**
     * Reads the stream to its end in 512-char chunks and closes the reader. It returns null on any
     * read error.
     */
    private String GetStringByStream(InputStream inputStream){

        try {
            Reader reader = new InputStreamReader(inputStream, "UTF-8");
            char[] rawBuffer = new char[512];
            StringBuffer  buffer = new StringBuffer  ();
            int readLength = 0;
            while ((readLength = reader.read(rawBuffer)) != -1){
                buffer.append(rawBuffer, 0, readLength);
            }
            reader.close();
            return buffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    // 以网络时间判断身份证号对应的人是否已满18岁
    private boolean CheckIsAdult(String idCard) throws ParseException {
        // When the network date is unavailable, the method returns false without reading the ID at
        // all.
        Calendar calendar = GetTimeByHttp();
        if (calendar != null){
            Date d = calendar.getTime();
            // Characters 6–9 of the ID are the birth year and characters 10–13 are the month and
            // day. For example, a year of 2000 becomes 2018, which is joined with that month and
            // day to form the threshold. An ID shorter than 14 characters or with non-digits there
            // throws a runtime exception, which is not caught.
            int birthYear = Integer.parseInt(idCard.substring(6, 10));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date bd = sdf.parse(String.valueOf(birthYear + 18) + idCard.substring(10, 14));
            return d.compareTo(bd) >= 0;
        }
        return false;
    }

    /**
     * Takes the current time from the Date header of a fixed public address. If the header is
     * missing, getDate gives 0, so the calendar holds the epoch and CheckIsAdult returns false.
     * Returns null on any connection error.
     */
    public Calendar GetTimeByHttp(){
        String str = "http://www.baidu.com/";
        try {
            URLConnection connectionFromUrl = new URL(str).openConnection();
            connectionFromUrl.connect();
            long timeStamp = connectionFromUrl.getDate();
            ((HttpURLConnection) connectionFromUrl).disconnect();
            Calendar cd = Calendar.getInstance();
            cd.setTimeInMillis(timeStamp);
            return cd;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
