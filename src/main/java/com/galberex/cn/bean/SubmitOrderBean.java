/*
 * Money breakdown as doubles (product, deduction, points and order total), plus the orderId and
 * orderNo strings.
 */
package com.galberex.cn.bean;

/**
 * 计算订单金额 / 下单返回。
 */
public class SubmitOrderBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public double productMoney;
        public double decuctionMoney;
        public double integralMoney;
        public double orderMoney;
        public String orderId;
        public String orderNo;
    }

}
