/*
 * Drives the driver wallet screen under Robolectric against a stub backend. Each test starts the
 * server, signs in, builds the activity and waits for the balance text before acting. The helpers
 * chain in order: openForm taps the add link, submit types an amount and taps submit, pay waits
 * for the WebView to load the page URL the reply names, and pageResult plays the page's finish
 * callback and its script call. Tests then read toasts, view visibility and the WebView's last
 * loaded URL to check the form, the payment page, the result handling, session loss and
 * certificate errors.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnoria.eber.driver.utils.PreferenceHelper;
import com.yella.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DriverWalletsTest {

    /**
     * Stub backend for this class; its url() is the prefix of the payment page, and
     * markNextPaymentPaid decides what the next page reports.
     */
    private StubServer server;
    private DriverWallets screen;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = TestBackend.start(app);
        // signed in as provider p1 (wallet 25.5, minimum 10)
        TestBackend.signIn(app);
        // The balance arrives asynchronously after the screen is set up, so setUp waits until the
        // amount text is non-empty; every test then starts from the signed-in values.
        screen = Robolectric.buildActivity(DriverWallets.class).setup().get();
        webView = screen.findViewById(R.id.webView);
        TestBackend.waitFor(() -> text(R.id.tvWalletAmount).length() > 0);
    }

    @Test
    public void showsBalanceAndMinimumWithCurrency() {
        // The 25.5 balance and the minimum of 10 come back prefixed with the currency sign, and
        // the minimum shows with no decimal part.
        assertEquals("$25.5", text(R.id.tvWalletAmount));
        assertEquals("$10", text(R.id.tvMinWalletAmount));
    }

    @Test
    public void sessionEndedElsewhereGoesToWelcome() {
        Application app = RuntimeEnvironment.getApplication();
        // the driver signs in on another phone: this one's token is no longer the server's
        TestBackend.post("providerslogin", "{\"phone\":\"7701234567\",\"country_phone_code\":"
                + "\"+964\",\"password\":\"secret1\",\"login_by\":\"manual\"}");
        // A fresh screen now asks for the wallet with the stale token, and the error reply must
        // send it back to the welcome screen.
        Robolectric.buildActivity(DriverWallets.class).setup();
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Besides the redirect, the screen must show the error 451 message, drop the stored token
        // and close its progress dialog.
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.error_code_451), ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceHelper.getInstance(app).getSessionToken());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addOpensFormAndBackClosesIt() {
        openForm();
        // While the form is open, the add row is hidden. The first back press closes the form
        // instead of the screen, and only the second one finishes the activity.
        assertEquals(View.GONE, visibility(R.id.llAddWalletAmount));
        screen.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.llSubmitWalletAmount));
        assertEquals(View.VISIBLE, visibility(R.id.llAddWalletAmount));
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusesEmptyZeroAndText() {
        // Each bad amount (empty, zero, non-numeric) is refused with the same toast and left as
        // typed in the field.
        for (String amount : new String[]{"", "0", "abc"}) {
            // Reset so that the previous round's toast can't satisfy this round's check.
            ShadowToast.reset();
            submit(amount);
            assertEquals(amount, text(R.id.etWalletAmount));
            assertEquals(screen.getString(R.string.msg_plz_enter_valid),
                    ShadowToast.getTextOfLatestToast());
        }
        // A condition that never holds makes the wait run its full 300 ms, which gives any request
        // a submit might have sent time to load a page; none may have been loaded.
        TestBackend.waitFor(() -> false, 300);
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void amountLoadsPaymentPage() {
        // The reply names a payment page served by the stub itself. While that page shows, the
        // wallet header is hidden.
        String url = pay("15");
        assertTrue(url, url.startsWith(server.url() + "/payment?payment_id="));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, visibility(R.id.llWalletHeader));
    }

    @Test
    public void unpaidResultShowsFailureAndClosesForm() throws Exception {
        // Without markNextPaymentPaid the stub's page reports an unpaid result, so the screen
        // toasts the failure, returns to the header and keeps the old balance.
        pageResult(pay("15"));
        assertEquals(screen.getString(R.string.text_wallet_failed),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.llSubmitWalletAmount));
        assertEquals(View.VISIBLE, visibility(R.id.llWalletHeader));
        assertEquals(View.GONE, webView.getVisibility());
        assertEquals("$25.5", text(R.id.tvWalletAmount));
    }

    @Test
    public void paidResultRefetchesBalance() throws Exception {
        // Only the next payment is marked paid. After the result, the screen fetches the wallet
        // again: 25.5 plus the 15 paid gives 40.5.
        server.markNextPaymentPaid();
        pageResult(pay("15"));
        TestBackend.waitFor(() -> text(R.id.tvWalletAmount).equals("$40.5"));
        assertEquals(View.GONE, visibility(R.id.llSubmitWalletAmount));
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void sslErrorCancelsWithItsMessage() {
        // Each SSL error code paired with the message the screen must toast for it.
        int[][] cases = {{SslError.SSL_EXPIRED, R.string.text_ssl_expired_error},
                {SslError.SSL_IDMISMATCH, R.string.text_ssl_hostname_mismatch_error},
                {SslError.SSL_NOTYETVALID, R.string.text_ssl_not_valid_error},
                {SslError.SSL_UNTRUSTED, R.string.text_ssl_not_trusted_error},
                {SslError.SSL_INVALID, R.string.text_ssl_certification_error}};
        for (int[] c : cases) {
            // Each round loads the page again, so the WebView is visible before the error hides
            // it.
            pay("15");
            boolean[] cancelled = {false};
            // Records whether the screen cancelled the load; cancel is the only method overridden.
            SslErrorHandler handler = new SslErrorHandler() {
                @Override
                public void cancel() {
                    cancelled[0] = true;
                }
            };
            // Only the error code passed here decides which message is shown.
            shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler,
                    new SslError(c[0], new SslCertificate("a", "b", "", ""), "https://pay"));
            TestBackend.waitFor(() -> webView.getVisibility() == View.GONE);
            assertTrue(cancelled[0]);
            assertEquals(screen.getString(c[1]), ShadowToast.getTextOfLatestToast());
        }
    }

    private void openForm() {
        screen.findViewById(R.id.tvAddWalletAmount).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.llSubmitWalletAmount));
    }

    private void submit(String amount) {
        openForm();
        ((TextView) screen.findViewById(R.id.etWalletAmount)).setText(amount);
        screen.findViewById(R.id.tvSubmitWalletAmount).performClick();
    }

    // submits an amount and waits for the page URL the reply loads
    private String pay(String amount) {
        // String.valueOf turns a null URL into "null", so the comparison also works before any
        // page has loaded. Waiting for a different URL lets a test call pay more than once.
        String before = String.valueOf(shadowOf(webView).getLastLoadedUrl());
        submit(amount);
        TestBackend.waitFor(() -> !before.equals(String.valueOf(shadowOf(webView).getLastLoadedUrl())));
        return shadowOf(webView).getLastLoadedUrl();
    }

    // the page finishes loading; its script hands the first <pre> to HtmlViewer.showHTML on a
    // WebView thread, here done by the test with the page fetched from the loaded URL
    private void pageResult(String url) throws Exception {
        // Calling the client's onPageFinished is what makes the screen load its script URL, and
        // the assertion checks that it did.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:HtmlViewer.showHTML"));
        // No script runs here, so the page is fetched over HTTP and the text between the first
        // <pre> and </pre> is cut out; the +5 skips the opening tag itself.
        String page = http(url);
        String pre = page.substring(page.indexOf("<pre>") + 5, page.indexOf("</pre>"));
        DriverWallets.WalletHtmlInterface viewer = (DriverWallets.WalletHtmlInterface)
                shadowOf(webView).getJavascriptInterface("HtmlViewer");
        // join makes sure showHTML has returned before the test waits for the screen to hide the
        // page.
        Thread thread = new Thread(() -> viewer.showHTML(pre));
        thread.start();
        thread.join();
        TestBackend.waitFor(() -> webView.getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    /**
     * Reads the whole response body as UTF-8; try-with-resources closes the stream.
     */
    private static String http(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
