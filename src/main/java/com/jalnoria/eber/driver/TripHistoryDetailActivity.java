/*
 * Shows one past trip for a driver. On creation it reads the trip id, currency and distance unit
 * from the launching intent, binds the summary views, prepares the inline map WebView and posts a
 * trip-detail request. Replies come back through onResponse, which routes service code 20 to fill
 * the summary, rating row, invoice button, map and date, and routes code 22 to finish a submitted
 * rating. Touching the inline map opens a full-size map dialog, and tapping the rating row opens a
 * feedback dialog whose submit button posts the rating. The invoice dialog is filled from the
 * shared DriverProfile instance, not from the trip reply.
 */
package com.jalnoria.eber.driver;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextViewMedium;
import com.jalnoria.eber.driver.models.DriverProfile;
import com.jalnoria.eber.driver.models.TripDetailResponse;
import com.jalnoria.eber.driver.parser.JsonRequestTask;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own touch listener for the inline map, and it overrides onClick, so it also
 * handles clicks on the rating row and the feedback submit button by checking the view id.
 */
public class TripHistoryDetailActivity extends BaseActivity implements
        View.OnTouchListener {
    /**
     * Summary views. onTripDetailResponse fills them once the trip-detail reply arrives, and until
     * then they show whatever the layout defines.
     */
    private MyFontTextView dateText, tripNumberText, providerEarningText,
            tripCreateTimeText, clientNameText, sourceText, destinationText,
            costText, tripTimeText, distanceText;

    private ImageView photoImage;
    private LinearLayout rateLayout;
    /**
     * Feedback dialog views stay null until showFeedbackDialog builds the dialog. Each new dialog
     * rebinds them, so submitFeedback always reads the dialog built most recently.
     */
    private MyFontTextView clientNameDialogText;
    private RatingBar ratingBar;
    private MyFontEdittextView commentEdit;
    private MyFontButton submitButton;
    /**
     * Both come from the intent extras. showInvoiceDialog overwrites currency with the profile's
     * currency, and the field keeps that value afterwards.
     */
    private String tripId, currency;
    /**
     * The distance unit code from the intent, or 0 when there are no extras. It only picks the
     * label for the summary distance.
     */
    private int unit;
    /**
     * mapWebView sits inside the full-map dialog, while webView is the small map embedded in the
     * activity layout.
     */
    private WebView mapWebView;
    /**
     * Kept as fields so the show methods can tell whether a dialog is already on screen and avoid
     * stacking a second copy.
     */
    private Dialog feedbackDialog, mapDialog;
    private WebView webView;
    /**
     * Set from the reply's map image address and later loaded by the full-map dialog.
     */
    private String mapUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.yella.driver.R.layout.activity_trip_history_detail);
        initToolbar();
        showToolbarTitle(getResources().getString(com.yella.driver.R.string.text_trip_history_detail));
        Bundle extra = getIntent().getExtras();
        // Without extras, tripId and currency stay null and unit stays 0, and the request is still
        // sent.
        if (extra != null) {
            tripId = extra.getString("trip_id");
            currency = extra.getString("currency");
            unit = extra.getInt("unit");
        }
        costText = (MyFontTextView) findViewById(com.yella.driver.R.id.tvHistoryDetailCost);
        destinationText = (MyFontTextView) findViewById(com.yella.driver.R.id.tvFareDest);
        tripTimeText = (MyFontTextView) findViewById(com.yella.driver.R.id.tvHistoryDetailTripTime);
        distanceText = (MyFontTextView) findViewById(com.yella.driver.R.id.tvHistoryDetailDistance);
        tripCreateTimeText = (MyFontTextView) findViewById(com.yella.driver.R.id.tvHistoryTripCreateTime);
        sourceText = (MyFontTextView) findViewById(com.yella.driver.R.id.tvFareSrc);
        dateText = (MyFontTextView) findViewById(com.yella.driver.R.id.tvHistoryDetailDate);
        clientNameText = (MyFontTextView) findViewById(com.yella.driver.R.id.tvHistoryDetailClientName);
        photoImage = (ImageView) findViewById(com.yella.driver.R.id.ivHistoryDetailPhotoDialog);
        providerEarningText = (MyFontTextView) findViewById(com.yella.driver.R.id.tvProviderEarning);
        tripNumberText = (MyFontTextView) findViewById(com.yella.driver.R.id.tvHistoryTripNumber);
        rateLayout = (LinearLayout) findViewById(com.yella.driver.R.id.llHistoryRate);
        // Registers this activity, so a tap on the rating row reaches onClick and opens the
        // feedback dialog.
        rateLayout.setOnClickListener(this);
        // Must run before any reply is handled, because onTripDetailResponse loads the map into
        // webView.
        setupWebView();
        // Sends the request with code 20, which onResponse uses to route the reply to
        // onTripDetailResponse.
        requestTripDetail(tripId);
    }

    /**
     * Builds a new untitled invoice dialog on every call and fills it from
     * DriverProfile.getInstance(). Fixed-fare trip types swap the base-price box for a single
     * fixed amount, and each optional cost row is shown only when its amount is above zero.
     */
    private void showInvoiceDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(com.yella.driver.R.layout.fragment_invoice);
        LinearLayout llTip = (LinearLayout) dialog.findViewById(com.yella.driver.R.id.llTip);
        LinearLayout llToll = (LinearLayout) dialog.findViewById(com.yella.driver.R.id.llToll);
        LinearLayout llUserMiscellaneousTax = (LinearLayout) dialog.findViewById(com.yella.driver.R.id.llUserMiscellaneousTax);
        LinearLayout llProviderMiscellaneousTax = (LinearLayout) dialog.findViewById(com.yella.driver.R.id.llProviderMiscellaneousTax);
        LinearLayout llUserCityTax = (LinearLayout) dialog.findViewById(com.yella.driver.R.id.llUserCityTax);
        LinearLayout llProviderCityTax = (LinearLayout) dialog.findViewById(com.yella.driver.R.id.llProviderCityTax);

        MyFontTextView tvTipValue = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvTipValue);
        MyFontTextView tvTollValue = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvTollValue);
        MyFontTextView tvUserMiscellaneousTaxValue = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvUserMiscellaneousTaxValue);
        MyFontTextView tvUserCityTaxValue = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvUserCityTaxValue);
        MyFontTextView tvProviderMiscellaneousTaxValue = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvProviderMiscellaneousTaxValue);
        MyFontTextView tvProviderCityTaxValue = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvProviderCityTaxValue);
        MyFontTextView tvBasePriceValue = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvBasePriceValue);
        MyFontTextView tvDistanceCostValue = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvDistanceCostValue);
        MyFontTextView tvTimeCostValue = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvTimeCostValue);
        MyFontTextView tvReferralBonusValue = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvReferralBonusValue);
        MyFontTextView tvPromoBonusValue = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvPromoBonusValue);
        MyFontTextView tvTotalCost = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvTotalCost);
        MyFontTextView tvInvoiceDistance = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvInvoiceDistance);
        MyFontTextView tvInvoiceTripTime = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvInvoiceTripTime);
        MyFontTextView tvTimePerCost = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvTimePerCost);
        MyFontTextView tvDistancePerCost = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvDistancePerCost);
        MyFontTextView tvTexValue = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvTexValue);
        MyFontTextView tvTexPriceValue = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvTexPriceValue);
        MyFontTextView tvBasePriceDistance = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvBasePriceDistance);
        MyFontTextView tvPricePerWaitingTime = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvPricePerWaitingTime);
        MyFontTextView tvWaitingTimeFeeValue = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvWaitingTimeFeeValue);
        MyFontTextView tvSurgePriceValue = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvSurgePriceValue);
        MyFontTextView tvSurgeMultiplier = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvSurgeMultiplier);
        ImageView ivPaymentImage = (ImageView) dialog.findViewById(com.yella.driver.R.id.ivPaymentImage);
        MyFontTextView tvPaymentWith = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvPaymentWith);
        MyFontTextView tvInvoiceNumber = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvInvoiceNumber);
        MyFontTextView tvInvoiceRemainAmount = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvInvoiceRemainAmount);
        MyFontTextView tvInvoiceWalletAmount = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvInvoiceWalletAmount);
        MyFontTextView tvUserCityTaxPer = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvUserCityTaxPer);
        MyFontTextView tvProviderCityTaxPer = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvProviderCityTaxPer);
        LinearLayout llInvoiceBasePriceBox = (LinearLayout) dialog.findViewById(com.yella.driver.R.id.llInvoiceBasePriceBox);
        LinearLayout llInvoiceOtherTax = (LinearLayout) dialog.findViewById(com.yella.driver.R.id.llInvoiceOtherTax);
        MyFontTextViewMedium tvInvoiceTripType = (MyFontTextViewMedium) dialog.findViewById(com.yella.driver.R.id.tvInvoiceTripType);
        LinearLayout llTripType = (LinearLayout) dialog.findViewById(com.yella.driver.R.id.llTripType);
        MyFontTextView tvFixedTripValue = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvFixedTripValue);
        MyFontTextView tvInvoiceMinFareApplied = (MyFontTextView) dialog.findViewById(com.yella.driver.R.id.tvInvoiceMinFareApplied);
        LinearLayout llBasePriceInvoice = (LinearLayout) dialog.findViewById(com.yella.driver.R.id.llBasePriceInvoice);
        LinearLayout llDistanceCostInvoice = (LinearLayout) dialog.findViewById(com.yella.driver.R.id.llDistanceCostInvoice);
        LinearLayout llTimeCostInVoice = (LinearLayout) dialog.findViewById(com.yella.driver.R.id.llTimeCostInVoice);
        LinearLayout llWaitingTimeCostInvoice = (LinearLayout) dialog.findViewById(com.yella.driver.R.id.llWaitingTimeCostInvoice);
        LinearLayout llTaxInvoice = (LinearLayout) dialog.findViewById(com.yella.driver.R.id.llTaxInvoice);
        LinearLayout llSurgePriceInvoice = (LinearLayout) dialog.findViewById(com.yella.driver.R.id.llSurgePriceInvoice);
        DriverProfile driverProfile = DriverProfile.getInstance();
        // This overwrites the activity's currency field as well, so later summary texts built from
        // currency use the profile's value.
        currency = driverProfile.getCurrency();
        // The label comes from the profile's unit, not the intent extra.
        String unitLabel = AppUtils.getDistanceUnit(this,
                driverProfile.getUnit());
        tvPromoBonusValue.setText(currency
                + String.valueOf(driverProfile.getPromoBonus()));
        tvReferralBonusValue.setText(currency
                + String.valueOf(driverProfile.getReferralBonus()));
        tvTexValue.setText(driverProfile.getTax() + "%");
        tvBasePriceValue.setText(currency
                + String.valueOf(driverProfile.getBasePrice()));
        // With base distance 3 and label km this shows /3km; with 1 or 0 it shows just km.
        tvBasePriceDistance.setText(formatPricePerUnit(driverProfile.getBasePriceDistance(), unitLabel));
        tvDistanceCostValue.setText(currency
                + String.valueOf(driverProfile.getDistanceCost()));
        tvTimeCostValue.setText(currency
                + String.valueOf(driverProfile.getTimeCost()));
        tvTotalCost.setText(currency
                + String.valueOf(driverProfile.getTotal()));
        tvInvoiceDistance.setText(driverProfile.getTotalDistance()
                + " " + unitLabel);
        // Minutes come from the profile, with the label from string resources.
        tvInvoiceTripTime.setText(driverProfile.getTotalTime()
                + " " + getResources().getString(com.yella.driver.R.string.text_unit_mins));
        // Concatenated as currency, price, slash, unit. For example, a price of 2.5 with label km
        // reads as the currency followed by 2.5/km.
        tvDistancePerCost.setText(
                currency
                        + driverProfile.getPricePerUnitDistance()
                        + "/"
                        + unitLabel
        );
        tvTimePerCost.setText(
                currency
                        + driverProfile.getPriceForTotalTime()
                        + getResources().getString(com.yella.driver.R.string.text_unit_per_time)
        );
        tvTexPriceValue.setText(currency
                + driverProfile.getTaxFee());
        tvPricePerWaitingTime.setText(driverProfile.getTotalWaitingTime() + " " + getResources().getString(com.yella.driver.R.string.text_unit_mins));
        tvWaitingTimeFeeValue.setText(currency
                + driverProfile.getWaitingTimeCost());
        tvSurgePriceValue.setText(currency
                + driverProfile.getSurgeFee());

        // The multiplier is prefixed with x, so 1.5 shows as x1.5.
        tvSurgeMultiplier.setText("x"
                + driverProfile.getSurgeMultiplier());

        // Read once before the switch, because all three fixed-fare cases show the same amount.
        final double fixedTripValue = driverProfile.getTripTypeAmount();
        // 11 = airport trip, 12 = zone trip, 13 = city trip
        switch (driverProfile.getTripType()) {
            // Each fixed-fare case shows the trip-type row, hides the base-price box and the
            // other-tax block, and differs only in the label. Any other type falls to default and
            // leaves those views as the layout sets them.
            case 11:
                llTripType.setVisibility(View.VISIBLE);
                llInvoiceBasePriceBox.setVisibility(View.GONE);
                llInvoiceOtherTax.setVisibility(View.GONE);
                // This is string concatenation, not arithmetic: a currency prefix plus 25.0 gives
                // the prefix followed by 25.0.
                tvFixedTripValue.setText(String.valueOf(currency + fixedTripValue));
                tvInvoiceTripType.setText(getResources().getString(com.yella.driver.R.string.text_airport_trip));
                break;
            case 12:
                llTripType.setVisibility(View.VISIBLE);
                llInvoiceBasePriceBox.setVisibility(View.GONE);
                llInvoiceOtherTax.setVisibility(View.GONE);
                tvFixedTripValue.setText(String.valueOf(currency + fixedTripValue));
                tvInvoiceTripType.setText(getResources().getString(com.yella.driver.R.string.text_zone_trip));
                break;
            case 13:
                llTripType.setVisibility(View.VISIBLE);
                llInvoiceBasePriceBox.setVisibility(View.GONE);
                llInvoiceOtherTax.setVisibility(View.GONE);
                tvFixedTripValue.setText(String.valueOf(currency + fixedTripValue));
                tvInvoiceTripType.setText(getResources().getString(com.yella.driver.R.string.text_city_trip));
                break;
            default:
                break;
        }

        // The minimum-fare note needs both the flag at 1 and trip type 0, so fixed-fare types 11
        // to 13 never show it. Otherwise the view keeps its layout visibility.
        if (driverProfile.getIsMinFareUsed() == 1 && driverProfile.getTripType() == 0) {
            tvInvoiceMinFareApplied.setVisibility(View.VISIBLE);
            tvInvoiceMinFareApplied.setText(String.valueOf(getResources().getString(com.yella.driver.R.string.start_min_fare) + " " + currency + driverProfile.getMinFare() + " " + getResources().getString(com.yella.driver.R.string.text_applied)));
        }
        // Mode 1 shows the cash icon and text. Every other value shows the card icon and text.
        if (driverProfile.getPaymentMode() == 1) {
            ivPaymentImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), com.yella.driver.R.drawable.cash, null));
            tvPaymentWith.setText(getResources().getString(com.yella.driver.R.string.text_payment_with_cash));
        } else {
            ivPaymentImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), com.yella.driver.R.drawable.card, null));
            tvPaymentWith.setText(getResources().getString(com.yella.driver.R.string.text_payment_with_card));
        }
        tvInvoiceNumber.setText(driverProfile.getInvoiceNumber());
        tvInvoiceWalletAmount.setText(getResources().getString(com.yella.driver.R.string.text_wallet)
                + " : " + driverProfile.getWalletPayment());
        // For mode 0 the line shows the remaining amount when it is above zero, and otherwise the
        // card share. Every other mode shows the cash share.
        if (driverProfile.getPaymentMode() == 0) {
            if (driverProfile.getRemainingPayment() > 0) {
                tvInvoiceRemainAmount.setText(getResources().getString(com.yella.driver.R.string.text_remain)
                        + " : " + driverProfile.getRemainingPayment());
            } else {
                tvInvoiceRemainAmount.setText(getResources().getString(com.yella.driver.R.string.text_card)
                        + " : " + driverProfile.getCardPayment());
            }
        } else {
            tvInvoiceRemainAmount.setText(getResources().getString(com.yella.driver.R.string.text_cash)
                    + " : " + driverProfile.getCashPayment());
        }

        // Rows from here on are visible only for amounts strictly above zero, so zero or negative
        // values hide them. The base, distance, time, waiting, tax and surge texts were already
        // set above either way.
        if (driverProfile.getBasePrice() > 0) {
            llBasePriceInvoice.setVisibility(View.VISIBLE);
        } else {
            llBasePriceInvoice.setVisibility(View.GONE);
        }

        if (driverProfile.getDistanceCost() > 0) {
            llDistanceCostInvoice.setVisibility(View.VISIBLE);
        } else {
            llDistanceCostInvoice.setVisibility(View.GONE);
        }
        if (driverProfile.getTimeCost() > 0) {
            llTimeCostInVoice.setVisibility(View.VISIBLE);
        } else {
            llTimeCostInVoice.setVisibility(View.GONE);
        }

        if (driverProfile.getWaitingTimeCost() > 0) {
            llWaitingTimeCostInvoice.setVisibility(View.VISIBLE);
        } else {
            llWaitingTimeCostInvoice.setVisibility(View.GONE);
        }

        if (driverProfile.getTaxFee() > 0) {
            llTaxInvoice.setVisibility(View.VISIBLE);
        } else {
            llTaxInvoice.setVisibility(View.GONE);
        }

        if (driverProfile.getSurgeFee() > 0) {
            llSurgePriceInvoice.setVisibility(View.VISIBLE);
        } else {
            llSurgePriceInvoice.setVisibility(View.GONE);
        }
        // Tip and toll texts are set only when the row is shown. A hidden row keeps the layout's
        // text.
        if (driverProfile.getTipAmount() > 0) {
            llTip.setVisibility(View.VISIBLE);
            tvTipValue.setText(String.valueOf(currency + driverProfile.getTipAmount()));
        } else {
            llTip.setVisibility(View.GONE);
        }
        if (driverProfile.getTollAmount() > 0) {
            llToll.setVisibility(View.VISIBLE);
            tvTollValue.setText(String.valueOf(currency + driverProfile.getTollAmount()));
        } else {
            llToll.setVisibility(View.GONE);
        }

        if (driverProfile.getUserMiscellaneousTaxFee() > 0) {
            llUserMiscellaneousTax.setVisibility(View.VISIBLE);
            tvUserMiscellaneousTaxValue.setText(String.valueOf(currency + driverProfile.getUserMiscellaneousTaxFee()));
        } else {
            llUserMiscellaneousTax.setVisibility(View.GONE);
        }
        // City tax rows show both the fee and its percentage, for example 5 becomes 5%.
        if (driverProfile.getUserCityTaxFee() > 0) {
            llUserCityTax.setVisibility(View.VISIBLE);
            tvUserCityTaxValue.setText(String.valueOf(currency + driverProfile.getUserCityTaxFee()));
            tvUserCityTaxPer.setText(driverProfile.getUserTax() + "%");
        } else {
            llUserCityTax.setVisibility(View.GONE);
        }

        if (driverProfile.getProviderMiscellaneousTaxFee() > 0) {
            llProviderMiscellaneousTax.setVisibility(View.VISIBLE);
            tvProviderMiscellaneousTaxValue.setText(String.valueOf(currency + driverProfile.getProviderMiscellaneousTaxFee()));
        } else {
            llProviderMiscellaneousTax.setVisibility(View.GONE);
        }
        if (driverProfile.getProviderCityTaxFee() > 0) {
            llProviderCityTax.setVisibility(View.VISIBLE);
            tvProviderCityTaxValue.setText(String.valueOf(currency + driverProfile.getProviderCityTaxFee()));
            tvProviderCityTaxPer.setText(driverProfile.getProviderTax() + "%");
        } else {
            llProviderCityTax.setVisibility(View.GONE);
        }

        // The width must be changed after setContentView and before show for the dialog to open
        // full-width.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();

    }

    /*Initialize WebView*/
    private void setupWebView() {
        // JavaScript is on, pinch zoom works without on-screen buttons, and the page starts at 100
        // percent scale. The touch listener lets a tap on this small map open the full-map dialog.
        webView = (WebView) findViewById(com.yella.driver.R.id.webView);
        webView.setOnTouchListener(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setInitialScale(100);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Load errors only raise a toast with the error's string form, and the inline view
                // stays where it is.
                AppUtils.showToast("" + error, TripHistoryDetailActivity.this);
            }
        });
    }

    /*for feedback dialog*/
    @Override
    public void onClick(View v) {
        // Both ids route here because the activity was registered as the click listener on the
        // rating row and on the dialog's submit button.
        switch (v.getId()) {
            case com.yella.driver.R.id.btnDialogSubmitFeedback:
                // A rating of 0 means no stars were picked. The request is sent only when the
                // rating is nonzero, and otherwise the user is prompted.
                if (ratingBar.getRating() != 0) {
                    submitFeedback();
                } else {
                    AppUtils.showToast(getResources()
                            .getString(
                                    com.yella.driver.R.string.msg_give_ratting), this);
                }
                break;
            case com.yella.driver.R.id.llHistoryRate:
                showFeedbackDialog();
                break;
        }

    }

    /*for show feedback dialog*/
    private void showFeedbackDialog() {
        // A new dialog is built when there is none or the last one is no longer showing. While one
        // is visible, a second tap does nothing.
        boolean isShowDialog = false;
        if (feedbackDialog != null) {
            if (feedbackDialog.isShowing()) {
                isShowDialog = false;
            } else
                isShowDialog = true;
        } else
            isShowDialog = true;
        if (isShowDialog) {
            feedbackDialog = new Dialog(this);
            feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            feedbackDialog.setContentView(com.yella.driver.R.layout.dialog_feedback_history);
            clientNameDialogText = (MyFontTextView) feedbackDialog.findViewById(com.yella.driver.R.id.tvDriverNameDialog);
            ratingBar = (RatingBar) feedbackDialog.findViewById(com.yella.driver.R.id.feedbackDialogRatingBar);
            commentEdit = (MyFontEdittextView) feedbackDialog.findViewById(com.yella.driver.R.id.etDialogComment);
            submitButton = (MyFontButton) feedbackDialog.findViewById(com.yella.driver.R.id.btnDialogSubmitFeedback);
            // Submit clicks come back to onClick, which checks the rating before calling
            // submitFeedback.
            submitButton.setOnClickListener(this);
            // Copies the client name already shown in the summary, so it is blank if the trip
            // reply has not filled it yet.
            clientNameDialogText.setText(clientNameText.getText().toString());
            WindowManager.LayoutParams params = feedbackDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            feedbackDialog.getWindow().setAttributes(params);
            feedbackDialog.show();

        }
    }

    /*for load map in webview*/
    private void loadMapPage() {
        // Requires mapDialog to exist with its content view set, because the map WebView is looked
        // up inside the dialog.
        mapWebView = (WebView) mapDialog.findViewById(com.yella.driver.R.id.webViewMap);
        mapWebView.getSettings().setDisplayZoomControls(false);
        mapWebView.getSettings().setBuiltInZoomControls(true);
        mapWebView.setInitialScale(100);
        // The dialog is not shown by showFullMapDialog. It appears only from onPageFinished below,
        // so a page that never finishes never opens it.
        mapWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // the dialog is cleared when loading failed
                if (mapDialog != null) {
                    mapDialog.show();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                AppUtils.showToast("" + error, TripHistoryDetailActivity.this);
                // Dismissing and clearing the field lets the next map touch build a fresh dialog,
                // and it stops the later onPageFinished from showing a failed page.
                if (mapDialog != null) {
                    mapDialog.dismiss();
                    mapDialog = null;
                }
            }
        });
        // Loads the address saved from the trip reply.
        mapWebView.loadUrl(mapUrl);
    }

    /*for loading dialog which is show full map*/
    private void showFullMapDialog() {
        // Called on each touch-down on the inline map. It builds a dialog only when none is
        // currently showing.
        boolean isShowDialog = false;
        if (mapDialog != null) {
            if (mapDialog.isShowing()) {
                isShowDialog = false;
            } else
                isShowDialog = true;
        } else
            isShowDialog = true;
        if (isShowDialog) {
            mapDialog = new Dialog(this);
            mapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            mapDialog.setContentView(com.yella.driver.R.layout.dialog_full_map_history);
            // Must follow setContentView, since loadMapPage finds the map WebView inside the
            // dialog's layout.
            loadMapPage();
            WindowManager.LayoutParams params = mapDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The transparent background lets the dialog layout define its own edges instead of
            // the default dialog frame.
            mapDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            // The sizing is applied here, but show is left to the page-finished callback.
            mapDialog.getWindow().setAttributes(params);
        }
    }

    /*Parse response got from server when request for trip detail*/
    private void onTripDetailResponse(String response) {
        // The success flag is read first, and only a true flag hands the raw reply to
        // parseContent.parseTripInfo. The progress dialog is hidden on success, on a false flag
        // and on a JSON error.
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean isSuccess = jsonObject.getBoolean("success");
            if (isSuccess) {
                TripDetailResponse tripDetailResponse = parseContent.parseTripInfo(response);
                // Uses currency from the intent unless the invoice dialog has already replaced it
                // with the profile's currency.
                costText.setText(currency + tripDetailResponse.getTotal());
                destinationText.setText(tripDetailResponse.getDestinationAddress());
                sourceText.setText(tripDetailResponse.getSourceAddress());
                tripTimeText.setText(tripDetailResponse.getTotalTime()
                        + " "
                        + getResources().getString(
                        com.yella.driver.R.string.text_unit_mins)
                );
                // The unit label comes from the intent's unit code, not from the driver profile.
                distanceText.setText(
                        tripDetailResponse.getTotalDistance()
                                + " "
                                + AppUtils.getDistanceUnit(this,
                                unit)
                );
                tripCreateTimeText.setText(tripDetailResponse.getTripTime());
                clientNameText.setText(tripDetailResponse
                        .getUserFirstName()
                        + " " + tripDetailResponse.getUserLastName());
                providerEarningText.setText(currency
                        + tripDetailResponse.getProviderServiceFees());
                tripNumberText.setText(getResources().getString(
                        com.yella.driver.R.string.text_trip_number)
                        + tripDetailResponse.getUniqueId());
                // The rating row shows only for a trip that is unrated and not cancelled, that is,
                // both flags 0. Any other combination hides it.
                if (tripDetailResponse.getIsUserRated() == 0) {
                    if (tripDetailResponse.getIsTripCancelled() == 0) {
                        rateLayout.setVisibility(View.VISIBLE);
                    } else {
                        rateLayout.setVisibility(View.GONE);
                    }
                } else {
                    rateLayout.setVisibility(View.GONE);
                }
                // A completed trip, or one that has ended, gets an Invoice toolbar button. Both
                // branches open the same profile-based invoice dialog.
                if (tripDetailResponse.getIsTripCompleted() == 1) {
                    showToolbarButton(getResources().getString(com.yella.driver.R.string.text_invoice), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInvoiceDialog();
                        }
                    });
                } else if (tripDetailResponse.getIsTripEnd() == 1) {
                    showToolbarButton(getResources().getString(com.yella.driver.R.string.text_invoice), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInvoiceDialog();
                        }
                    });
                }

                // The picture is loaded at 200 by 200 pixels without animation, and the ellipse
                // drawable is shown while loading and on failure.
                Glide.with(this)
                        .load(tripDetailResponse.getUserPicture())
                        .error(com.yella.driver.R.drawable.ellipse)
                        .placeholder(com.yella.driver.R.drawable.ellipse).dontAnimate()
                        .override(200, 200).into(photoImage);

                // The same address is kept for the full-map dialog and loaded straight into the
                // inline map.
                mapUrl = tripDetailResponse.getMapImage();
                webView.loadUrl(tripDetailResponse.getMapImage());
                // setTripDate compares strings, so the reply's date must use
                // parseContent.dateFormat's pattern to match today or yesterday.
                setTripDate(tripDetailResponse.getDate());

                AppUtils.hideProgressDialog();
            } else {
                AppUtils.hideProgressDialog();
            }
        } catch (JSONException e) {
            AppUtils.hideProgressDialog();
            AppLogger.logException("TripHistoryDetailActivity", e);
        }
    }

    /*for request for trip detail*/
    private void requestTripDetail(String tripId) {
        // Sends provider id, session token and trip id. The request code 20 is what onResponse
        // uses to call onTripDetailResponse.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("provider_id",
                    preferenceHelper.getProviderId());
            jsonObject.accumulate("token",
                    preferenceHelper.getSessionToken());
            jsonObject.accumulate("trip_id",
                    tripId);
            new JsonRequestTask(this, "https://api.ride-service.example/providertripdetail",
                    jsonObject,
                    20, this, "POST");
            // The progress dialog cannot be cancelled by the user (false) and is closed by
            // onTripDetailResponse. If building the body throws, it is never shown.
            AppUtils.showProgressDialog(this, getResources().getString(
                    com.yella.driver.R.string.msg_waiting_for_detail_history), false, null);
        } catch (JSONException e) {
            AppLogger.logException("TripHistoryDetailActivity", e);
        }
    }

    /*for set date of trip  and convert it to proper format*/
    private void setTripDate(String createdDate) {
        // Today and yesterday are matched by formatting those dates with the same formatter and
        // comparing strings. Any other date is parsed and shown as a day-of-month string from
        // AppUtils.formatDayOfMonth plus the month and year.
        Date currentDate = new Date();
        if (createdDate.equals(parseContent.dateFormat.format(currentDate))) {
            dateText.setText(getResources().getString(
                    com.yella.driver.R.string.text_today));
        } else if (createdDate.equals(getYesterdayDate())) {
            dateText.setText(getResources().getString(
                    com.yella.driver.R.string.text_yesterday));
        } else {
            try {
                Date tempDate = parseContent.dateFormat.parse(createdDate);
                String day = AppUtils
                        .formatDayOfMonth(Integer.valueOf(parseContent.dayFormat
                                .format(tempDate)));
                dateText.setText(day + " "
                        + parseContent.monthYearFormat.format(tempDate));
            } catch (ParseException e) {
                // On a parse failure the date view keeps its previous text.
                AppLogger.logException("TripHistoryDetailActivity", e);
            }
        }
    }

    /*for get date yesterday day*/
    private String getYesterdayDate() {
        // Calendar rolls across month and year edges, so the first of March yields the last day of
        // February.
        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return parseContent.dateFormat.format(cal.getTime());
    }

    /*http request when submit feedback*/
    public void submitFeedback() {
        // Sends provider id, trip id, review text, session token and the bar's float rating (for
        // example 4.5). Code 22 routes the reply to onRatingResponse.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("provider_id",
                    preferenceHelper.getProviderId());
            jsonObject.accumulate("trip_id",
                    tripId);
            jsonObject.accumulate("review", commentEdit
                    .getText().toString());
            jsonObject.accumulate("token", preferenceHelper
                    .getSessionToken());
            jsonObject.accumulate("rating", ratingBar
                    .getRating());
            new JsonRequestTask(this, "https://api.ride-service.example/providergiverating", jsonObject, 22,
                    this, "POST");
            AppUtils.showProgressDialog(this, getResources().getString(
                    com.yella.driver.R.string.msg_waiting_for_ratting), false, null);
        } catch (JSONException e) {
            AppLogger.logException("FeedbackFragment", e);
        }

    }

    /*method for parse response got from server when submit feedback*/
    private void onRatingResponse(String response) {
        // The progress dialog is hidden before parsing, so it closes even if the reply is not
        // valid JSON.
        AppUtils.hideProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The feedback dialog closes once the reply parses, whether the result is success or
            // failure. If the JSON is invalid, the dialog stays open.
            feedbackDialog.dismiss();
            if (jsonObject.getBoolean("success")) {
                AppUtils.showToast(
                        getResources()
                                .getString(com.yella.driver.R.string.text_succesfully_rated),
                        TripHistoryDetailActivity.this);
                // Hiding the row after success keeps the driver from rating the same trip again
                // from this screen.
                rateLayout.setVisibility(View.GONE);
            } else {
                // On failure, the server's message_code_ string is shown as is.
                AppUtils.showToast(
                        jsonObject.getString("message_code_"),
                        TripHistoryDetailActivity.this);
            }

        } catch (JSONException e) {
            AppLogger.logException("TripHistoryDetailActivity", e);
        }
    }

    /*prefixes the unit with the distance count when it is more than one*/
    public String formatPricePerUnit(int value, String unit) {
        // A value of 2 with label km gives /2km. A value of 1 gives just km, without a slash.
        return (value > 1) ? "/" + value + unit : unit;
    }

    @Override
    public void onResponse(String response, int serviceCode) {
        // Null or empty replies are dropped, and codes other than 20 and 22 are ignored.
        if (!TextUtils.isEmpty(response)) {
            switch (serviceCode) {
                case 20:
                    AppLogger.log("PROVIDER_TRIP_DETAIL",
                            response);
                    onTripDetailResponse(response);
                    break;
                case 22:
                    AppLogger.log("PROVIDER_GIVE_RATING",
                            response);
                    onRatingResponse(response);
                    break;

            }
        }

    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Shows or hides the base activity's no-internet dialog as connectivity changes.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onLocationProviderChanged(boolean isEnabled) {
        // Shows or hides the base activity's GPS dialog as the location provider is turned on or
        // off.
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    protected boolean validateInput() {
        // This screen has no form to check, so validation always reports false.
        return false;
    }

    @Override
    public void onNavigationClicked() {
        // The toolbar's navigation button behaves like the back key, including its slide
        // animation.
        onBackPressed();
    }

    @Override
    public void onAdminApproved() {
        // When the admin approves, the user is sent back to the main drawer screen.
        returnToMainDrawer();
    }

    @Override
    public void onAdminDeclined() {
        // When the admin declines, the session state is reset.
        resetSessionState();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is set right after finishing, so it replaces the default exit
        // transition.
        overridePendingTransition(com.yella.driver.R.anim.slide_in_left,
                com.yella.driver.R.anim.slide_out_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listeners are set again on every resume.
        setConnectivityListener(this);
        // Registers this activity for admin approval callbacks, which arrive in onAdminApproved
        // and onAdminDeclined.
        setAdminApprovedListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the touch-down opens the full map, so the move and up events of the same gesture do
        // not open it again. Returning false lets the WebView still handle the touch for scrolling
        // and zoom.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showFullMapDialog();
        }
        return false;
    }
}
