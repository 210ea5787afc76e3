package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.yella.driver.R;

/**
 * Asks for the verification codes: the e-mail code field shows when isEmailOtp is true, the SMS
 * code field when isSmsOtp is true. Both fields go to onPositiveButtonClick.
 */
public abstract class OtpDialog extends Dialog {

    private EditText etSmsOtp;

    public OtpDialog(Context context, boolean isEmailOtp, boolean isSmsOtp) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_otp);
        final EditText etEmailOtp = (EditText) findViewById(R.id.etEmailOtp);
        etSmsOtp = (EditText) findViewById(R.id.etSmsOtp);
        etEmailOtp.setVisibility(isEmailOtp ? View.VISIBLE : View.GONE);
        etSmsOtp.setVisibility(isSmsOtp ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPositiveButtonClick(etEmailOtp, etSmsOtp);
            }
        });
        findViewById(R.id.btnNegative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNegativeButtonClick();
            }
        });
    }

    /**
     * Fills the SMS code field, as read from the received message.
     */
    public void setOtp(String otp) {
        etSmsOtp.setText(otp);
    }

    public abstract void onPositiveButtonClick(EditText emailOtpView, EditText smsOtpView);

    public abstract void onNegativeButtonClick();
}
