/*
 * Survey list response: data.questionnaireList holds the Questionnaire items, beside code, reason
 * and message.
 */
package com.galberex.cn.bean;

import java.util.ArrayList;

/**
 * 问卷列表返回。
 */
public class QuestionnaireBean {

    public int code;
    public String reason;
    public String message;
    public Data data;

    public static class Data {
        public ArrayList<Questionnaire> questionnaireList;
    }

}
