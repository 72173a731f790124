/*
 * Survey header: status and both the start and end times are strings.
 */
package com.galberex.cn.bean;

/**
 * 问卷。
 */
public class Questionnaire {

    public String id;
    public String title;
    public String status;
    public String desc;
    public String startTime;
    public String endTime;

}
