/*
 * Event class with one field, pageIndex, an int that defaults to 0.
 */
package com.galberex.cn.event;

public class MainEvent {

    public int pageIndex;
}
