/*
 * Carries no data; BindCanteenUtils posts one on the default EventBus after a canteen binding
 * succeeds.
 */
package com.galberex.cn.event;

/**
 * 登录EventBus
 */

public class LoginEvent {

    public LoginEvent(){}

}
