/*
 * Complaint list response: data.complaintList holds the Complaint items, beside code, reason and
 * message.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 投诉建议列表返回。
 */
public class ComplaintBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<Complaint> complaintList;
    }

}
