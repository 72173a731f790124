package com.galberex.cn.bean;

/**
 * 公告，desc 为 HTML 内容。
 */
public class Announcement {

    public String announcementName;
    public String createTime;
    public String announcementImage;
    public String desc;

}
