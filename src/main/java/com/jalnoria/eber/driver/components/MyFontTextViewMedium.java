/*
 * An AppCompatTextView with the three standard view constructors, each forwarding its arguments
 * unchanged to the superclass. Nothing here makes it medium weight, so any weight must come from
 * layout attributes.
 */
package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Medium text view used by the layouts; keeps the system font.
 */
public class MyFontTextViewMedium extends AppCompatTextView {

    public MyFontTextViewMedium(Context context) {
        super(context);
    }

    public MyFontTextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFontTextViewMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
