/*
 * Search response: data.productList holds one page of Product items, with totalPages and
 * currentPages for paging.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 商品搜索返回（分页）。
 */
public class SearchProductBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<Product> productList;
        public int totalPages;
        public int currentPages;
    }

}
