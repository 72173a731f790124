package com.galberex.cn.bean;

/**
 * 轮播图，actionEnum 为 URL 时打开 webUrl，为 Product 时打开 productId 对应商品。
 */
public class Banner {

    public String bannerImage;
    public String bannerName;
    public String actionEnum;
    public String webUrl;
    public String productId;

}
