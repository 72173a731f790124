/*
 * Order list row: the ids, two status strings, a double total and its Product lines.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 订单列表项。
 */
public class Order {

    public String orderId;
    public String orderNo;
    public String orderStatue;
    public String payStatueEnum;
    public double orderMoney;
    public ArrayList<Product> productInfo;

}
