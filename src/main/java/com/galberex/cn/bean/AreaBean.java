/*
 * Region response whose Area list sits directly in data, with no wrapper object.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 地区列表返回，data 本身就是一级地区列表。
 */
public class AreaBean {

    public int code;
    public String reason;
    public String message;
    public ArrayList<Area> data;

}
