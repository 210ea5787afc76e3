/*
 * An AppCompatButton with the three standard view constructors, each passing straight to the
 * superclass so that XML inflation and code both work. It adds no behavior.
 */
package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button used by the layouts; keeps the system font.
 */
public class MyFontButton extends AppCompatButton {

    public MyFontButton(Context context) {
        super(context);
    }

    public MyFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
