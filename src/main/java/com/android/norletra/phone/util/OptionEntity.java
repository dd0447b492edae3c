/*
 * Holds one answer option of a question, with its id, value, display text, image and correct
 * position, plus checked and current flags for the user's choice. QuestionEntity keeps a list of
 * these, and both are Serializable so the whole question can be serialized together.
 */
package com.android.norletra.phone.util;

import java.io.Serializable;

public class OptionEntity implements Serializable{

	/**
	 * Serialized instances read back only while this id matches, so change it when the fields
	 * change incompatibly.
	 */
	private static final long serialVersionUID = 1487475067629844513L;
	public String get_OptionValue() {
		return _OptionValue;
	}
	public void set_OptionValue(String _OptionValue) {
		this._OptionValue = _OptionValue;
	}
	public void set_correctOrder(boolean _correctOrder) {
		this._correctOrder = _correctOrder;
	}
	public boolean get_correctOrder() {
		return _correctOrder;
	}
	/**
	 *检查是否设置正确顺序
	 */
	private boolean _correctOrder;
	/**
	 * 选项ID
	 */
	private String _OptionID;
	/**
	 * input的value属性值,通常用ID字母表示,如：a,b,c,d
	 */
	private String _OptionValue;
	/**
	 * 选项的EditText或是前面显示的文字
	 */
	private String _OptionName;
	/**
	 * 选项的图片地址
	 */
	private String _OptionImage;
	/**
	 * 该选项的正确顺序
	 */
	private int _OptionOrder;
	
	
	public void set_OptionOrder(int _OptionOrder) {
		this._OptionOrder = _OptionOrder;
	}
	public int get_OptionOrder() {
		return _OptionOrder;
	}
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean isChecked;
	private boolean isCurrent;
	public boolean isCurrent() {
		return isCurrent;
	}
	public void setCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
