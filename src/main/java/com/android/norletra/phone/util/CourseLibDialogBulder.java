/*
 * Builds a one-button dialog from a fixed layout. The setters fill the title, add a content view
 * and wire the button, each returning the builder for chaining, and create hands back the single
 * Dialog made in the constructor.
 */
package com.android.norletra.phone.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.norletra.phone.hk.R;

/**
 * 课程库的对话框：标题、内容和一个按钮。A tap on the button reports position 0 and closes the
 * dialog; a tap outside only closes it.
 */
public class CourseLibDialogBulder {
    private final Context context;
    private final Dialog dialog;

    public interface OnDialogButtonClickListener {
        void onDialogButtonClick(Context bulderContext, CourseLibDialogBulder dialogBulder, Dialog dialog,
                                 int buttonTag, int position);
    }

    public CourseLibDialogBulder(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.course_lib_dilog);
        dialog.setCanceledOnTouchOutside(true);
    }

    public CourseLibDialogBulder setTitle(String title) {
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        return this;
    }

    /**
     * Views are added, not replaced, so calling setView twice leaves both in the content frame,
     * drawn one over the other.
     */
    public CourseLibDialogBulder setView(View view) {
        ((FrameLayout) dialog.findViewById(R.id.content)).addView(view);
        return this;
    }

    public CourseLibDialogBulder setButton(String text, final OnDialogButtonClickListener listener) {
        Button button = (Button) dialog.findViewById(R.id.button);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so it is already closed when
                // the callback fires.
                dialog.dismiss();
                if (listener != null) {
                    // buttonTag is always 0 as well.
                    listener.onDialogButtonClick(context, CourseLibDialogBulder.this, dialog, 0, 0);
                }
            }
        });
        return this;
    }

    /**
     * Every call returns the same Dialog, so setters used after create still change it.
     */
    public Dialog create() {
        return dialog;
    }
}
