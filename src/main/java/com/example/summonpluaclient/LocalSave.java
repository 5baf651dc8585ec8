/*
 * Stores the last account and its password in the private "data" SharedPreferences. The password
 * is AES/CBC encrypted and then Base64 encoded. The key and IV are static strings shared by every
 * call: GlobalConst sets them at startup through the setters, and initUtil can replace them with
 * random ones. Passwords saved under the old values will not decrypt with the new ones. Every
 * crypto failure is swallowed and returned as an empty string.
 */
package com.example.summonpluaclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LocalSave {
    private static final String AES = "AES";

    private static final String CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";

    /**
     * The key's bytes become the AES key, so its byte length must be 16, 24 or 32, or init throws
     * and the call returns "".
     */
    private static String key = "";

    /**
     * The IV's bytes must be exactly 16 long, one AES block, for CBC init to succeed.
     */
    private static String IvParameter = "";

    /**
     * Returns {account, password}. The password is "" whenever decryption fails, including after a
     * key or IV change.
     */
    public static String[] GetValue(Context context) {
        SharedPreferences shared = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        String account = shared.getString("account", "");
        String passwd = shared.getString("password", "");

        String dePass = decrypt(passwd);
        return (new String[] { account, dePass });
    }

    public static void SetValue(Context context, String account, String passwd) {
        SharedPreferences.Editor editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();

        editor.putString("account", account);
        editor.putString("password", encrypt(passwd));
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * Returns "" without touching the cipher, and so does the no-argument decrypt.
     */
    public static String encrypt() {
        return "";
    }

    public static String encrypt(String content) {
        return encryptString(content);
    }

    public static String encrypt(int content) {
        return encryptString(Integer.toString(content));
    }

    /**
     * A null Long throws NullPointerException here, before the try block, so it is not turned into
     * "".
     */
    public static String encrypt(Long content) {
        return encryptString(content.toString());
    }

    public static String encrypt(CharSequence content) {
        return encryptString(content.toString());
    }

    private static String encryptString(String content) {
        try {
            // Encrypt and decrypt both use the default charset for the content. For an ASCII key,
            // getBytes() here and US_ASCII in decrypt give the same bytes.
            byte[] contentBytes = content.getBytes();

            byte[] keyBytes = key.getBytes();
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, AES);

            Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
            IvParameterSpec iv = new IvParameterSpec(IvParameter.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
            byte[] encryptedData = cipher.doFinal(contentBytes);

            String encryptedString = Base64.encodeToString(encryptedData, Base64.DEFAULT);

            // Base64.DEFAULT wraps its output into lines, so the separators are removed to store a
            // single-line value. Base64.decode ignores them anyway.
            String seperator = System.getProperty("line.separator");
            encryptedString = encryptedString.replaceAll(seperator, "");

            return encryptedString;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decrypt() {
        return "";
    }

    public static String decrypt(String content) {
        try {
            // Input that is not valid Base64 throws IllegalArgumentException, which is caught
            // below and returns "".
            byte[] contentBytes = Base64.decode(content, Base64.DEFAULT);

            byte[] keyBytes = key.getBytes(StandardCharsets.US_ASCII);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, AES);

            Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
            IvParameterSpec iv = new IvParameterSpec(IvParameter.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);

            byte[] decryptedBytes = cipher.doFinal(contentBytes);

            String decryptedString = new String(decryptedBytes);

            return decryptedString;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 随机生成16位的密钥和向量
    public static void initUtil() {

        // Each value is 16 characters from a 62-character alphanumeric set, which gives 16 ASCII
        // bytes: a valid AES-128 key and a full CBC block.
        Random random = new SecureRandom();
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();

        int i;
        for (i = 0; i < 16; ++i) {
            sb1.append(chars.charAt(random.nextInt(chars.length())));
        }

        for (i = 0; i < 16; ++i) {
            sb2.append(chars.charAt(random.nextInt(chars.length())));
        }

        // The new values live only in memory and are not saved. After a restart, whatever the
        // setters supply applies again.
        IvParameter = sb2.toString();
        key = sb1.toString();
    }

    public static void setSecretKey(String secretKey) {
        LocalSave.key = secretKey;
    }

    public static void setIvParameter(String ivParameter) {
        LocalSave.IvParameter = ivParameter;
    }

    public static String getSecretKey() {
        return LocalSave.key;
    }

    public static String getIvParameter() {
        return LocalSave.IvParameter;
    }
}
