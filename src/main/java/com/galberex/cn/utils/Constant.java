/*
 * Holds one process-wide cookie string, made volatile so a write on one thread is seen by readers
 * on other threads.
 */
package com.galberex.cn.utils;

public class Constant {
    public static volatile String localCookie = null;
}
