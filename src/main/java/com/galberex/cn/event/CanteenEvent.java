/*
 * Event class with one field, areaId, which defaults to an empty string.
 */
package com.galberex.cn.event;

public class CanteenEvent {

    public String areaId = "";

}
