/*
 * Product detail response: data repeats the basic Product fields and adds productImage, a list of
 * image wrappers.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 商品详情返回。
 */
public class ProductDetailBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public String productId;
        public String productName;
        public double sellingPrice;
        public String barcode;
        public String introduction;
        public String desc;
        public ArrayList<ProductImage> productImage;
    }

    /**
     * Wrapper, so each image address arrives as an object with one image field.
     */
    public static class ProductImage {
        public String image;
    }

}
