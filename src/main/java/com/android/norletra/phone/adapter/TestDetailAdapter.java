/*
 * Shows a list of quiz questions as one freshly inflated scrolling page per question, with answer
 * widgets built by question type. Single choice gets radio-style rows, multiple choice gets
 * checkbox rows, and fill-in gets a 140-character text box. The user's input is written straight
 * into the QuestionEntity and OptionEntity objects in the list passed to setList, so getList
 * returns the same objects carrying the answers. The isDisplayAnswer flag switches pages to show
 * the correct options and leaves rows without click handlers. It is read while a page is built, so
 * it must be set before pages are created or refreshed.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.norletra.phone.hk.R;
import com.android.norletra.phone.util.OptionEntity;
import com.android.norletra.phone.util.QuestionEntity;
import com.android.norletra.phone.util.QuestionEntity.QuestionType;

import java.util.ArrayList;
import java.util.List;

public class TestDetailAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * This is null until setList is called, and getCount reports zero meanwhile. setList stores
	 * the caller's list itself, so changes made here are visible to the caller and the reverse.
	 */
	protected ArrayList<QuestionEntity> mList = null;
	private Context context;
	private Vibrator mVirator;
	/**
	 * It is auto-unboxed in the if-tests below, so it must not be set to null.
	 */
	private Boolean isDisplayAnswer = false;

	public TestDetailAdapter(Context context) {
		this.context = context;
		mVirator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setList(ArrayList<QuestionEntity> vals) {
		mList = vals;
		// Notifying makes the attached list rebuild its pages from the new list.
		this.notifyDataSetChanged();
	}

	public ArrayList<QuestionEntity> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return mList == null ? null : mList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused: each call inflates a new page. Answer rows appended to
		// answerLayout below therefore start from the inflated layout rather than piling onto rows
		// left from another question.
		ScrollView scroll = (ScrollView) mInflater.inflate(R.layout.topic_cell,
				null);
		TextView content = (TextView) scroll
				.findViewById(R.id.topic_content);
		ImageView  view = (ImageView) scroll
				.findViewById(R.id.topic_imgs);

		LinearLayout answerLayout = (LinearLayout) scroll
				.findViewById(R.id.topic_answer_layout);
		if (mList != null && mList.size() > 0) {
			QuestionEntity topic = mList.get(position);
			// The title text is index, ".", title, the type's string resource, a space, score and
			// "分)". For example, index 3 and score 5 give "3." + title + resource + " 5分)". Other
			// types keep the layout's own text.
			if (topic.get_Type().equals(QuestionType.SINGLE_CHOICE)) {
				content.setText(topic.getIndex()+"."+topic.get_Title()
						+ context.getString(R.string.answer_single)+" "+topic.get_score()+"分)");
			}else if (topic.get_Type().equals(QuestionType.MULTIPLE_CHOICE)) {
				content.setText(topic.getIndex()+"."+topic.get_Title()
						+ context.getString(R.string.answer_multiply)+" "+topic.get_score()+"分)");
			}else if (topic.get_Type().equals(QuestionType.FILL)) {
				content.setText(topic.getIndex()+"."+topic.get_Title()
						+ context.getString(R.string.answer_subjective)+" "+topic.get_score()+"分)");
		}
			createAnswerGroup(content, answerLayout, topic);
		}
		return scroll;
	}
	/**
	 * Dispatches on the same three types as getView; a question of any other type gets a title but
	 * no answer rows.
	 */
	private void createAnswerGroup(TextView content, LinearLayout answerLayout,
			final QuestionEntity topic) {
		if (topic.get_Type().equals(QuestionType.SINGLE_CHOICE)) {
			createSingleChoiceView(content,answerLayout, topic);
		} else if (topic.get_Type().equals(QuestionType.MULTIPLE_CHOICE)) {
			createMultipleChoiceView(content,answerLayout, topic);
		} else if (topic.get_Type().equals(QuestionType.FILL)) {
			createSubjectiveView(content,answerLayout, topic);
		}
	}

	/**
	 * Builds the fill-in answer box: a label showing how many of 140 characters remain, and an
	 * EditText whose text is saved into the question on every change.
	 */
	private void createSubjectiveView(TextView contentView,
			LinearLayout answerLayout, final QuestionEntity topic) {

		final LinearLayout anwser = (LinearLayout) mInflater.inflate(
				R.layout.answer_edit_cell, null);
		answerLayout.addView(anwser);

		final TextView tv = (TextView) anwser
				.findViewById(R.id.answer_content_title);
		tv.setText(String.format(
				context.getString(R.string.answer_subjective_tips), 140));

		final EditText et = (EditText) anwser.findViewById(R.id.answer_content);
		// Restores a saved answer so a rebuilt page keeps it. For example, a 100-character answer
		// shows 40 remaining, and exactly 140 turns the label red.
		if (topic.getSubAnswer() != null) {
			et.setText(topic.getSubAnswer());
			int num = topic.getSubAnswer().length();

			if (num == 140) {
				tv.setTextColor(Color.RED);
			} else {
				tv.setTextColor(Color.BLACK);
			}
			tv.setText(String.format(
					context.getString(R.string.answer_subjective_tips),
					(140 - num)));
		}

		// temp holds the sequence passed to beforeTextChanged; the other two callbacks measure
		// temp's length rather than their own argument.
		TextWatcher tw = new TextWatcher() {
			private CharSequence temp;// 监听前的文本
			private int startEdit;// 光标开始位置
			private int endEdit;// 光标结束位置

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int num = temp.length();
				
				// The label shows 140 minus temp's length; for example, 130 characters give 10.
				tv.setText(String.format(context.getString(R.string.answer_subjective_tips), (140 - num)));
			}

			@Override
			public void afterTextChanged(Editable s) {
				startEdit = et.getSelectionStart();
				endEdit = et.getSelectionEnd();
				// Example: typing one character at the end of a 140-character text sets startEdit
				// and endEdit to 141. The delete then removes the range 140 to 141, and the cursor
				// goes back to 140.
				if (temp.length() > 140) {
					Toast toast = Toast.makeText(context, context
							.getString(R.string.answer_subjective_tips_limit),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// Over the limit, deletes from the character before the cursor to the
					// selection end. It then puts the text back and puts the cursor where the
					// deleted text began.
					s.delete(startEdit - 1, endEdit);
					int tempSelection = startEdit - 1;
					// setText runs the attached watchers again, so this watcher re-runs on the
					// trimmed text.
					et.setText(s);
					et.setSelection(tempSelection);
					tv.setTextColor(Color.RED);
				} else if (temp.length() == 140) {
					tv.setTextColor(Color.RED);
				} else {
					tv.setTextColor(Color.BLACK);
				}
				// Saving on every edit keeps the answer in the entity, where the restore step
				// above reads it when the page is built again.
				topic.setSubAnswer(s.toString());
			}
		};

		et.addTextChangedListener(tw);
	}

	/**
	 * Builds one checkbox row per option; each option toggles on its own, with no effect on the
	 * others.
	 */
	private void createMultipleChoiceView(TextView contentTextView,
			LinearLayout answerLayout, final QuestionEntity topic) {

		List<OptionEntity> answerSet = topic.getOptions();

		for (int i=0;i < answerSet.size(); i++) {
			RelativeLayout answer = (RelativeLayout) mInflater.inflate(R.layout.answer_selection_cell,	null);
			/*答案背景图*/RelativeLayout answer_bg = (RelativeLayout) answer.findViewById(R.id.answer_bg);
			/*小图标*/final ImageView icon = (ImageView) answer.findViewById(R.id.answer_icon);
			/*文字*/final TextView content = (TextView) answer.findViewById(R.id.answer_content);
			/*图片*/final ImageView optionImage = (ImageView) answer.findViewById(R.id.answer_image);
			final OptionEntity answerEntity = answerSet.get(i);

			// In answer mode the row follows get_correctOrder and ignores the user's choice:
			// correct options get a gray background and a ticked box, others white and an empty
			// box. Outside answer mode the icon mirrors isChecked.
			if (this.getIsDisplayAnswer()) {
				if (answerEntity.get_correctOrder()) {
					answer_bg.setBackgroundResource(R.color.gray);
					icon.setImageResource(R.drawable.checkbox_selected);
				} else {
					icon.setImageResource(R.drawable.checkbox);
					answer_bg.setBackgroundResource(R.color.white);
				}
			} else {
				icon.setImageResource(answerEntity.isChecked() ? R.drawable.checkbox_selected : R.drawable.checkbox);
			}
			// Option order 0 to 9 maps to the letters A to J before the option text; for example,
			// order 2 with value "x" shows "C.x". Any other order leaves the layout's text
			// unchanged.
			if (answerEntity.get_OptionOrder() == 0) {
				content.setText("A."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 1) {
				content.setText("B."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 2) {
				content.setText("C."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 3) {
				content.setText("D."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 4) {
				content.setText("E."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 5) {
				content.setText("F."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 6) {
				content.setText("G."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 7) {
				content.setText("H."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 8) {
				content.setText("I."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 9) {
				content.setText("J."+answerEntity.get_OptionValue());
			}
				// The image view is hidden and the text shown for every option, so option images
				// are never displayed.
				optionImage.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
			answerLayout.addView(answer);

			// Like single-choice rows, these take clicks only outside answer mode.
			if (!this.getIsDisplayAnswer()) {
				answer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the clicked option's checked flag and its own icon change.
						answerEntity.setChecked(!answerEntity.isChecked());
						int iconResId = answerEntity.isChecked() ? R.drawable.checkbox_selected: R.drawable.checkbox;
						icon.setImageResource(iconResId);
					}
				});
			}
		}
	}
	/**
	 * Builds radio-style rows where at most one option stays checked; tempIconArray keeps each
	 * row's icon so that one click can reset all of them.
	 */
	private void createSingleChoiceView(TextView contentTextView,
			LinearLayout answerLayout, final QuestionEntity topic) {
		final List<OptionEntity> answerSet = topic.getOptions();

		final int size = answerSet.size();
		final ImageView[] tempIconArray = new ImageView[size];
		String title = contentTextView.getText().toString();
		for (int i = 0; i < size; i++) {
			RelativeLayout answer = (RelativeLayout) mInflater.inflate(R.layout.answer_selection_cell,	null);
			/*答案背景图*/RelativeLayout answer_bg = (RelativeLayout) answer.findViewById(R.id.answer_bg);
			/*小图标*/final ImageView icon = (ImageView) answer.findViewById(R.id.answer_icon);
			/*图片*/final ImageView optionImage = (ImageView) answer.findViewById(R.id.answer_image);
			tempIconArray[i] = icon;
			
			final TextView content = (TextView) answer.findViewById(R.id.answer_content);
			final OptionEntity answerEntity = answerSet.get(i);

			// Answer mode uses the same rule as multiple choice, with the radio images: correct
			// options are gray and selected, the rest white and unselected.
			if (this.getIsDisplayAnswer()) {
				if (answerEntity.get_correctOrder()) {
					answer_bg.setBackgroundResource(R.color.gray);
					icon.setImageResource(R.drawable.selected);
				} else {
					icon.setImageResource(R.drawable.select);
					answer_bg.setBackgroundResource(R.color.white);
				}
			} else {
				icon.setImageResource(answerEntity.isChecked() ? R.drawable.selected : R.drawable.select);
			}
			if (answerEntity.get_OptionOrder() == 0) {
				content.setText("A."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 1) {
				content.setText("B."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 2) {
				content.setText("C."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 3) {
				content.setText("D."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 4) {
				content.setText("E."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 5) {
				content.setText("F."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 6) {
				content.setText("G."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 7) {
				content.setText("H."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 8) {
				content.setText("I."+answerEntity.get_OptionValue());
			}else if (answerEntity.get_OptionOrder() == 9) {
				content.setText("J."+answerEntity.get_OptionValue());
			}
				optionImage.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
			answerLayout.addView(answer);

			if (!this.getIsDisplayAnswer()) {
				// Copied to a final local so the click handler can tell its own row from the
				// others.
				final int index = i;
				answer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles the clicked option, resets every icon, unchecks every other
						// option, and finally draws the clicked icon from its new state. For
						// example, with B checked, tapping C leaves only C checked; tapping a
						// checked option again unchecks it and leaves none selected.
						answerEntity.setChecked(!answerEntity.isChecked());
						int iconResId = answerEntity.isChecked() ? R.drawable.selected: R.drawable.select;
						for (int j = 0; j < size; j++) {
							tempIconArray[j].setImageResource(R.drawable.select);
							if (j != index) {
								answerSet.get(j).setChecked(false);
							}
						}
						icon.setImageResource(iconResId);
					}
					
				});
			}
		}
	}

	public Boolean getIsDisplayAnswer() {
		return isDisplayAnswer;
	}

	/**
	 * Setting the flag does not refresh anything; the new value applies only to pages built
	 * afterwards, such as after setList.
	 */
	public void setIsDisplayAnswer(Boolean isDisplayAnswer) {
		this.isDisplayAnswer = isDisplayAnswer;
	}
	
}
