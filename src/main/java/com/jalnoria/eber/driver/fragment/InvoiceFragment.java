/*
 * Shows the fare breakdown for the driver's current trip and lets the driver submit it.
 * onCreateView sends the invoice request with service code 44 and binds the views. onResponse
 * routes code 44 to showInvoice. Once parseContent.parseFareDetails accepts the response,
 * showInvoice copies amounts from the DriverProfile singleton into the views and hides rows whose
 * amount is not positive. onActivityCreated puts a submit button in the toolbar with this fragment
 * as its listener, so a tap reaches onClick and sends the submit request with code 47.
 * handleSubmitResponse then returns home on success or shows the server's error code.
 */
package com.jalnoria.eber.driver.fragment;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextViewMedium;
import com.jalnoria.eber.driver.models.DriverProfile;
import com.jalnoria.eber.driver.parser.JsonRequestTask;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.yella.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceFragment extends BaseFragment {
    private MyFontTextView basePriceValue;
    private MyFontTextView distanceCostValue;
    private MyFontTextView timeCostValue;
    private MyFontTextView referralBonusValue;
    private MyFontTextView promoBonusValue;
    private MyFontTextView totalCost;
    private MyFontTextView distanceValue;
    private MyFontTextView tripTime;
    private MyFontTextView distancePerCost;
    private MyFontTextView timePerCost;
    private MyFontTextView taxValue;
    private MyFontTextView taxPriceValue;
    private MyFontTextView basePriceDistance;
    private MyFontTextView pricePerWaitingTime;
    private MyFontTextView waitingTimeFeeValue;
    private MyFontTextView surgePriceValue;
    private MyFontTextView surgeMultiplier;
    private ImageView paymentImage;
    private MyFontTextView paymentWith;
    private MyFontTextView invoiceNumber;
    private MyFontTextView walletAmount;
    private MyFontTextView remainAmount;
    private MyFontTextView tipValue;
    private MyFontTextView tollValue;
    private MyFontTextView userMiscTaxValue;
    private MyFontTextView userCityTaxValue;
    private MyFontTextView providerMiscTaxValue;
    private MyFontTextView providerCityTaxValue;
    private LinearLayout tipLayout, tollLayout;
    private LinearLayout userMiscTaxLayout, userCityTaxLayout;
    private LinearLayout providerMiscTaxLayout, providerCityTaxLayout;
    private MyFontTextView userCityTaxPercent, providerCityTaxPercent;
    /**
     * Row containers whose visibility follows the fare. The *Invoice layouts are shown or hidden
     * one per fare component. For fixed-price trips, basePriceBox and otherTaxBox are hidden and
     * tripTypeBox is shown.
     */
    private LinearLayout basePriceBox, tripTypeBox, otherTaxBox,
            basePriceInvoice, distanceCostInvoice, timeCostInvoice,
            waitingTimeInvoice, taxInvoice, surgePriceInvoice;
    private MyFontTextViewMedium tripType;
    private MyFontTextView fixedTripValue;
    private MyFontTextView minFareApplied;
    /**
     * Set in showInvoice and reused for every label there. currency is prefixed to each amount,
     * and unit is the text AppUtils.getDistanceUnit returns for profile.getUnit().
     */
    private String currency, unit;

    /**
     * Switches the breakdown to the fixed-price layout, with the trip-type box in place of the
     * base price and other tax boxes. The amount is joined to currency by string concatenation of
     * a double, so "$" and 25.0 give "$25.0", with no rounding or grouping.
     */
    private void showTripType(String currency, double tripTypeAmount,
            String tripName) {
        tripTypeBox.setVisibility(View.VISIBLE);
        basePriceBox.setVisibility(View.GONE);
        otherTaxBox.setVisibility(View.GONE);
        fixedTripValue.setText(String.valueOf(currency + tripTypeAmount));
        tripType.setText(tripName);
    }

    /**
     * Builds a POST body from the stored trip id, session token and provider id. It passes that
     * body to JsonRequestTask with service code 44 and this fragment as listener, so the reply
     * comes back through onResponse. If an accumulate call throws, the exception is only logged,
     * and neither the request task nor the dialog is created.
     */
    private void requestInvoice() {
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.accumulate("trip_id", activity.preferenceHelper.getTripId());
            jsObject.accumulate("token", activity.preferenceHelper.getSessionToken());
            jsObject.accumulate("provider_id", activity.preferenceHelper.getProviderId());
            new JsonRequestTask(activity, "https://www.ride-service.example/getproviderinvoice", jsObject,
                    44, this, "POST");
            // This dialog is closed only by hideProgressDialog in showInvoice, on both its success
            // and failure paths.
            AppUtils.showProgressDialog(activity, getResources().getString(R.string.msg_waiting_for_invoice), false,
                    null);
        } catch (JSONException e) {
            AppLogger.log("invoice_fragment", e);
        }
    }

    /**
     * Every value comes from the shared DriverProfile instance, not from response. The response
     * only decides, through parseContent.parseFareDetails, whether the views are filled. The
     * progress dialog is hidden whether or not it succeeds.
     */
    private void showInvoice(String response) {
        if (activity.parseContent.parseFareDetails(response)) {
            DriverProfile profile = DriverProfile.getInstance();
            currency = profile.getCurrency();
            unit = AppUtils.getDistanceUnit(activity,
                    profile.getUnit());
            promoBonusValue.setText(currency
                    + String.valueOf(profile.getPromoBonus()));
            referralBonusValue.setText(currency
                    + String.valueOf(profile.getReferralBonus()));
            // The tax rate is printed as returned, followed by a percent sign, with no currency.
            taxValue.setText(profile.getTax() + "%");
            basePriceValue.setText(currency
                    + String.valueOf(profile.getBasePrice()));
            // The base price distance goes through formatPerUnit, so it gets a "/N" prefix only
            // when it covers more than one unit.
            basePriceDistance.setText(formatPerUnit(
                    profile.getBasePriceDistance(), unit));
            distanceCostValue.setText(currency
                    + String.valueOf(profile.getDistanceCost()));
            timeCostValue.setText(currency
                    + String.valueOf(profile.getTimeCost()));
            totalCost.setText(currency + String.valueOf(profile.getTotal()));
            distanceValue.setText(String.valueOf(profile.getTotalDistance()) + " "
                    + unit);
            // Total time is printed as returned, followed by the localized minutes suffix, with no
            // conversion.
            tripTime.setText(String.valueOf(profile.getTotalTime()) + " "
                    + activity.getResources().getString(R.string.text_unit_mins));
            distancePerCost.setText(currency + profile.getPricePerUnitDistance() + "/"
                    + unit);
            timePerCost.setText(currency + profile.getPriceForTotalTime()
                    + activity.getResources().getString(R.string.text_unit_per_time));
            taxPriceValue.setText(currency + profile.getTaxFee());
            pricePerWaitingTime.setText(profile.getPriceForWaitingTime() + " "
                    + activity.getResources().getString(R.string.text_unit_per_time));
            waitingTimeFeeValue.setText(currency + profile.getWaitingTimeCost());
            surgePriceValue.setText(currency + profile.getSurgeFee());
            surgeMultiplier.setText("x" + profile.getSurgeMultiplier());
            // Read once here and passed to showTripType for whichever fixed-price case matches.
            double tripTypeAmount = profile.getTripTypeAmount();
            // 11: airport, 12: zone, 13: city trip at a fixed price
            switch (profile.getTripType()) {
                case 11:
                    showTripType(currency, tripTypeAmount, getActivity().getResources().getString(R.string.text_airport_trip));
                    break;
                case 12:
                    showTripType(currency, tripTypeAmount, getActivity().getResources().getString(R.string.text_zone_trip));
                    break;
                case 13:
                    showTripType(currency, tripTypeAmount, getActivity().getResources().getString(R.string.text_city_trip));
                    break;
            }
            // The minimum-fare notice appears only when the profile flags the minimum fare as used
            // and the trip type is 0, so fixed-price trips never show it. In every other case the
            // view keeps the visibility the layout gives it. The text is start_min_fare, a space,
            // currency joined to the minimum fare, a space, then text_applied.
            if (profile.getIsMinFareUsed() == 1) {
                if (profile.getTripType() == 0) {
                    minFareApplied.setVisibility(View.VISIBLE);
                    minFareApplied.setText(String.valueOf(getResources().getString(
                            R.string.start_min_fare)
                            + " "
                            + currency
                            + profile.getMinFare()
                            + " "
                            + getResources().getString(R.string.text_applied)));

                }
            }
            // payment type 1 is cash, 0 is card
            if (profile.getPaymentMode() == 1) {
                paymentImage.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(),
                        R.drawable.cash, null));
                paymentWith.setText(activity.getResources().getString(
                        R.string.text_payment_with_cash));
            } else {
                paymentImage.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(),
                        R.drawable.card, null));
                paymentWith.setText(activity.getResources().getString(
                        R.string.text_payment_with_card));
            }
            invoiceNumber.setText(profile.getInvoiceNumber());
            // The wallet line has no currency prefix: it is the label, " : ", then the raw wallet
            // payment value.
            walletAmount.setText(activity.getResources().getString(
                    R.string.text_wallet)
                    + " : " + profile.getWalletPayment());
            // For payment mode 0, the remaining amount is shown when it is above zero; otherwise
            // the card payment is shown. Every other mode shows the cash payment. Example: mode 0
            // with remaining 0 and card 12.5 gives the card label followed by " : 12.5".
            if (profile.getPaymentMode() == 0) {
                if (profile.getRemainingPayment() > 0) {
                    remainAmount.setText(activity.getResources().getString(
                            R.string.text_remain)
                            + " : " + profile.getRemainingPayment());
                } else {
                    remainAmount.setText(activity.getResources().getString(
                            R.string.text_card)
                            + " : " + profile.getCardPayment());
                }
            } else {
                remainAmount.setText(activity.getResources().getString(
                        R.string.text_cash)
                        + " : " + profile.getCashPayment());
            }

            // Each fare row is shown only for a positive amount, so zero or a negative value hides
            // it. Both branches set the visibility, so a repeated call never leaves a stale row
            // visible.
            if (profile.getBasePrice() > 0) {
                basePriceInvoice.setVisibility(View.VISIBLE);
            } else {
                basePriceInvoice.setVisibility(View.GONE);
            }
            if (profile.getDistanceCost() > 0) {
                distanceCostInvoice.setVisibility(View.VISIBLE);
            } else {
                distanceCostInvoice.setVisibility(View.GONE);
            }
            if (profile.getTimeCost() > 0) {
                timeCostInvoice.setVisibility(View.VISIBLE);
            } else {
                timeCostInvoice.setVisibility(View.GONE);
            }
            if (profile.getWaitingTimeCost() > 0) {
                waitingTimeInvoice.setVisibility(View.VISIBLE);
            } else {
                waitingTimeInvoice.setVisibility(View.GONE);
            }
            if (profile.getTaxFee() > 0) {
                taxInvoice.setVisibility(View.VISIBLE);
            } else {
                taxInvoice.setVisibility(View.GONE);
            }
            if (profile.getSurgeFee() > 0) {
                surgePriceInvoice.setVisibility(View.VISIBLE);
            } else {
                surgePriceInvoice.setVisibility(View.GONE);
            }
            // Tip and toll text is written only when the row is shown. A hidden row keeps whatever
            // text it had before.
            if (profile.getTipAmount() > 0) {
                tipLayout.setVisibility(View.VISIBLE);
                tipValue.setText(String.valueOf(currency
                        + profile.getTipAmount()));
            } else {
                tipLayout.setVisibility(View.GONE);
            }
            if (profile.getTollAmount() > 0) {
                tollLayout.setVisibility(View.VISIBLE);
                tollValue.setText(String.valueOf(currency
                        + profile.getTollAmount()));
            } else {
                tollLayout.setVisibility(View.GONE);
            }
            if (profile.getUserMiscellaneousTaxFee() > 0) {
                userMiscTaxLayout.setVisibility(View.VISIBLE);
                userMiscTaxValue.setText(String.valueOf(currency + profile.getUserMiscellaneousTaxFee()));
            } else {
                userMiscTaxLayout.setVisibility(View.GONE);
            }
            // The city tax rows also show a percentage next to the fee: getUserTax for the user
            // row and getProviderTax for the provider row.
            if (profile.getUserCityTaxFee() > 0) {
                userCityTaxLayout.setVisibility(View.VISIBLE);
                userCityTaxValue.setText(String.valueOf(currency + profile.getUserCityTaxFee()));
                userCityTaxPercent.setText(profile.getUserTax() + "%");
            } else {
                userCityTaxLayout.setVisibility(View.GONE);
            }
            if (profile.getProviderMiscellaneousTaxFee() > 0) {
                providerMiscTaxLayout.setVisibility(View.VISIBLE);
                providerMiscTaxValue.setText(String.valueOf(currency + profile.getProviderMiscellaneousTaxFee()));
            } else {
                providerMiscTaxLayout.setVisibility(View.GONE);
            }
            if (profile.getProviderCityTaxFee() > 0) {
                providerCityTaxLayout.setVisibility(View.VISIBLE);
                providerCityTaxValue.setText(String.valueOf(currency + profile.getProviderCityTaxFee()));
                providerCityTaxPercent.setText(profile.getProviderTax() + "%");
            } else {
                providerCityTaxLayout.setVisibility(View.GONE);
            }

            AppUtils.hideProgressDialog();

        } else {
            AppUtils.hideProgressDialog();
        }
    }

    /**
     * Sends the same three fields as requestInvoice, but to the submit endpoint with service code
     * 47, so onResponse routes the reply to handleSubmitResponse. Its progress dialog reuses the
     * waiting-for-invoice message.
     */
    private void submitInvoice() {
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.accumulate("trip_id", activity.preferenceHelper.getTripId());
            jsObject.accumulate("token", activity.preferenceHelper.getSessionToken());
            jsObject.accumulate("provider_id", activity.preferenceHelper.getProviderId());
            new JsonRequestTask(activity, "https://www.ride-service.example/provider_submit_invoice", jsObject,
                    47, this, "POST");
            AppUtils.showProgressDialog(activity, getResources().getString(R.string.msg_waiting_for_invoice), false,
                    null);
        } catch (JSONException e) {
            AppLogger.log("invoice_fragment", e);
        }
    }

    /**
     * The dialog is hidden before parsing, so it closes on success, on a server error and on
     * malformed JSON alike. A missing success or error_code key throws JSONException, which is
     * only logged, and the driver stays on this screen.
     */
    private void handleSubmitResponse(String response) {
        AppUtils.hideProgressDialog();
        try {
            JSONObject jsObject = new JSONObject(response);
            boolean isSuccess = jsObject.getBoolean("success");
            if (isSuccess) {
                activity.goHome();
            } else {
                AppUtils.showErrorToast(
                        jsObject.getString("error_code"), activity);
            }

        } catch (JSONException e) {
            AppLogger.log("invoice_fragment", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invoice, container,
                false);
        // The request goes out before the view fields below are assigned. showInvoice writes to
        // those fields, so it depends on the reply arriving after onCreateView returns.
        requestInvoice();
        basePriceValue = (MyFontTextView) rootView
                .findViewById(R.id.tvBasePriceValue);
        distanceCostValue = (MyFontTextView) rootView
                .findViewById(R.id.tvDistanceCostValue);
        timeCostValue = (MyFontTextView) rootView
                .findViewById(R.id.tvTimeCostValue);
        referralBonusValue = (MyFontTextView) rootView
                .findViewById(R.id.tvReferralBonusValue);
        promoBonusValue = (MyFontTextView) rootView
                .findViewById(R.id.tvPromoBonusValue);
        totalCost = (MyFontTextView) rootView.findViewById(R.id.tvTotalCost);

        distanceValue = (MyFontTextView) rootView
                .findViewById(R.id.tvInvoiceDistance);
        tripTime = (MyFontTextView) rootView
                .findViewById(R.id.tvInvoiceTripTime);
        timePerCost = (MyFontTextView) rootView
                .findViewById(R.id.tvTimePerCost);
        distancePerCost = (MyFontTextView) rootView
                .findViewById(R.id.tvDistancePerCost);
        taxValue = (MyFontTextView) rootView.findViewById(R.id.tvTexValue);
        taxPriceValue = (MyFontTextView) rootView
                .findViewById(R.id.tvTexPriceValue);
        basePriceDistance = (MyFontTextView) rootView
                .findViewById(R.id.tvBasePriceDistance);
        pricePerWaitingTime = (MyFontTextView) rootView
                .findViewById(R.id.tvPricePerWaitingTime);
        waitingTimeFeeValue = (MyFontTextView) rootView
                .findViewById(R.id.tvWaitingTimeFeeValue);
        surgePriceValue = (MyFontTextView) rootView
                .findViewById(R.id.tvSurgePriceValue);
        surgeMultiplier = (MyFontTextView) rootView
                .findViewById(R.id.tvSurgeMultiplier);

        paymentImage = (ImageView) rootView
                .findViewById(R.id.ivPaymentImage);

        paymentWith = (MyFontTextView) rootView
                .findViewById(R.id.tvPaymentWith);
        invoiceNumber = (MyFontTextView) rootView
                .findViewById(R.id.tvInvoiceNumber);
        walletAmount = (MyFontTextView) rootView
                .findViewById(R.id.tvInvoiceWalletAmount);
        remainAmount = (MyFontTextView) rootView
                .findViewById(R.id.tvInvoiceRemainAmount);
        tipValue = (MyFontTextView) rootView.findViewById(R.id.tvTipValue);
        tollValue = (MyFontTextView) rootView.findViewById(R.id.tvTollValue);
        userMiscTaxValue = (MyFontTextView) rootView.findViewById(R.id.tvUserMiscellaneousTaxValue);
        userCityTaxValue = (MyFontTextView) rootView.findViewById(R.id.tvUserCityTaxValue);
        providerMiscTaxValue = (MyFontTextView) rootView.findViewById(R.id.tvProviderMiscellaneousTaxValue);
        providerCityTaxValue = (MyFontTextView) rootView.findViewById(R.id.tvProviderCityTaxValue);

        tipLayout = (LinearLayout) rootView.findViewById(R.id.llTip);
        tollLayout = (LinearLayout) rootView.findViewById(R.id.llToll);
        userMiscTaxLayout = (LinearLayout) rootView.findViewById(R.id.llUserMiscellaneousTax);
        userCityTaxLayout = (LinearLayout) rootView.findViewById(R.id.llUserCityTax);
        providerMiscTaxLayout = (LinearLayout) rootView.findViewById(R.id.llProviderMiscellaneousTax);
        providerCityTaxLayout = (LinearLayout) rootView.findViewById(R.id.llProviderCityTax);
        userCityTaxPercent = (MyFontTextView) rootView.findViewById(R.id.tvUserCityTaxPer);
        providerCityTaxPercent = (MyFontTextView) rootView.findViewById(R.id.tvProviderCityTaxPer);

        basePriceBox = (LinearLayout) rootView
                .findViewById(R.id.llInvoiceBasePriceBox);
        otherTaxBox = (LinearLayout) rootView
                .findViewById(R.id.llInvoiceOtherTax);
        tripType = (MyFontTextViewMedium) rootView
                .findViewById(R.id.tvInvoiceTripType);
        tripTypeBox = (LinearLayout) rootView.findViewById(R.id.llTripType);
        fixedTripValue = (MyFontTextView) rootView
                .findViewById(R.id.tvFixedTripValue);
        minFareApplied = (MyFontTextView) rootView
                .findViewById(R.id.tvInvoiceMinFareApplied);
        basePriceInvoice = (LinearLayout) rootView
                .findViewById(R.id.llBasePriceInvoice);
        distanceCostInvoice = (LinearLayout) rootView
                .findViewById(R.id.llDistanceCostInvoice);
        timeCostInvoice = (LinearLayout) rootView
                .findViewById(R.id.llTimeCostInVoice);
        waitingTimeInvoice = (LinearLayout) rootView
                .findViewById(R.id.llWaitingTimeCostInvoice);
        taxInvoice = (LinearLayout) rootView.findViewById(R.id.llTaxInvoice);
        surgePriceInvoice = (LinearLayout) rootView
                .findViewById(R.id.llSurgePriceInvoice);

        return rootView;
    }

    /**
     * Returns "/" + distance + unit only when distance is above 1; for example, 3 and "mi" give
     * "/3mi". For 1, 0 or a negative value it returns unit alone, with no slash.
     */
    public String formatPerUnit(int distance, String unit) {
        return distance > 1 ? ("/" + distance + unit) : unit;
    }

    @Override
    public void onResponse(String response, int serviceCode) {
        // TextUtils.isEmpty rejects both null and empty responses, so neither is dispatched. Codes
        // 44 and 47 match the codes passed to JsonRequestTask in requestInvoice and submitInvoice;
        // any other code is ignored.
        if (!TextUtils.isEmpty(response)) {
            switch (serviceCode) {
                case 44:
                    AppLogger.log("GET_PROVIDER_INVOICE", response);
                    showInvoice(response);
                    break;
                case 47:
                    AppLogger.log("PROVIDER_SUBMIT_INVOICE", response);
                    handleSubmitResponse(response);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears showInvoiceMenu on the host activity, sets the title, then labels the toolbar
        // button as submit and wires it to this fragment's onClick.
        activity.showInvoiceMenu = false;
        activity.setTitle(activity.getString(R.string.text_invoice));
        activity.showToolbarButton(activity.getResources().getString(R.string.text_submit), this);

    }

    @Override
    public void onClick(View v) {

        // The clicked view is not checked, so every click delivered here, including a repeated
        // tap, sends another submit request.
        submitInvoice();

    }

}
