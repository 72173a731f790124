package com.galberex.cn.bean;

/**
 * 版本更新返回，code 为 100 表示有新版本。
 */
public class VersionBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public String desc;
        public String url;
    }

}
