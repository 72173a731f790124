package com.galberex.cn.event;

/**
 * 刷新订单界面
 */

public class OrderEvent {

}
