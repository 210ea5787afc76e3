/*
 * Base screen for the driver app. Subclasses get the toolbar, language switching, navigation
 * helpers and default reactions to network, GPS, admin-approval and logout events. onCreate must
 * run first, because it sets preferenceHelper and parseContent, which most methods read.
 * initToolbar must run after the layout is set, because it finds the toolbar views that the
 * toolbar methods change. onResume registers the current screen in static slots on the two
 * receivers, and their callbacks then drive the GPS, internet and admin dialogs through the show
 * and dismiss helpers.
 */
package com.jalnoria.eber.driver;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.jalnoria.eber.driver.components.AutoStartDialog;
import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.TwoButtonDialog;
import com.jalnoria.eber.driver.interfaces.ResponseListener;
import com.jalnoria.eber.driver.parser.JsonRequestTask;
import com.jalnoria.eber.driver.parser.ResponseParser;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.PreferenceHelper;
import com.yella.driver.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must provide validateInput and onNavigationClicked; initToolbar sends toolbar
 * navigation clicks to onNavigationClicked.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements View.OnClickListener,
        AdminApprovedReceiver.AdminApprovedListener, ConnectivityReceiver.ConnectivityListener, ResponseListener {
    public MyAppTitleFontTextView timeRemainView;
    private MyFontButton toolbarButton;
    private TwoButtonDialog adminAlertDialog, exitDialog;
    private ImageView iconView;
    private AutoStartDialog internetDialog, gpsDialog;
    protected android.support.v7.app.ActionBar actionBar;

    public MyFontTextView titleView, destinationView,
            destinationTitleView;
    public LinearLayout addressLayout;
    protected Toolbar toolbar;

    public PreferenceHelper preferenceHelper;
    public ResponseParser parseContent;

    /**
     * Changes both the JVM default locale and the base context's resources, so resources read
     * later use the new language. Screens already shown are not redrawn; changeLanguage restarts
     * the screen for that.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * A JSONException while building the body is only logged, and the request is still sent with
     * whatever fields were added.
     */
    public void logout(ResponseListener listener) {
        JSONObject logoutJson = new JSONObject();
        try {
            logoutJson.accumulate("provider_id", preferenceHelper.getProviderId());
            logoutJson.accumulate("token", preferenceHelper.getSessionToken());
        } catch (JSONException e) {
            AppLogger.log("MainDrawerActivity", e);
        }
        // Request code 9 must match the case in the listener, otherwise the reply is ignored;
        // handleLogoutResponse below handles it. The progress dialog is only closed there.
        new JsonRequestTask(this, "https://www.driver-backend.example/providerlogout", logoutJson, 9,
                listener, "POST");
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_log_out),
                false, null);
    }

    /**
     * The translucent-status flag must be cleared and the draws-system-bar-backgrounds flag set,
     * or setStatusBarColor has no visible effect. On releases before Lollipop the method does
     * nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Runs when the admin approves: the trip state becomes 1, the drawer opens and any pending
     * admin alert is closed.
     */
    public void returnToMainDrawer() {
        preferenceHelper.setTripState(1);
        openMainDrawer();
        dismissAdminAlert();
    }

    /**
     * Runs when the admin declines: session and trip state drop to 0 and the alert is shown with
     * the stored reason, which decides its buttons in showAdminAlertDialog.
     */
    public void resetSessionState() {
        preferenceHelper.setSessionState(0);
        preferenceHelper.setTripState(0);
        showAdminAlertDialog(preferenceHelper.getAdminAlertReason());
    }

    protected abstract boolean validateInput();

    public abstract void onNavigationClicked();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is coloured before anything else so it already has the app colour when
        // the first frame is drawn.
        int color = android.support.v4.content.res.ResourcesCompat.getColor(getResources(), R.color.color_app_status_bar_green, null);
        setStatusBarColor(color);
        // preferenceHelper is only assigned here. Methods that read it must not run before onCreate.
        preferenceHelper = PreferenceHelper.getInstance(this);
        parseContent = ResponseParser.getInstance();
        parseContent.init(this);
        // The font cap is applied once at creation, to the current resources' configuration
        // object.
        limitFontScale(getResources().getConfiguration());
    }

    /**
     * Returns null if the package manager cannot find this app's own package; callers must allow
     * for that.
     */
    protected String getVersionName() {
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.log(BaseActivity.class.getName(), e);
        }
        return versionName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the screen in front gets the network, GPS and approval events
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    /**
     * Builds an intent for this app's system details page, using a "package:" URI with the app's
     * own package name.
     */
    protected Intent createAppSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        return intent;
    }

    /**
     * The activity passed in, not necessarily this one, is closed with finishAffinity on "yes".
     * That also finishes the activities below it in the task that share its affinity.
     */
    protected void showExitDialog(Activity activity) {
        exitDialog = new TwoButtonDialog(this,
                getString(R.string.text_exit_caps), getString(R.string.msg_are_you_sure),
                getString(R.string.text_yes), getString(R.string.text_no)) {
            @Override
            public void onPositiveClick() {
                // exitDialog is the field that was just assigned, so the anonymous dialog
                // dismisses itself through it.
                exitDialog.dismiss();
                activity.finishAffinity();
            }

            @Override
            public void onNegativeClick() {
                exitDialog.dismiss();
            }
        };
        exitDialog.show();
    }

    // Caps the system font scale at 1.0 so layouts are not enlarged.
    public void limitFontScale(Configuration configuration) {
        // Only scales above 1.0 are changed. For example, fontScale 1.3 with density 2.0 becomes
        // fontScale 1.0 and scaledDensity 2.0, so sp units then equal dp units. The caller's
        // Configuration object is changed in place.
        if (configuration.fontScale > 1.0F) {
            configuration.fontScale = 1.0F;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }

    /**
     * Must be called after setContentView with a layout that contains myToolbar, or
     * toolbar.findViewById fails. setToolbarIcon, showToolbarTitle and showToolbarButton use the
     * views found here, so they need this call first.
     */
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.myToolbar);
        titleView = (MyFontTextView) toolbar.findViewById(R.id.tvTitle);
        addressLayout = (LinearLayout) toolbar.findViewById(R.id.llAddressToolbar);
        destinationTitleView
                = (MyFontTextView) toolbar.findViewById(R.id.tvDestinationTitle);
        destinationView
                = (MyFontTextView) toolbar.findViewById(R.id.tvToolbarDestination);
        iconView = (ImageView) toolbar.findViewById(R.id.ivToolbarIcon);
        timeRemainView = (MyAppTitleFontTextView) toolbar.findViewById(R.id.tvTimeRemain);
        toolbarButton = (MyFontButton) toolbar.findViewById(R.id.btnToolBar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden because titleView in the custom layout shows the title.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNavigationClicked();
            }
        });
    }

    /**
     * Shows the icon and gives it a click handler. showToolbarTitle and showToolbarButton hide it
     * again.
     */
    public void setToolbarIcon(Drawable drawable, View.OnClickListener listener) {
        iconView.setImageDrawable(drawable);
        iconView.setOnClickListener(listener);
        iconView.setVisibility(View.VISIBLE);
    }

    /**
     * tag is both the fragment tag and the back stack entry name when canGoBack is true. The four
     * animations are enter, exit, pop-enter and pop-exit, so going back plays the mirror slide.
     * commit is asynchronous and must happen before the activity saves its state.
     */
    public void replaceFragment(Fragment fragment, boolean canGoBack, boolean isAnim, String tag) {
        FragmentTransaction transaction
                = getSupportFragmentManager().beginTransaction();
        if (isAnim) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }
        if (canGoBack) {
            transaction.addToBackStack(tag);
        }
        transaction.replace(R.id.contain_frame, fragment, tag);
        transaction.commit();
    }

    /**
     * Switches the toolbar to title-only mode by hiding the time, address, icon and button views.
     */
    public void showToolbarTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        timeRemainView.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        toolbarButton.setVisibility(View.GONE);
    }

    /**
     * Hides the icon and the remaining time but leaves titleView and addressLayout as they were.
     */
    public void showToolbarButton(String title, View.OnClickListener listener) {
        iconView.setVisibility(View.GONE);
        timeRemainView.setVisibility(View.GONE);
        toolbarButton.setVisibility(View.VISIBLE);
        toolbarButton.setOnClickListener(listener);
        toolbarButton.setText(title);
    }

    /**
     * Spinner position 0 means "en_US" and position 1 means "ar". A stored language that is
     * neither leaves the spinner selection and the RTL flag unchanged.
     */
    public void setupLanguageSpinner(Spinner spLanguage,
                                     final Class activityClass) {
        if (preferenceHelper.getLanguage().equals("en_US")) {
            preferenceHelper.setRtl(false);
            spLanguage.setSelection(0);
        } else if (preferenceHelper.getLanguage().equals("ar")) {
            preferenceHelper.setRtl(true);
            spLanguage.setSelection(1);
        }
        spLanguage
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view,
                                               int i, long l) {
                        switch (i) {
                            case 0:
                                // Each case compares with the stored language before switching.
                                // After a restart the spinner reports the preselected position,
                                // which matches the stored language, so the screen does not
                                // restart again in a loop.
                                if (!TextUtils.equals(preferenceHelper.getLanguage(),
                                        "en_US"))
                                    changeLanguage("en_US", activityClass);
                                break;
                            case 1:
                                if (!TextUtils.equals(preferenceHelper.getLanguage(),
                                        "ar"))
                                    changeLanguage("ar", activityClass);
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
    }

    /**
     * Any language other than "en_US" sets RTL to true. The new language is stored before
     * setLocale reads it back, so the locale and the preference agree.
     */
    public void changeLanguage(String lang, Class activityClass) {
        preferenceHelper.setLanguage(lang);
        setLocale(preferenceHelper.getLanguage());
        if (TextUtils.equals(lang, "en_US")) {
            preferenceHelper.setRtl(false);
        } else {
            preferenceHelper.setRtl(true);
        }
        // Restart the screen so the new locale is applied
        if (activityClass.getSimpleName().equals("SettingActivity")) {
            Intent intent = new Intent(this, MainDrawerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            Intent refresh = getIntent();
            finish();
            startActivity(refresh);
        }
    }

    /**
     * A new dialog is built only when none is showing, so repeated provider-off events do not
     * stack dialogs.
     */
    protected void showGpsDialog() {
        if (gpsDialog == null || !gpsDialog.isShowing()) {
            gpsDialog = new AutoStartDialog(this, getString(R.string.msg_gps_enable)
                    , getString(R.string.text_no), getString(R.string.text_yes)) {
                @Override
                public void onPositiveClick() {
                    // The dialog stays open while the user is in location settings. It closes when
                    // onLocationProviderChanged(true) calls dismissGpsDialog.
                    startActivityForResult(new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
                }

                @Override
                public void onNegativeClick() {
                    dismissGpsDialog();
                    // Declining GPS closes this screen and the screens below it with the same
                    // affinity.
                    finishAffinity();
                }
            };
            // Showing a dialog on a finishing activity can fail because its window is gone, so the
            // dialog is built but not shown then.
            if (!isFinishing()) {
                gpsDialog.show();
            }
        }
    }

    protected void showInternetDialog() {
        // Same pattern as showGpsDialog, but the positive button opens the general settings
        // screen, also with request code 2.
        if (internetDialog == null || !internetDialog.isShowing()) {
            internetDialog = new AutoStartDialog(this, getString(R.string.msg_internet_enable)
                    , getString(R.string.text_no), getString(R.string.text_yes)) {
                @Override
                public void onPositiveClick() {
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS),
                            2);
                }

                @Override
                public void onNegativeClick() {
                    dismissInternetDialog();
                    finishAffinity();
                }
            };
            if (!isFinishing()) {
                internetDialog.show();
            }
        }
    }

    /**
     * The field is set to null only if the dialog was showing. The next showGpsDialog then builds
     * a new one.
     */
    protected void dismissGpsDialog() {
        if (gpsDialog != null && gpsDialog.isShowing()) {
            gpsDialog.dismiss();
            gpsDialog = null;
        }
    }

    /**
     * Only the local preference changes here; the server is not told.
     */
    protected void updateOnlineStatus(boolean isOnline) {
        preferenceHelper.setDriverOnline(isOnline);
    }

    /**
     * Acts on the window of the activity passed in, which may not be this one.
     */
    public void setKeyboardHidden(Activity activity) {
        activity.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    protected void dismissInternetDialog() {
        if (internetDialog != null && internetDialog.isShowing()) {
            internetDialog.dismiss();
            internetDialog = null;
        }
    }

    /**
     * Both listener setters write a single static field, so the most recently resumed screen
     * replaces the earlier one as the receiver's target.
     */
    public void setAdminApprovedListener(AdminApprovedReceiver.AdminApprovedListener listener) {
        AdminApprovedReceiver.listener = listener;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityListener listener) {
        ConnectivityReceiver.listener = listener;
    }

    /**
     * NEW_TASK with CLEAR_TOP reuses a drawer already in the stack and removes the screens above
     * it. The current screen is not finished here.
     */
    protected void openMainDrawer() {
        Intent intent = new Intent(this, MainDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * finishAffinity runs after startActivity, so the documents screen becomes the only screen
     * left of this app's stack.
     */
    protected void openDocuments() {
        Intent intent = new Intent(this, DocumentActivity.class);
        // Not opened from the drawer: back there offers logout instead of coming here.
        intent.putExtra("is_click_inside_drawer", false);
        startActivity(intent);
        finishAffinity();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Used after logout. Every screen with this affinity is finished, so back cannot return to a
     * logged-in screen.
     */
    protected void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAffinity();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected void openRegister() {
        startActivity(new Intent(this, RegisterActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The slide runs left-to-right, the reverse of openRegister, so sign-in looks like going back.
     */
    protected void openSignIn() {
        startActivity(new Intent(this, SignInActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The flag tells the vehicle screen whether it was opened from the vehicle list; the admin
     * alert passes false.
     */
    public void openAddVehicleScreen(boolean isFromVehicleList){
        Intent intent=new Intent(this,AddVehicleDetailActivity.class);
        intent.putExtra("is_from_select_vehicle_activity",isFromVehicleList);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Sends an empty body with request code 32. The base onResponse handles only code 9, so a
     * caller that passes this must override onResponse to use the keys.
     */
    protected void fetchAppKeys(ResponseListener listener) {
        JSONObject getKeysJson = new JSONObject();
        new JsonRequestTask(this, "https://www.driver-backend.example/getappkeys",
                getKeysJson, 32, listener, "POST");
    }

    // action is either "add_vehicle" or the admin's e-mail address
    public void showAdminAlertDialog(final String action) {
        // Returns early so repeated decline events do not open a second alert over the first.
        if (adminAlertDialog != null && adminAlertDialog.isShowing()) {
            return;
        }
        String primaryButtonText=TextUtils.equals(action,"add_vehicle") ?
                getString(R.string.text_add_vehicle):getString(R.string.text_email);
        String title=TextUtils.equals(action,"add_vehicle") ?
                getString(R.string.message_add_vehicle):getString(R.string.msg_under_review);
        adminAlertDialog = new TwoButtonDialog(this,
                getString(R.string.text_admin_alert),
                title,
                primaryButtonText,
                getString(R.string.text_logout)
        ) {
            @Override
            public void onPositiveClick() {
                // The branch is chosen by comparing the button text with the string resource,
                // which matches exactly when action was "add_vehicle".
                if (TextUtils.equals(primaryButtonText,getString(R.string.text_add_vehicle))){
                    dismissAdminAlert();
                    openAddVehicleScreen(false);
                }else {
                    // In the e-mail case the alert stays open after the mail app starts, so the
                    // driver returns to the same choice.
                    sendMailToAdmin(action);
                }
            }

            @Override
            public void onNegativeClick() {
                dismissAdminAlert();
                // The logout result goes to handleLogoutResponse case 9 below.
                logout(BaseActivity.this::handleLogoutResponse);
            }
        };
        adminAlertDialog.show();
    }

    public void dismissAdminAlert() {
        if (adminAlertDialog != null && adminAlertDialog.isShowing()) {
            adminAlertDialog.dismiss();
            adminAlertDialog = null;
        }
    }

    /**
     * The intent is limited to the Gmail package. If Gmail cannot handle it, a toast is shown
     * instead of falling back to another mail app.
     */
    protected void sendMailToAdmin(String mailAddress) {
        Uri mailUri = Uri.parse("mailto:" + mailAddress +
                "?subject=Request to Admin&body=Hello sir");
        Intent mailIntent = new Intent(Intent.ACTION_VIEW, mailUri);
        mailIntent.setPackage("com.google.android.gm");
        if (mailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mailIntent);
        } else {
            AppUtils.showToast(getResources().getString(R.string.msg_google_mail_app_not_installed), this);
        }
    }

    // Default answers to network, GPS, approval and logout events; screens override them.
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // These defaults close their dialog when the service comes back and show it when it is
        // lost.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onLocationProviderChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onAdminApproved() {
        returnToMainDrawer();
    }

    @Override
    public void onAdminDeclined() {
        resetSessionState();
    }

    @Override
    public void onResponse(String response, int serviceCode) {
        // Every response reaching the base class goes to the logout handler, which ignores codes
        // other than 9.
        handleLogoutResponse(response, serviceCode);
    }

    public void handleLogoutResponse(String response, int serviceCode) {
        // A null or empty response is ignored for every service code.
        if (!TextUtils.isEmpty(response)) {
            switch (serviceCode) {
                // Request code 9 is the one logout() sends. The progress dialog logout() opened is
                // dismissed in the success and failure branches and when the reply can't be read.
                case 9:
                    AppLogger.log("LOG_OUT", response);
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // getBoolean throws JSONException when "success" is missing, which leads
                        // to the catch branch.
                        if (responseObj.getBoolean("success")) {
                            AppUtils.hideProgressDialog();
                            AppUtils.showMessageToast(responseObj.getString("message"), BaseActivity.this);
                            // The session token is cleared before openMainActivity finishes the
                            // screen stack, so the next start has no session.
                            preferenceHelper.putSessionToken(null);
                            openMainActivity();
                        } else {
                            AppUtils.hideProgressDialog();
                            AppUtils.showErrorToast(responseObj.getString("error_code"), BaseActivity.this);
                        }
                    } catch (JSONException e) {
                        AppUtils.hideProgressDialog();
                        AppLogger.log("MainDrawerActivity", e);
                    }

                    break;
            }
        }
    }
}
