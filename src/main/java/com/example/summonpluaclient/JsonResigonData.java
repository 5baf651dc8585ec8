/*
 * Holds the account server's JSON reply: a status and a message, plus a nested Data with the
 * session sid and the idCard, every field read-only through getters.
 */
package com.example.summonpluaclient;

// 账号服务器的应答: {"status":0,"msg":"..","data":{"sid":"..","idCard":".."}}
public class JsonResigonData {
    private int status;
    private String msg;
    private Data data;

    public static class Data {
        private String sid;
        private String idCard;

        public String getSid() {
            return sid;
        }

        public String getIdCard() {
            return idCard;
        }
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }
}
