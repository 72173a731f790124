/*
 * Survey question: id, type, title, four option strings qa through qd, and answer.
 */
package com.galberex.cn.bean;

/**
 * 问卷题目，type 为 select 时是选择题；answer 由客户端填写。
 */
public class Question {

    public String id;
    public String type;
    public String title;
    public String qa;
    public String qb;
    public String qc;
    public String qd;
    public String answer;

}
