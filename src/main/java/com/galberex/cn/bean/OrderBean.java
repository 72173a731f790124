/*
 * Order list response: the Order rows sit directly in data, with no wrapper object.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 订单列表返回，data 本身就是订单列表。
 */
public class OrderBean {

    public int code;
    public String reason;
    public String message;
    public ArrayList<Order> data;

}
