/*
 * Holds a test's questions in order; the list starts empty and callers fill it through the
 * returned list itself.
 */
package com.android.norletra.phone.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一份试卷（考试、测验或问卷）
 */
public class TestTopic implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<QuestionEntity> questions = new ArrayList<QuestionEntity>();

    public ArrayList<QuestionEntity> getQuestions() {
        return questions;
    }
}
