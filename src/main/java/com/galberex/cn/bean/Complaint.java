/*
 * One complaint: its text, the reply, both times as strings, the canteen name and a list of image
 * strings.
 */
package com.galberex.cn.bean;

import java.util.List;

/**
 * 投诉建议，imageList 为图片地址。
 */
public class Complaint {

    public String desc;
    public String createTime;
    public String reply;
    public String replyTime;
    public String canteenName;
    public List<String> imageList;

}
