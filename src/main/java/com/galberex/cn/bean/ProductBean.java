/*
 * Product response with two lists, cProductList and canteenProductList, plus totalPages and
 * currentPages for paging.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 商品列表返回；本地购物车也按这个结构保存（data.cProductList）。
 */
public class ProductBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<Product> cProductList;
        public ArrayList<Product> canteenProductList;
        public int totalPages;
        public int currentPages;
    }

}
