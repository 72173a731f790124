/*
 * Coupon list response: data.cashCouponList holds the Coupon items, beside code, reason and
 * message.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 现金券列表返回。
 */
public class CouponBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<Coupon> cashCouponList;
    }

}
