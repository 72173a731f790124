/*
 * Checks the app's plain helpers under Robolectric: form encoding of request parameters, the
 * Chinese labels for order and pay status codes, the MD5 password digest and two-decimal money
 * formatting.
 */
package com.galberex.cn;

import com.galberex.cn.net.ParamsUtils;
import com.galberex.cn.utils.MD5Util;
import com.galberex.cn.utils.StrUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The rules that every request and every order screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void formBodyEncodesChineseTextJsonAndNull() throws Exception {
        // Insertion order is kept, so the encoded pairs can be read back by index after the split
        // below.
        Map<String, String> params = new LinkedHashMap<>();
        // The space and the trailing & must come out percent-encoded, or split("&") below would
        // give more than three pairs.
        params.put("name", "张 三&");
        params.put("answer", "{\"1\":\"A\"}");
        params.put("remarks", null);
        // The assertions read the returned string as the bare pairs joined by &, with no part of
        // the passed URL in front of the first pair.
        String body = ParamsUtils.appendParameter("http://127.0.0.1/x", params);

        String[] pairs = body.split("&");
        assertEquals(3, pairs.length);
        assertEquals("张 三&", URLDecoder.decode(pairs[0].substring("name=".length()), "UTF-8"));
        assertEquals("{\"1\":\"A\"}", URLDecoder.decode(pairs[1].substring("answer=".length()), "UTF-8"));
        // A null value is expected as an empty value, with its key still sent.
        assertEquals("remarks=", pairs[2]);
    }

    @Test
    public void orderAndPayLabelsFollowTheStatus() {
        assertEquals("待付款", StrUtils.changeOrderEnum("UNPAID", "UNPAID"));
        // When the pay status is PAID, the label follows the first argument.
        assertEquals("待领取", StrUtils.changeOrderEnum("UNRECEIVE", "PAID"));
        assertEquals("待评论", StrUtils.changeOrderEnum("UNCOMMENTED", "PAID"));
        assertEquals("已完成", StrUtils.changeOrderEnum("SUCCESS", "PAID"));
        assertEquals("微信支付", StrUtils.changePayEnum("WECHAT"));
        assertEquals("支付宝支付", StrUtils.changePayEnum("ALIPAY"));
        assertEquals("现金支付", StrUtils.changePayEnum("CASH"));
    }

    @Test
    public void passwordDigestAndMoney() {
        // The digest is expected as 32 lowercase hex digits.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.getMD5("123456"));
        assertEquals("28.00", StrUtils.getTwoDecimal(28.0));
        // The double nearest 12.345 lies just below it, so the expected 12.35 shows that the
        // helper rounds the written decimal value, not the exact binary one.
        assertEquals("12.35", StrUtils.getTwoDecimal(12.345));
        // The int overload returns a number rather than a string, so the result is cast and
        // compared as an int.
        assertEquals(3, (int) StrUtils.getTwoDecimal(3));
    }
}
