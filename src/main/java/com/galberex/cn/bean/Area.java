/*
 * Region node that nests child regions of the same type in areaList, forming a tree.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 地区，areaList 为下级地区；isClick 只在客户端使用。
 */
public class Area {

    public String areaId;
    public String areaName;
    public boolean isClick;
    public ArrayList<Area> areaList;

}
