/*
 * A Gallery whose fling moves exactly one item instead of scrolling by speed.
 */
package com.android.norletra.phone.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 头条图片: a Gallery that moves one picture per fling.
 */
@SuppressWarnings("deprecation")
public class DetailGallery extends Gallery {

    public DetailGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A positive velocityX, a rightward swipe, becomes D-pad left to the previous item; any
        // other value, 0 included, moves right.
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
