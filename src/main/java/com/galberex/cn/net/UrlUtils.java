/*
 * Base URL for API calls; the system property debo.apiDomain overrides the default, and callers
 * append endpoint paths to it.
 */
package com.galberex.cn.net;

public class UrlUtils {
    public static String apiDomain = System.getProperty("debo.apiDomain", "http://203.0.113.10:8080/debo/api/");

}
