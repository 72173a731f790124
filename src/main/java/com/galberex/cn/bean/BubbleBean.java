/*
 * Badge count response: data holds four int counters, unPaidSum, unReceiveSum, unCommentedSum and
 * couponSum.
 */
package com.galberex.cn.bean;

/**
 * 我的页面角标数量返回。
 */
public class BubbleBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public int unPaidSum;
        public int unReceiveSum;
        public int unCommentedSum;
        public int couponSum;
    }

}
