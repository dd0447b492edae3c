/*
 * Builds a two-button dialog from a fixed layout. The setters fill the title, add a content view
 * and wire both buttons to one shared listener, and create returns the single Dialog made in the
 * constructor.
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
 * 自定义对话框：标题、内容和两个按钮。A tap on a button reports its index (0 for the first) and
 * closes the dialog.
 */
public class DialogBulder {
    private final Context context;
    private final Dialog dialog;

    public interface OnDialogButtonClickListener {
        void onDialogButtonClick(Context context, DialogBulder builder, Dialog dialog, int dialogId, int which);
    }

    public DialogBulder(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.CustomDialog);
        // Unlike the course dialog, outside taps are left to the Dialog defaults here.
        dialog.setContentView(R.layout.dilog);
    }

    public DialogBulder setTitle(String title) {
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        return this;
    }

    /**
     * Each call adds another view to the content frame.
     */
    public DialogBulder setView(View view) {
        ((FrameLayout) dialog.findViewById(R.id.content)).addView(view);
        return this;
    }

    public DialogBulder setButtons(String first, String second, OnDialogButtonClickListener listener) {
        // The left button is the first and the right one the second.
        setButton(R.id.leftBtn, first, 0, listener);
        setButton(R.id.rightBtn, second, 1, listener);
        return this;
    }

    private void setButton(int id, String text, final int which, final OnDialogButtonClickListener listener) {
        Button button = (Button) dialog.findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs; dialogId is always passed as 0.
                dialog.dismiss();
                if (listener != null) {
                    listener.onDialogButtonClick(context, DialogBulder.this, dialog, 0, which);
                }
            }
        });
    }

    /**
     * Returns the same Dialog on every call.
     */
    public Dialog create() {
        return dialog;
    }
}
