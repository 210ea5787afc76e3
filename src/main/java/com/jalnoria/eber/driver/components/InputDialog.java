/*
 * Builds a titleless dialog with a title, one text field and two labelled buttons, and hands each
 * outcome to an abstract callback. The positive button passes the EditText itself rather than its
 * text, so the subclass reads and checks the input. A cancel, such as the back key, calls
 * onNeutralClick, while the buttons call their callbacks without dismissing.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.yella.driver.R;

/**
 * A title, one input field and a positive and a negative button. The field takes an e-mail
 * address when isEmailInput is true, else a hidden password. Cancelling (back) is the neutral
 * action.
 */
public abstract class InputDialog extends Dialog {

    public InputDialog(Context context, String title, String positiveText, String negativeText,
                       String hint, boolean isEmailInput) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
        final EditText etDialogInput = (EditText) findViewById(R.id.etDialogInput);
        etDialogInput.setHint(hint);
        if (isEmailInput) {
            etDialogInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            // The password variation hides the typed characters and takes effect only together
            // with TYPE_CLASS_TEXT.
            etDialogInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        TextView btnPositive = (TextView) findViewById(R.id.btnPositive);
        TextView btnNegative = (TextView) findViewById(R.id.btnNegative);
        btnPositive.setText(positiveText);
        btnNegative.setText(negativeText);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is final so this listener can reach it, and its text is read at click
                // time, not at construction.
                onPositiveClick(etDialogInput);
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNegativeClick();
            }
        });
        // This runs only on cancel, not on dismiss, so a subclass that dismisses after a button
        // press does not also get onNeutralClick.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onNeutralClick();
            }
        });
    }

    public abstract void onPositiveClick(EditText editText);

    public abstract void onNegativeClick();

    public abstract void onNeutralClick();
}
