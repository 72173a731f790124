/*
 * Home menu item that carries only the image string menuImage.
 */
package com.galberex.cn.bean;

/**
 * 首页图片菜单项。
 */
public class NormalMenu {

    public String menuImage;

}
