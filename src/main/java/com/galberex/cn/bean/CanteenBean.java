/*
 * Canteen list response: data carries an areaName string next to canteenList, the list of Canteen
 * items.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 食堂列表返回。
 */
public class CanteenBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public String areaName;
        public ArrayList<Canteen> canteenList;
    }

}
