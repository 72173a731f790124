/*
 * Stateless conversions for display: the app's versionCode, amounts rounded half-up to two
 * decimals with BigDecimal, and fixed Chinese labels for order status and pay type codes. Any code
 * not listed gives an empty string.
 */
package com.galberex.cn.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 字符串与数值转换：版本号、金额两位小数、订单状态和支付方式的中文名称。
 */
public class StrUtils {

    /**
     * 当前应用的版本号（versionCode），取不到时返回 0。
     */
    public static int getVersionCode(Context context) {
        try {
            // Reads the app's own package, and 0 stands in if the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 金额保留两位小数（四舍五入），例如 28 得到 "28.00"，12.345 得到 "12.35"。
     */
    public static String getTwoDecimal(double value) {
        // BigDecimal.valueOf goes through the double's shortest decimal string, so 12.345 rounds
        // to 12.35 rather than from its binary value 12.3449…; HALF_UP rounds away from zero, so
        // -2.345 gives "-2.35".
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 整数（如商品数量）保留两位小数仍是原值，返回数值，调用处再强转为 int 显示。
     */
    public static double getTwoDecimal(int value) {
        // An int has no fraction, so the result always equals value; for example, 3 gives 3.0.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 订单状态转中文。订单页的按钮按这里返回的文字判断：
     * UNPAID 待付款，UNRECEIVE 待领取，UNCOMMENTED 待评论，SUCCESS 已完成。
     * 订单状态为空时，按支付状态 UNPAID 显示待付款；其余返回空字符串。
     */
    public static String changeOrderEnum(String orderStatus, String payStatus) {
        // Matching is exact and case-sensitive; "unpaid" falls through to the empty string.
        if (TextUtils.equals("UNPAID", orderStatus)) {
            return "待付款";
        } else if (TextUtils.equals("UNRECEIVE", orderStatus)) {
            return "待领取";
        } else if (TextUtils.equals("UNCOMMENTED", orderStatus)) {
            return "待评论";
        } else if (TextUtils.equals("SUCCESS", orderStatus)) {
            return "已完成";
        } else if (TextUtils.isEmpty(orderStatus) && TextUtils.equals("UNPAID", payStatus)) {
            return "待付款";
        }
        return "";
    }

    /**
     * 支付方式转中文：WECHAT 微信支付，ALIPAY 支付宝支付，CASH 现金支付；没有支付方式时返回空字符串。
     */
    public static String changePayEnum(String payType) {
        // TextUtils.equals accepts null, so a null payType simply matches nothing.
        if (TextUtils.equals("WECHAT", payType)) {
            return "微信支付";
        } else if (TextUtils.equals("ALIPAY", payType)) {
            return "支付宝支付";
        } else if (TextUtils.equals("CASH", payType)) {
            return "现金支付";
        }
        return "";
    }
}
