/*
 * Question list response: data.questionList holds the Question items, beside code, reason and
 * message.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 问卷题目返回。
 */
public class QuestionBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<Question> questionList;
    }

}
