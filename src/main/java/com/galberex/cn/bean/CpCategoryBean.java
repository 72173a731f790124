/*
 * Category response: data.cpCategoryList holds the top-level CpCategory nodes, beside code, reason
 * and message.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 商品分类返回（一级分类，子分类在 CpCategory.cpCategoryList 里）。
 */
public class CpCategoryBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<CpCategory> cpCategoryList;
    }

}
