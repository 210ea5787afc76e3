/*
 * A plain View that has only the constructor layout inflation calls, so it draws nothing of its
 * own.
 */
package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress placeholder in the profile layout.
 */
public class CustomCircularProgressView extends View {

    public CustomCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
