/*
 * Holds four fixed string constants for the WeChat app id, app secret, partner id and private key.
 */
package com.galberex.cn.utils;

public class WeChatConstants {
	public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
	public static final String WX_PARTNERID = "YOUR_WX_PARTNER_ID";
	public static final String WX_PRIVATE_KEY = "YOUR_WX_PRIVATE_KEY";
}
