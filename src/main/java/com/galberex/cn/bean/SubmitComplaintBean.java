/*
 * Complaint submit response whose data object carries one id string.
 */
package com.galberex.cn.bean;

/**
 * 提交投诉返回，data.id 为投诉 id。
 */
public class SubmitComplaintBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public String id;
    }

}
