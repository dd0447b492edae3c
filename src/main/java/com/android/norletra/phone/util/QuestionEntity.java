/*
 * Describes one exam question: its id, type, title, score, image, right answer and that answer's
 * name, the options offered, and the user's submitted answer. Most fields are public and also have
 * accessors, so callers may use either path to the same value. The nested enum names the four
 * question kinds.
 */
package com.android.norletra.phone.util;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionEntity implements Serializable{
	private static final long serialVersionUID = -4465687677795271388L;
	public int index;
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String get_QuesitonID() {
		return _QuesitonID;
	}
	public void set_QuesitonID(String _QuesitonID) {
		this._QuesitonID = _QuesitonID;
	}
	public QuestionType get_Type() {
		return _Type;
	}
	public void set_Type(QuestionType _Type) {
		this._Type = _Type;
	}
	public String get_Title() {
		return _Title;
	}
	public void set_Title(String _Title) {
		this._Title = _Title;
	}
	public void set_score(int score) {
		this.score = score;
	}
	public int get_score() {
		return score;
	}
	/**
	 * Returns the held list itself, so changes made through it change this question; it starts
	 * empty, not null.
	 */
	public ArrayList<OptionEntity> getOptions() {
		return options;
	}
	/**
	 * Replaces the reference without copying, so the caller's list and this question share the
	 * same items afterwards.
	 */
	public void setOptions(ArrayList<OptionEntity> options) {
		this.options = options;
	}
	/**
	 * 题目ID
	 */
	public String _QuesitonID;
	/**
	 * 题目类型
	 */
	public QuestionType _Type;
	/**
	 * 题目标题
	 */
	public String _Title;
	/**
	 * 该题分数
	 */
	public int score;
	/**
	 * 题目图片
	 */
	public String _QuesitonImg;
	/**
	 * 题目的正确答案(连排顺序,单选,多选等)
	 */
	public String _RightOption;
	/**
	 * 该题目的正确答案的名称
	 */
	public String _RightOptionName;
	
	/**
	 * 该体目的作答答案对象
	 */
	public ArrayList<OptionEntity> options = new ArrayList<OptionEntity>();
	
	public String getSubAnswer() {
		return subAnswer;
	}
	public void setSubAnswer(String subAnswer) {
		this.subAnswer = subAnswer;
	}
	/**
	 * Stays null until setSubAnswer is called, so readers must handle null for an unanswered
	 * question.
	 */
	private String subAnswer=null;

	/**
	 * Java serializes enum constants by name, so renaming one breaks reading earlier serialized
	 * questions.
	 */
	public enum QuestionType{
		/**
		 * 单选
		 */
		SINGLE_CHOICE,
		/**
		 * 多选
		 */
		MULTIPLE_CHOICE,
		/**
		 * 填空
		 */
		FILL,
		/**
		 * 问答(或页面布局为程序排序)
		 */
		ASK
	}
}
