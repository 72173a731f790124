/*
 * Holds one flag, set in the constructor, that tells receivers whether the payment succeeded.
 */
package com.galberex.cn.event;

/**
 * 微信支付结果回调
 */

public class WxPayEvent {
    public boolean isSuccess;

    public WxPayEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
