/*
 * Adds a clear icon to the right of an EditText, shown while the field holds text and emptying it
 * when tapped. setEventListener, run from every constructor, wires a TextWatcher that toggles the
 * icon and a touch listener that detects a release over the icon's area.
 */
package com.android.norletra.phone.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.android.norletra.phone.hk.R;

/**
 * 带清除按钮的 EditText：有内容时在右侧显示清除图标，点击图标清空内容
 */
public class EventEditText extends EditText {
	private Drawable searchClearIcon;

	public EventEditText(Context context){
		super(context);
		setEventListener();
	}
	
	public EventEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEventListener();
	}

	public EventEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setEventListener();
	}

	/**
	 * 设置事件监听
	 */
	private void setEventListener() {

		// The icon is attached only by the TextWatcher, so text set before the listener exists
		// shows no icon until the text changes again.
		searchClearIcon = getResources().getDrawable(R.drawable.edittext_clear_btn);

		final int paddingLeft = (int) getResources().getDimension(R.dimen.edit_icon_padding_left);
		final int paddingRight = (int) getResources().getDimension(R.dimen.edit_icon_padding_right);
		final int paddingTextAndIcon = (int) getResources().getDimension(R.dimen.edit_padding_text_and_icon);
		
		setCompoundDrawablePadding(paddingTextAndIcon);
		
		addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each text change resets padding, with top and bottom forced to zero, overriding
				// any padding from the layout.
				setPadding(paddingLeft, 0, paddingRight, 0);
				if (!TextUtils.isEmpty(s)) {
					setCompoundDrawablesWithIntrinsicBounds(null, null, searchClearIcon, null);
				} else {
					setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			}
		});

		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean isConsumed = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:

					int curX = (int) event.getX();
					// Treats a release in the rightmost 38 px as a tap on the icon; e.g. on a 600
					// px wide view x must exceed 562.
					if (curX > (v.getWidth() - 38) && !TextUtils.isEmpty(getText())) {
						// Emptying the text also fires afterTextChanged, which removes the icon.
						setText("");
						// 临时将输入类型设为 TYPE_NULL，避免此次触摸弹出软键盘
						final int cacheInputType = getInputType();
						setInputType(InputType.TYPE_NULL);
						// The release is passed on by hand because returning true below stops the
						// EditText from receiving it.
						onTouchEvent(event);
						setInputType(cacheInputType);
						isConsumed = true;
					}
					break;
				default:
					break;
				}
				// Returning false for other events and for releases elsewhere lets the EditText
				// handle them normally.
				return isConsumed;

			}
		});

	}

}
