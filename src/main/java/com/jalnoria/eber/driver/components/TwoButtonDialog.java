/*
 * Shows a titleless dialog from dialog_two_button with a caller-given title, message and two
 * button labels, and forwards each button to its abstract callback. The constructor fills every
 * view, so nothing needs calling before show(), and dismissing is left to the subclass because the
 * click handlers only call the callbacks.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yella.driver.R;

/**
 * A title, a message, and a positive and a negative button.
 */
public abstract class TwoButtonDialog extends Dialog {

    public TwoButtonDialog(Context context, String title, String message,
                           String positiveText, String negativeText) {
        super(context);
        // This must come before setContentView, or the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_two_button);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
        ((TextView) findViewById(R.id.tvDialogMessage)).setText(message);
        TextView btnPositive = (TextView) findViewById(R.id.btnPositive);
        TextView btnNegative = (TextView) findViewById(R.id.btnNegative);
        btnPositive.setText(positiveText);
        btnNegative.setText(negativeText);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPositiveClick();
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNegativeClick();
            }
        });
    }

    public abstract void onPositiveClick();

    public abstract void onNegativeClick();
}
