/*
 * An AppCompatEditText with the three standard view constructors, each handing its arguments
 * unchanged to the superclass so that layouts can inflate it. It adds no behavior.
 */
package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Edit text used by the layouts; keeps the system font.
 */
public class MyFontEdittextView extends AppCompatEditText {

    public MyFontEdittextView(Context context) {
        super(context);
    }

    public MyFontEdittextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFontEdittextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
