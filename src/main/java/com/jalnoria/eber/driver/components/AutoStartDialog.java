/*
 * Builds a titleless dialog from dialog_auto_start with a caller-given message and two button
 * labels, and routes each button press to its abstract callback. Neither click handler dismisses
 * the dialog, so the subclass has to do that itself.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.yella.driver.R;

/**
 * A message with a negative (btnDisable) and a positive (btnEnable) button.
 */
public abstract class AutoStartDialog extends Dialog {

    public AutoStartDialog(Context context, String message, String negativeText,
                           String positiveText) {
        super(context);
        // The no-title feature must be requested before setContentView, because requesting it
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_auto_start);
        ((TextView) findViewById(R.id.tvDialogMessage)).setText(message);
        TextView btnDisable = (TextView) findViewById(R.id.btnDisable);
        TextView btnEnable = (TextView) findViewById(R.id.btnEnable);
        btnDisable.setText(negativeText);
        btnEnable.setText(positiveText);
        btnDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNegativeClick();
            }
        });
        btnEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPositiveClick();
            }
        });
    }

    public abstract void onPositiveClick();

    public abstract void onNegativeClick();
}
