/*
 * Walks a topic's questions and, for single- and multiple-choice ones, gathers the order values of
 * checked options into one map per question, then logs the whole list. The TestResult returned is
 * the one created at the start; the collected answers reach only the log.
 */
package com.android.norletra.phone.service;

import com.android.norletra.phone.util.OptionEntity;
import com.android.norletra.phone.util.QuestionEntity;
import com.android.norletra.phone.util.TestTopic;

import norletra.core.log.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import junit.framework.TestResult;

public class GikooLogic {
	/**
	 * 收集各题选中的选项并记录日志
	 * 
	 * @param topic
	 *            测试主题
	 * @return 测试结果
	 */
	public static TestResult getScore(TestTopic topic) {

		TestResult result = new TestResult();
		ArrayList<HashMap<String, Object>> answerList = new ArrayList<HashMap<String, Object>>();
		// A null topic or a null or empty question list returns the new result without logging.
		if (topic == null || topic.getQuestions() == null
				|| topic.getQuestions().size() <= 0)
			return result;
		int questionCount = topic.getQuestions().size();
		for (int k = 0; k < questionCount; k++) {
			HashMap<String, Object> answers = new HashMap<String, Object>();
			QuestionEntity question = topic.getQuestions().get(k);
			answers.put("question", question.get_QuesitonID());
			answers.put("answers", "");
			if (question != null) {
				// 单选题
				if (question.get_Type() == QuestionEntity.QuestionType.SINGLE_CHOICE) {
					List<Object> list = new ArrayList<Object>();
					List<OptionEntity> options = question.getOptions();
					for (OptionEntity option : options) {
						// "orders" is written only once an option is checked, so a question with
						// none checked has no such key; with orders 1, 2, 3 and the first and
						// third checked, it ends as [1, 3].
						if (option.isChecked()) {
							list.add(option.get_OptionOrder());
							answers.put("orders", list);
						}
					}
					// 多选题
				} else if (question.get_Type() == QuestionEntity.QuestionType.MULTIPLE_CHOICE) {
					List<Object> list = new ArrayList<Object>();
					List<OptionEntity> options = question.getOptions();
					for (OptionEntity option : options) {
						if (option.isChecked()) {
							list.add(option.get_OptionOrder());
							answers.put("orders", list);
						}
					}
				}
				answerList.add(answers);
			}
		}
		Trace.e("答案列表：" + answerList);
		return result;
	}
}
