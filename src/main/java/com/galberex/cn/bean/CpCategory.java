/*
 * Product category node: cpCategoryList nests children of the same type, so categories form a
 * tree.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 商品分类，cpCategoryList 为子分类；isClick 只在客户端使用。
 */
public class CpCategory {

    public String cpCategoryId;
    public String cpCategoryName;
    public String cpCategoryImage;
    public boolean isClick;
    public ArrayList<CpCategory> cpCategoryList;

}
