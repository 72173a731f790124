/*
 * Order detail response: data is one OrderDetail with its product lines, its status, pay and pay
 * type values as strings, and money split into the order total, points and coupon parts.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 订单详情返回（删除订单的返回也按它解析）。
 */
public class OrderDetailBean {

    public int code;
    public String reason;
    public String message;
    public OrderDetail data;

    public static class OrderDetail {
        public String orderId;
        public String orderNo;
        public double orderMoney;
        public ArrayList<Product> productInfo;
        public String orderStatueEnum;
        public String payStatueEnum;
        public String remarks;
        public double integralMoney;
        public double cashCouponMoney;
        public String payTypeEnum;
        /**
         * payT and createT are kept as plain strings, so any formatting happens where they are
         * shown.
         */
        public String payT;
        public String fraction;
        public String comment;
        public String createT;
        public String canteenName;
    }

}
