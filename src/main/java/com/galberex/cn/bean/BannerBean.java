/*
 * Banner response: data.bannerList holds the Banner items, beside code, reason and message.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 首页轮播图返回。
 */
public class BannerBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<Banner> bannerList;
    }

}
