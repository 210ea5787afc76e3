/*
 * Shows the terms page in a WebView under a titled toolbar, with a progress dialog covering each
 * page load. Connectivity and location callbacks only show or hide their dialogs and do not reload
 * the page.
 */
package com.jalnoria.eber.driver;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnoria.eber.driver.parser.JsonRequestTask;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.yella.driver.R;

public class TermsActivity extends BaseActivity {

    private WebView termsWebView;

    private void loadTermsPage() {
        termsWebView.getSettings().setLoadsImagesAutomatically(true);
        termsWebView.getSettings().setJavaScriptEnabled(true);
        // Built-in zoom stays on for pinch gestures while the on-screen zoom buttons are hidden.
        termsWebView.getSettings().setBuiltInZoomControls(true);
        termsWebView.getSettings().setDisplayZoomControls(false);
        termsWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Each page start shows the progress dialog and each finish hides it, so links followed
        // inside the view also show progress.
        termsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                AppUtils.showProgressDialog(TermsActivity.this, "", false, null);
            }
        });
        // The fixed address passes through JsonRequestTask.toServerUrl before loading.
        termsWebView.loadUrl(
                JsonRequestTask.toServerUrl(this, "https://www.ride-app.example/terms"));
    }

    @Override
    public void onConnectivityChanged(boolean isOnline) {
        if (isOnline) {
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
    protected boolean validateInput() {
        return false;
    }

    @Override
    public void onNavigationClicked() {
        // The toolbar's navigation button acts as back.
        onBackPressed();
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
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        initToolbar();
        showToolbarTitle(getResources().getString(R.string.title_terms_condition));
        // The view must be bound before loadTermsPage, which configures and loads it.
        termsWebView = (WebView) findViewById(R.id.webViewTerms);
        loadTermsPage();
    }
}
