/*
 * Member response: data carries the profile fields (name, headimage, phone, canteen, birthday) and
 * the int points balance integralAvailable.
 */
package com.galberex.cn.bean;

/**
 * 会员信息返回（登录、第三方登录/绑定、查询会员）。
 */
public class LoginBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public String id;
        public String name;
        public String headimage;
        public String phone;
        public String canteenid;
        public String canteenName;
        public int integralAvailable;
        public String birthday;
        public String hasPassword;
        /**
         * The two authorization flags are ints, not booleans, and hasPassword is a string, so
         * compare them as the values they are.
         */
        public int isWechatAuthorized;
        public int isQQAuthorized;
    }

}
