/*
 * Upload response with one nested data object that holds a single image string.
 */
package com.galberex.cn.bean;

/**
 * 图片上传返回，data.image 为图片地址。
 */
public class MemberHeadImageBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public String image;
    }

}
