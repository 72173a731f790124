/*
 * Event class with one field, phone, which defaults to an empty string.
 */
package com.galberex.cn.event;

public class RegisterEvent {

    public String phone = "";

    public RegisterEvent(){
    }
}
