/*
 * Announcement list response: data.announcementList holds the Announcement items, beside code,
 * reason and message.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 公告列表返回。
 */
public class AnnouncementBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<Announcement> announcementList;
    }

}
