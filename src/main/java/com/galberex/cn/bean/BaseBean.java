package com.galberex.cn.bean;

/**
 * 通用返回：{code, reason, message, data}，code 为 100 表示成功。
 * data 只做判空，所以用 Object 接收任意结构。
 */
public class BaseBean {

    public int code;
    public String reason;
    public String message;
    public Object data;

}
