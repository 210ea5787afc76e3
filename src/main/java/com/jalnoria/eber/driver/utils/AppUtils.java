/*
 * Static helpers for the screens: one shared progress dialog, toasts whose text comes from server
 * codes, network and foreground checks, email validation, and formatting of amounts, day numbers,
 * distance units and bitmaps. The only state is the dialog field, which each show replaces and
 * each hide clears.
 */
package com.jalnoria.eber.driver.utils;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.widget.Toast;

import com.yella.driver.R;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /**
     * Holds the dialog currently shown by any screen, or null when none is.
     */
    private static ProgressDialog progressDialog;

    public static void showProgressDialog(Context context, String message, boolean isCancelable,
                                          DialogInterface.OnCancelListener cancelListener) {
        // Hiding first keeps an earlier dialog from being left open with no reference left to
        // dismiss it.
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancelable);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the screen that showed it is already gone
                AppLogger.logException("AppUtils", e);
            }
        }
        // Cleared even when nothing was showing, so the old dialog and its Context are no longer
        // referenced once hidden.
        progressDialog = null;
    }

    public static void showCustomProgressDialog(Context context, String message,
                                                boolean isCancelable,
                                                DialogInterface.OnCancelListener cancelListener) {
        showProgressDialog(context, message, isCancelable, cancelListener);
    }

    public static void hideCustomProgressDialog() {
        hideProgressDialog();
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessageToast(String messageCode, Context context) {
        showToast(getCodeText("message_code_", messageCode, context), context);
    }

    public static void showErrorToast(String errorCode, Context context) {
        showToast(getCodeText("error_code_", errorCode, context), context);
    }

    /**
     * The server answers codes; each has a string named prefix + code. An unknown code shows the
     * code itself.
     */
    private static String getCodeText(String prefix, String code, Context context) {
        // getIdentifier returns 0 for a missing name. For example, code 42 with prefix error_code_
        // looks up error_code_42 and, if that string is absent, shows 42.
        int id = context.getResources().getIdentifier(prefix + code, "string",
                context.getPackageName());
        return id == 0 ? code : context.getString(id);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isValidEmail(String email) {
        // A null or empty address fails before the pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean shouldUseFileProvider() {
        // Build.VERSION_CODES.N is API level 24.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static String formatAmount(double amount) {
        // Locale.US keeps a dot as the decimal mark whatever the device language; 3.456 becomes
        // 3.46.
        return String.format(Locale.US, "%.2f", amount);
    }

    public static String formatDayOfMonth(int day) {
        // 11, 12 and 13 take th even though they end in 1, 2 and 3. For example, 12 gives 12th, 22
        // gives 22nd and 31 gives 31st.
        if (day >= 11 && day <= 13) {
            return day + "th";
        }
        switch (day % 10) {
            case 1:
                return day + "st";
            case 2:
                return day + "nd";
            case 3:
                return day + "rd";
            default:
                return day + "th";
        }
    }

    /**
     * Unit 1 is kilometres, any other is miles.
     */
    public static String getDistanceUnit(Context context, int unit) {
        return context.getString(unit == 1 ? R.string.unit_km : R.string.unit_mile);
    }

    public static Bitmap loadBitmap(Context context, int drawableId) {
        // Returns null if the resource can't be decoded as an image.
        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 80 drops any transparency.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        // Base64.DEFAULT breaks the text into lines, so the result contains newline characters.
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only this package's own process counts, and only at foreground importance.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && TextUtils.equals(process.processName, context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
