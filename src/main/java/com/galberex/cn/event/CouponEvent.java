/*
 * Event class with one field, couponId, which defaults to an empty string.
 */
package com.galberex.cn.event;

public class CouponEvent {
    public String couponId ="";
}
