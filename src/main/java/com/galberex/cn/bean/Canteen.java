/*
 * Canteen entry: distance and address arrive as strings, and select marks the row the user picked.
 */
package com.galberex.cn.bean;

/**
 * 食堂；select 只在客户端使用。
 */
public class Canteen {

    public String canteenId;
    public String canteenName;
    public String canteenImage;
    public String distance;
    public String address;
    public boolean select;

}
