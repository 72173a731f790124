/*
 * Cash coupon whose two money amounts are strings, while endTime is a long.
 */
package com.galberex.cn.bean;

/**
 * 现金券，endTime 为毫秒时间戳。
 */
public class Coupon {

    public String cashCouponId;
    public String title;
    public long endTime;
    public String amountMoney;
    public String deductionMoney;

}
