/*
 * Verification check response whose nested data object carries a single id string.
 */
package com.galberex.cn.bean;

/**
 * 校验验证码返回，data.id 为会员 id。
 */
public class CheckCodeBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public String id;
    }

}
