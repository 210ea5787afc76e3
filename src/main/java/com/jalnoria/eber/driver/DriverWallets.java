/*
 * Shows the provider's wallet balance and minimum amount, and runs a top-up through a web page
 * shown inside the screen. On create it posts the provider id and session token to fetch the
 * wallet details, and onResponse routes each reply by its request code: 62 fills the two amount
 * labels and 61 loads the returned payment URL in the WebView. The add button reveals an amount
 * form, and submit posts the amount together with a language code. Each time a page in the WebView
 * finishes loading, injected script hands the text of its first pre element to
 * WalletHtmlInterface, which reloads the balance when that text is JSON with a true success flag.
 * Pressing back first collapses the form before it leaves the screen.
 */
package com.jalnoria.eber.driver;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;

import com.jalnoria.eber.driver.parser.JsonRequestTask;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.PreferenceHelper;
import com.yella.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverWallets extends BaseActivity {
    private final static String TAG = "DriverWalletsActivity";
    /**
     * Session store that supplies the provider id, session token, language and currency to every
     * request and label; it is assigned in onCreate before the first request is sent.
     */
    private PreferenceHelper manageSession;
    /**
     * setAddFormVisible shows llAddWalletAmount and llSubmitWalletAmount one at a time, and
     * setWebViewVisible does the same for llWalletHeader and webView.
     */
    private LinearLayout llSubmitWalletAmount, llAddWalletAmount, llWalletHeader;
    private TextView add, submit, tvMinWalletAmount, tvWalletAmount;
    private MyFontEdittextView etWalletAmount;
    private WebView webView;

    @Override
    protected boolean validateInput() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_wallets);
        initToolbar();
        showToolbarTitle(getResources().getString(R.string.text_wallet_detail));
        // Both amount labels are bound before loadWalletDetail runs, so the detail handler has
        // views to fill.
        tvMinWalletAmount = (TextView) findViewById(R.id.tvMinWalletAmount);
        tvWalletAmount = (TextView) findViewById(R.id.tvWalletAmount);
        manageSession = PreferenceHelper.getInstance(this);
        // Sends the wallet detail request with code 62; the reply reaches
        // handleWalletDetailResponse through onResponse.
        loadWalletDetail();
        llSubmitWalletAmount = (LinearLayout) findViewById(R.id.llSubmitWalletAmount);
        llAddWalletAmount = (LinearLayout) findViewById(R.id.llAddWalletAmount);
        add = (MyFontTextView) findViewById(R.id.tvAddWalletAmount);
        submit = (MyFontTextView) findViewById(R.id.tvSubmitWalletAmount);
        submit.setOnClickListener(this);
        add.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView);
        llWalletHeader = (LinearLayout) findViewById(R.id.llWalletHeader);
        etWalletAmount = (MyFontEdittextView) findViewById(R.id.etWalletAmount);
        // setupWebView reads webView, so it has to run after webView is bound above.
        setupWebView();
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {

    }

    @Override
    public void onLocationProviderChanged(boolean isEnabled) {

    }

    @Override
    public void onAdminApproved() {

    }

    @Override
    public void onAdminDeclined() {

    }

    /**
     * <p>call webService for fetching the wallet amount and the minimum wallet amount</p>
     */
    private void loadWalletDetail() {
        JSONObject walletDetail = new JSONObject();
        try {
            walletDetail.accumulate("provider_id", manageSession.getProviderId());
            walletDetail.accumulate("token", manageSession.getSessionToken());
            // Request code 62 tags the reply, and passing this as the listener brings it back to
            // onResponse.
            new JsonRequestTask(this,
                    "https://www.rideservice.example/get_wallet_detail_provider",
                    walletDetail, 62, this,
                    "POST");
            // Blocking progress dialog; handleWalletDetailResponse hides it again.
            AppUtils.showProgressDialog(this, "", false, null);
        } catch (JSONException e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * <p>Add Wallet Amount</p>
     *
     * @param amount is value for add amount in wallet
     */
    private void addWalletAmount(double amount) {
        // Stays empty unless the stored language matches a case below; the second switch then
        // sends "en" for that empty value.
        String selectedLanguage = "";
        JSONObject addAmountInfo = new JSONObject();
        try {
            addAmountInfo.accumulate("wallet", amount);
            addAmountInfo.accumulate("provider_id", manageSession.getProviderId());
            addAmountInfo.accumulate("token", manageSession.getSessionToken());
            String language = manageSession.getLanguage();
            // Maps the stored locale to the server's code: "ar" stays "ar" and "en_US" becomes
            // "en", while any other value, e.g. "fr", leaves selectedLanguage empty.
            switch (language) {
                case "ar":
                    selectedLanguage = "ar";
                    break;
                case "en_US":
                    selectedLanguage = "en";
                    break;
            }
            // An empty or unmatched selectedLanguage falls to the default branch, so the request
            // always carries a lang key, and that key is "en" unless the language is Arabic.
            switch (selectedLanguage) {
                case "ar":
                    addAmountInfo.accumulate("lang", "ar");
                    break;
                case "en":
                    addAmountInfo.accumulate("lang", "en");
                    break;
                default:
                    addAmountInfo.accumulate("lang", "en");
                    break;
            }
            // Request code 61 routes the reply to handleAddWalletResponse.
            new JsonRequestTask(this,
                    "https://www.rideservice.example/add_wallet_amount_provider",
                    addAmountInfo, 61, this, "POST");
            AppUtils.showProgressDialog(this, "", false, null);
        } catch (JSONException e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onResponse(String response, int methodCode) {
        // Empty responses are dropped without being dispatched, and any code other than 61 or 62
        // is ignored.
        if (!TextUtils.isEmpty(response)) {
            switch (methodCode) {
                // add wallet amount request
                case 61:
                    AppLogger.log("ADD_WALLET_AMOUNT", response);
                    handleAddWalletResponse(response);
                    break;
                // wallet detail request
                case 62:
                    AppLogger.log("WALLET_DETAIL", response);
                    handleWalletDetailResponse(response);
                    break;
            }
        }
    }

    /**
     * <p> when get confirmation from server for Add Wallet Amount then its handled here</p>
     *
     * @param response - data received from server
     */
    private void handleAddWalletResponse(String response) {
        AppUtils.hideProgressDialog();
        // The web view is shown before the reply is parsed, so it stays visible even when the
        // reply has no URL key or is not valid JSON.
        setWebViewVisible(true);
        try {
            JSONObject responseJsonObject = new JSONObject(response);
            if (responseJsonObject.has("URL")) {
                // Loading this URL triggers onPageStarted and onPageFinished in the client set in
                // setupWebView, which run the loading dialog and the result callback.
                webView.loadUrl(responseJsonObject.getString("URL"));
            }
        } catch (JSONException e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * <p>Shows the web view and hides the wallet header, or the other way round.</p>
     *
     * @param showWebView if true then WebView will show otherwise the wallet header.
     */
    private void setWebViewVisible(boolean showWebView) {
        if (showWebView) {
            llWalletHeader.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        } else {
            llWalletHeader.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    private void handleWalletDetailResponse(String response) {
        AppUtils.hideProgressDialog();
        try {
            JSONObject responseJsonObject = new JSONObject(response);
            // A missing success key makes getBoolean throw, which lands in the catch; in that
            // case, and when the flag is false, both labels keep their old text.
            if (responseJsonObject.getBoolean("success")) {
                String wallet = responseJsonObject.getString("wallet");
                String minimumAmount = responseJsonObject.getString("minimum_amount");
                // The currency code is saved first and then read back as the prefix of both
                // labels; e.g. code "USD" and wallet "12.5" are shown as "USD12.5".
                manageSession.putCurrency(responseJsonObject.getString("wallet_currency_code"));
                tvWalletAmount.setText(manageSession.getCurrency() + wallet);
                tvMinWalletAmount.setText(manageSession.getCurrency() + minimumAmount);
            }
        } catch (JSONException e) {
            AppLogger.logException(TAG, e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAddWalletAmount:
                setAddFormVisible(true);
                break;
            case R.id.tvSubmitWalletAmount:
                try {
                    // Rejects an empty field and the exact text "0". Any other text goes to
                    // Double.valueOf, so "25.5" posts 25.5, while "abc" throws
                    // NumberFormatException and shows the same toast through the catch below.
                    if (TextUtils.isEmpty(etWalletAmount.getText().toString())
                            || TextUtils.equals(etWalletAmount.getText().toString(), "0")) {
                        AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid), this);
                    } else {
                        addWalletAmount(Double.valueOf(etWalletAmount.getText().toString()));
                    }
                } catch (NumberFormatException e) {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid), this);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the amount form is visible, back hides the form and the web view instead of
        // closing the screen; otherwise the activity closes as usual.
        if (llSubmitWalletAmount.getVisibility() == View.VISIBLE) {
            setWebViewVisible(false);
            setAddFormVisible(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the form in which the user enters the amount to add, or hides it again.
     *
     * @param addFormVisible if true then form will visible otherwise hide
     */
    private void setAddFormVisible(boolean addFormVisible) {
        if (addFormVisible) {
            // Showing the form hides the add row and clears any earlier amount, so each top-up
            // starts with an empty field.
            llAddWalletAmount.setVisibility(View.GONE);
            llSubmitWalletAmount.setVisibility(View.VISIBLE);
            etWalletAmount.getText().clear();
            etWalletAmount.requestFocus();
        } else {
            llSubmitWalletAmount.setVisibility(View.GONE);
            llAddWalletAmount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * <p>Configures the webView and registers WalletHtmlInterface to receive the
     * result of the payment from the loaded page.</p>
     */
    private void setupWebView() {
        // JavaScript must stay enabled, because onPageFinished injects a script that calls back
        // into WalletHtmlInterface.
        //noinspection SetJavaScriptEnabled
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        // Scale 100 means 100 percent; together with overview mode and the wide viewport below, it
        // fits wide pages to the screen.
        webView.setInitialScale(100);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        //noinspection all
        webView.addJavascriptInterface(new WalletHtmlInterface(this), "HtmlViewer");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load and passes the inner HTML of the first pre element to
                // showHTML, where text that is not JSON is dropped by the JSONException catch. A
                // page with no pre element makes the script fail before it calls back.
                webView.loadUrl("javascript:HtmlViewer.showHTML(document.getElementsByTagName('pre')[0].innerHTML);");
                AppUtils.hideProgressDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page load shows a loading dialog, which onPageFinished hides.
                AppUtils.showProgressDialog(DriverWallets.this, getResources().getString(R.string.msg_loading), false, null);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                AppUtils.showToast("" + error, DriverWallets.this);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AppLogger.log(TAG, error + "");
                String message = getResources().getString(R.string.text_ssl_certification_error);
                // Picks a specific message for the four listed primary errors; any other error
                // keeps the generic certification message.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_EXPIRED:
                        message = getResources().getString(
                                R.string.text_ssl_expired_error);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = getResources().getString(R.string.text_ssl_hostname_mismatch_error);
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = getResources().getString(R.string.text_ssl_not_valid_error);
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = getResources().getString(R.string.text_ssl_not_trusted_error);
                        break;
                }
                // Cancelling stops the load instead of going past the certificate error; the
                // header then replaces the web view on the UI thread.
                handler.cancel();
                AppUtils.showToast(message, DriverWallets.this);
                DriverWallets.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setWebViewVisible(false);
                    }
                });
            }
        });
    }

    /**
     * <p>This class is used for receive result data from WebView.</p>
     */
    class WalletHtmlInterface {
        private Context mContext;

        WalletHtmlInterface(Context c) {
            mContext = c;
        }

        /**
         * Page script calls this on a WebView thread rather than the UI thread, so every view
         * change below is posted through runOnUiThread.
         */
        @JavascriptInterface
        public void showHTML(String html) {
            try {
                JSONObject jsonObject = new JSONObject(html);
                // On success it hides the web view and the form and reloads the balance with a new
                // code 62 request; a false flag shows the failure toast instead. A missing success
                // key throws and is only printed.
                if (jsonObject.getBoolean("success")) {
                    DriverWallets.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setWebViewVisible(false);
                            setAddFormVisible(false);
                            loadWalletDetail();
                            llSubmitWalletAmount.setVisibility(View.GONE);
                        }
                    });
                } else {
                    DriverWallets.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setAddFormVisible(false);
                            AppUtils.showToast(getString(R.string.text_wallet_failed), DriverWallets.this);
                            setWebViewVisible(false);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Logs the raw text whether or not it parsed.
            AppLogger.log(TAG, html);
        }
    }
}
