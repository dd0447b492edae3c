/*
 * Plain data holder pairing a title with an android_pic string.
 */
package com.android.norletra.phone.entity;

public class FocusModule {
    public String android_pic;
    public String title;


}
