/*
 * Turns JSON replies from the server and map services into app state, using org.json. Most parse
 * methods check the reply's success flag and then copy fields into the stored preferences, the
 * DriverProfile or DataManager singletons, a list or object the caller passes in, or a returned
 * value. One eager singleton holds shared date and number formatters, the preference store and a
 * Context. init must run before any method that stores preferences, shows a toast, builds an image
 * URL or restarts the main screen. Failures are logged and reported as false or null, and
 * handleSessionError can end the session and relaunch the main activity.
 */
package com.jalnoria.eber.driver.parser;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalnoria.eber.driver.MainActivity;
import com.jalnoria.eber.driver.models.BankDetails;
import com.jalnoria.eber.driver.models.CityItem;
import com.jalnoria.eber.driver.models.Country;
import com.jalnoria.eber.driver.models.DataManager;
import com.jalnoria.eber.driver.models.DriverProfile;
import com.jalnoria.eber.driver.models.ProviderDocument;
import com.jalnoria.eber.driver.models.TripDetailResponse;
import com.jalnoria.eber.driver.models.CityType;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.PreferenceHelper;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * Created when the class loads, so getInstance never returns null, but the instance has no
     * preferences or context until init is called.
     */
    private static ResponseParser instance = new ResponseParser();
    /**
     * The 'Z' is quoted, so it is matched as a literal letter and no offset is read from the text.
     * Each caller sets this formatter to UTC just before parsing, so the parsed instant is read as
     * UTC.
     */
    public SimpleDateFormat utcFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Output formatters such as this one use the formatter's own time zone, which is the device
     * default unless changed. For example, an instant parsed as 13:05:00 UTC prints with an hour
     * of 15 on a device set to UTC+2.
     */
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Shared by trip history, trip info and the scheduled start time in parseTripStatus.
     * parseTripStatus changes its zone for a moment and then sets it back to the device default.
     */
    public SimpleDateFormat timeAmPmFormat = new SimpleDateFormat("h:mm a");
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Keeps at most two decimals and drops trailing zeros, for example 3.456 gives "3.46" and
     * 12.50 gives "12.5".
     */
    public DecimalFormat priceFormat = new DecimalFormat("#.##");
    /**
     * Rounds to a whole number with no decimals, for example 7.6 gives "8".
     */
    public DecimalFormat integerFormat = new DecimalFormat("#");
    public SimpleDateFormat monthYearFormat = new SimpleDateFormat(
            "MMMM yyyy");
    public SimpleDateFormat dayFormat = new SimpleDateFormat("d");
    public SimpleDateFormat dayMonthYearFormat = new SimpleDateFormat(
            "dd MMM yyyy");
    /**
     * Static, but it is only assigned in init. A method that reaches a preferences call before
     * init has run would dereference null.
     */
    private static PreferenceHelper preferences;
    /**
     * Used for toasts, for building the image host and for starting the main activity, so it must
     * be able to start activities.
     */
    private Context context;

    /**
     * Private so the eager instance is the only one, and every caller shares the same formatters
     * and context.
     */
    private ResponseParser() {

    }

    public static ResponseParser getInstance() {
        return instance;
    }


    /**
     * NEW_TASK together with CLEAR_TASK clears the existing task and starts the main activity as
     * its new root, so screens from the ended session are not kept behind it. NEW_TASK is also
     * what Android requires when startActivity is called from a Context that is not an Activity.
     */
    private void restartMainActivity() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }


    /**
     * Stores the Context and loads the preference store. It must be called before the parsers,
     * handleSessionError or imageHost are used, and later calls replace the stored context.
     */
    public void init(Context context) {
        preferences = PreferenceHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Copies fare rules from "tripservice" and trip totals from "trip" into the DriverProfile
     * singleton, and returns whether the reply was a success. Keys read with get are required: if
     * one is missing, the JSONException makes the method return false, but setters that already
     * ran keep their values. Keys read with opt fall back to NaN for doubles and 0 for ints. A
     * reply with success false writes nothing and shows no toast.
     */
    public boolean parseFareDetails(String content) {
        AppLogger.logDebug("ParseContent", content);
        boolean isSuccess;
        try {
            DriverProfile driverProfile = DriverProfile.getInstance();
            JSONObject reader = new JSONObject(content);
            // A reply without "success", or one that is not JSON, throws here and gives false
            // before anything is written.
            isSuccess = reader.getBoolean("success");
            if (isSuccess) {
                JSONObject serviceDetail = reader.getJSONObject("tripservice");
                driverProfile.setTax(serviceDetail.getDouble("tax"));
                driverProfile.setBasePriceDistance(serviceDetail.getInt("base_price_distance"));
                driverProfile.setBasePrice(serviceDetail.getDouble("base_price"));
                driverProfile.setPricePerUnitDistance(serviceDetail.getDouble("price_per_unit_distance"));
                driverProfile.setPriceForTotalTime(serviceDetail.getDouble("price_for_total_time"));
                driverProfile.setPriceForWaitingTime(serviceDetail.getDouble("price_for_waiting_time"));
                // optDouble returns NaN when the key is absent, so these four setters can receive
                // NaN instead of zero.
                driverProfile.setSurgeMultiplier(serviceDetail.optDouble("surge_multiplier"));
                driverProfile.setUserTax(serviceDetail.optDouble("user_tax"));
                driverProfile.setProviderTax(serviceDetail.optDouble("provider_tax"));
                driverProfile.setMinFare(serviceDetail.optDouble("min_fare"));
                // The "trip" object sits beside "tripservice" at the top level of the reply, not
                // inside it.
                JSONObject tripObj = reader.getJSONObject("trip");
                driverProfile.setDistanceCost(tripObj.getDouble("distance_cost"));
                driverProfile.setTimeCost(tripObj.getDouble("time_cost"));
                driverProfile.setSurgeFee(tripObj.getDouble("surge_fee"));
                driverProfile.setReferralBonus(tripObj.getDouble("referral_payment"));
                driverProfile.setPromoBonus(tripObj.getDouble("promo_payment"));
                driverProfile.setTotalDistance(tripObj.getDouble("total_distance"));
                driverProfile.setTotal(tripObj.getDouble("total"));
                driverProfile.setTotalTime(tripObj.getDouble("total_time"));
                driverProfile.setTotalWaitingTime(tripObj.getDouble("total_waiting_time"));
                driverProfile.setCurrency(tripObj.getString("currency"));
                driverProfile.setUnit(tripObj.getInt("unit"));
                driverProfile.setTaxFee(tripObj.getDouble("tax_fee"));
                driverProfile.setInvoiceNumber(tripObj.getString("invoice_number"));
                driverProfile.setTotalAfterTaxFees(tripObj.getDouble("total_after_tax_fees"));
                // Payment mode and unit are stored as raw ints. Their meaning belongs to the code
                // that reads DriverProfile.
                driverProfile.setPaymentMode(tripObj.getInt("payment_mode"));
                driverProfile.setWaitingTimeCost(tripObj.optDouble("waiting_time_cost"));
                driverProfile.setWalletPayment(tripObj.optDouble("wallet_payment"));
                driverProfile.setRemainingPayment(tripObj.getDouble("remaining_payment"));
                driverProfile.setCardPayment(tripObj.getDouble("card_payment"));
                driverProfile.setCashPayment(tripObj.getDouble("cash_payment"));
                driverProfile.setTipAmount(tripObj.getDouble("tip_amount"));
                driverProfile.setTollAmount(tripObj.getDouble("toll_amount"));
                driverProfile.setUserMiscellaneousTaxFee(tripObj.getDouble("user_miscellaneous_fee"));
                driverProfile.setUserCityTaxFee(tripObj.getDouble("user_tax_fee"));
                driverProfile.setProviderMiscellaneousTaxFee(tripObj.getDouble("provider_miscellaneous_fee"));
                driverProfile.setProviderCityTaxFee(tripObj.getDouble("provider_tax_fee"));
                driverProfile.setTripType(tripObj.optInt("trip_type"));
                driverProfile.setTripTypeAmount(tripObj.optDouble("trip_type_amount"));
                // optInt gives 0 when the flag is absent.
                driverProfile.setIsMinFareUsed(tripObj.optInt("is_min_fare_used"));

            }
        } catch (JSONException e) {
            isSuccess = false;
            AppLogger.logException("ParseContent", e);
        }
        return isSuccess;
    }

    /**
     * Request code 11 stores only the profile fields; other request codes also store session and
     * approval state. The message toast is shown before any field is read, so a missing key still
     * returns false after the toast. Exceptions of any type are caught here.
     */
    public boolean parseProfile(String content, int serviceCode) {
        AppLogger.logDebug("ParseContent", content);
        // Catching Exception rather than JSONException means a null preferences or context (before
        // init) also ends up here and gives false.
        boolean isSuccess;
        try {
            JSONObject jsonObject = new JSONObject(content);
            isSuccess = jsonObject.getBoolean("success");
            if (isSuccess) {
                AppUtils.showMessageToast(jsonObject.getString("message"),
                        context);
                preferences.putProviderId(jsonObject.getString("provider_id"));
                preferences.putPhone(jsonObject.getString("phone"));
                // optString returns an empty string for a missing bio, and the same happens for
                // gender below, so these two keys are optional.
                preferences.putBio(jsonObject.optString("bio"));
                preferences.putAddress(jsonObject.getString("address"));
                preferences.putZipCode(jsonObject.getString("zipcode"));
                preferences.putFirstName(jsonObject.getString("first_name"));
                preferences.putLastName(jsonObject.getString("last_name"));
                // The picture value is appended to the server prefix (imageHost), so it must be a
                // path relative to that host. The other picture and image fields in this class follow
                // the same rule.
                preferences.putProfilePicture(imageHost()
                        + jsonObject.getString("picture"));
                preferences.putGender(jsonObject.optString("gender"));
                preferences.putCountryPhoneCode(jsonObject.getString("country_phone_code"));
                // request code 11 skips the session and approval fields
                if (serviceCode != 11) {
                    preferences.putIsActive(jsonObject.getInt("is_active"));
                    preferences.putSessionToken(jsonObject.getString("token"));
                    preferences.putSocialId(jsonObject.optString("social_unique_id"));
                    preferences.putEmail(jsonObject.getString("email"));
                    preferences
                            .putIsDocumentUploaded(jsonObject.getInt("is_document_uploaded"));
                    preferences.putIsApproved(jsonObject.getInt("is_approved"));
                    preferences
                            .putLoginBy(jsonObject.getString("login_by"));

                    // provider type 1 belongs to a partner
                    if (jsonObject.optInt("provider_type") == 1) {
                        preferences
                                .putIsPartnerApprovedByAdmin(jsonObject
                                        .getInt("is_partner_approved_by_admin"));
                        preferences.putProviderType(jsonObject.getInt("provider_type"));
                        preferences.putPartnerEmail(jsonObject.getString("partner_email"));
                    }
                }
            } else {
                // If the failed reply has no error_code, getString throws, the exception is
                // logged, and the method still returns false.
                AppUtils.showErrorToast(jsonObject.getString("error_code"),
                        this.context);
            }
        } catch (Exception e) {
            isSuccess = false;
            AppLogger.logException("ParseContent", e);
        }
        return isSuccess;
    }

    /**
     * Fills the caller's BankDetails in place and returns true only when success is true and
     * "bankdetails" is present and not JSON null. In any other case the object is left untouched.
     * A missing inner key stops the copy partway, so the object can be partly filled when the
     * method returns false.
     */
    public boolean parseBankDetails(String content, BankDetails bankDetails) {
        AppLogger.logDebug("ParseContent", content);
        boolean isSuccess;
        try {
            JSONObject reader = new JSONObject(content);
            isSuccess = reader.getBoolean("success") && !reader.isNull("bankdetails");
            if (isSuccess) {
                JSONObject obj = reader.getJSONObject("bankdetails");
                bankDetails.setId(obj.getString("_id"));
                bankDetails.setAccountHolderName(obj
                        .getString("bank_account_holder_name"));
                bankDetails.setAccountNumber(obj.getString("bank_account_number"));
                bankDetails.setBankName(obj.getString("bank_name"));
                bankDetails.setBankBranch(obj.getString("bank_branch"));
                bankDetails.setBankUniqueCode(obj.getString("bank_unique_code"));
                bankDetails.setSwiftCode(obj.getString("bank_swift_code"));
                bankDetails.setBeneficiaryAddress(obj
                        .getString("bank_beneficiary_address"));


            }
        } catch (JSONException e) {
            isSuccess = false;
            AppLogger.logException("ParseContent", e);
        }
        return isSuccess;
    }

    /**
     * Appends one TripDetailResponse per element of "trips" to the caller's list without clearing
     * it first. If one element has a missing key or a bad timestamp, the trips added before it
     * stay in the list and the method returns false. A reply with success false shows the error
     * toast and adds nothing.
     */
    public boolean parseTripHistory(String content,
                                    ArrayList<TripDetailResponse> tripList) {

        AppLogger.logDebug("ParseContent", content);
        boolean isSuccess = false;
        try {
            JSONObject reader = new JSONObject(content);
            isSuccess = reader.getBoolean("success");
            if (isSuccess) {
                JSONArray array = reader.getJSONArray("trips");
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    TripDetailResponse tripHistory = new TripDetailResponse();
                    tripHistory.setTripId(obj.getString("trip_id"));
                    // The server host is put in front of the picture path, so the stored URL is
                    // complete.
                    tripHistory.setUserPicture(imageHost()
                            + obj.getString("picture"));
                    tripHistory.setUserFirstName(obj.getString("first_name"));
                    tripHistory.setUserLastName(obj.getString("last_name"));
                    // total and time are read with optString, so a missing value becomes an empty
                    // string rather than a failure.
                    tripHistory.setTotal(obj.optString("total"));
                    // Set on every pass because parseTripStatus and the other parsers share this
                    // formatter. Setting it here keeps the UTC reading in place whatever ran
                    // before.
                    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date = utcFormat.parse(obj
                            .getString("user_create_time"));
                    // The same instant is written twice: as a full date and time, and as a 12-hour
                    // clock time, both in the device zone.
                    tripHistory.setDate(dateTimeFormat.format(date));
                    tripHistory.setTripTime(timeAmPmFormat.format(date));
                    tripHistory.setTotalTime(obj.optString("time"));
                    tripHistory.setCurrency(obj.getString("currency"));
                    tripHistory.setUnit(obj.getInt("unit"));
                    tripHistory.setIsTripCancelledByProvider(obj
                            .getInt("is_trip_cancelled_by_provider"));
                    tripList.add(tripHistory);
                }
            } else {
                AppUtils
                        .showErrorToast(reader.getString("error_code"), context);
            }

        } catch (JSONException e) {
            isSuccess = false;
            AppLogger.logException("ParseContent", e);
        } catch (ParseException e) {
            isSuccess = false;
            AppLogger.logException("ParseContent", e);
        }
        return isSuccess;
    }

    /**
     * Reads provider documents into the caller's list, which is not cleared. isFirst chooses the
     * array key, "providerdocument" when true and "document_list" otherwise. This method writes
     * nothing to the log on success. A missing required key stops the loop and returns false,
     * keeping the documents already added.
     */
    public boolean parseDocuments(String response,
                                  ArrayList<ProviderDocument> documents, boolean isFirst) {
        boolean isSuccess = false;
        try {
            JSONObject reader = new JSONObject(response);
            isSuccess = reader.getBoolean("success");
            if (isSuccess) {
                JSONArray array;
                if (isFirst) {
                    array = reader.getJSONArray("providerdocument");
                } else {
                    array = reader.getJSONArray("document_list");
                }

                int size = array.length();
                for (int i = 0; i < size; i++) {
                    ProviderDocument document = new ProviderDocument();
                    JSONObject object = array.getJSONObject(i);

                    document.setId(object.getString("_id"));
                    document.setDocumentPicture(imageHost()
                            + object.getString("document_picture"));
                    document.setName(object.getString("name"));
                    document.setIsUploaded(object.getInt("is_uploaded"));
                    document.setIsExpiredDate(object
                            .getBoolean("is_expired_date"));
                    document.setIsUniqueCode(object.getBoolean("is_unique_code"));
                    document.setOption(object.getInt("option"));
                    // An absent or empty unique_code is stored as an empty string, so the document
                    // never holds null for this field.
                    if (!TextUtils.isEmpty(object.optString("unique_code"))) {
                        document.setUniqueCode(object.optString("unique_code"));
                    } else {
                        document.setUniqueCode("");
                    }
                    if (!TextUtils.isEmpty(object.optString("expired_date"))) {
                        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                        // A bad expiry timestamp is handled here rather than in the outer catch.
                        // It blanks only this document's date and does not fail the whole parse.
                        try {
                            Date date = utcFormat.parse(object
                                    .getString("expired_date"));
                            // Only the calendar date (yyyy-MM-dd) is kept, taken in the device
                            // zone. Near midnight UTC, this can differ by a day from the UTC date.
                            document.setExpiredDate(dateFormat.format(date));
                        } catch (ParseException e) {
                            document.setExpiredDate("");
                            AppLogger.logException("ParseContent", e);
                        }
                    } else {
                        document.setExpiredDate("");
                    }
                    documents.add(document);
                }

            }

        } catch (JSONException e) {
            isSuccess = false;
            AppLogger.logException("ParseContent", e);
        }
        return isSuccess;
    }

    /**
     * Loads the current trip into the DataManager singleton and saves the trip id in preferences.
     * Fields are written in order, so a missing required key or an unreadable schedule time leaves
     * earlier fields updated and returns false. A reply with success false writes nothing and
     * shows no toast.
     */
    public boolean parseTripStatus(String response) {
        AppLogger.logDebug("ParseContent", response);
        boolean isSuccess;
        try {
            JSONObject reader = new JSONObject(response);
            isSuccess = reader.getBoolean("success");
            if (isSuccess) {
                DataManager dataManager = DataManager.getInstance();
                JSONObject tripObj = reader.getJSONObject("trip");
                dataManager.setIsTip(tripObj.getBoolean("is_tip"));
                dataManager.setIsToll(tripObj.getBoolean("is_toll"));
                // The trip id is the only value here that goes to persistent preferences. The rest
                // lives in DataManager.
                preferences.putTripId(tripObj.getString("_id"));
                dataManager.setIsTripEnd(tripObj.getInt("is_trip_end"));
                dataManager.setDestinationAddress(tripObj
                        .getString("destination_address"));
                dataManager.setSourceAddress(tripObj.getString("source_address"));
                dataManager.setUserId(tripObj.getString("user_id"));
                dataManager.setPaymentMode(tripObj.optInt("payment_mode"));
                dataManager.setIsProviderStatus(tripObj
                        .getInt("is_provider_status"));
                dataManager
                        .setIsTripCancelled(tripObj.getInt("is_trip_cancelled"));
                dataManager.setIsProviderAccepted(tripObj
                        .getInt("is_provider_accepted"));
                dataManager.setCurrency(tripObj.getString("currency"));
                dataManager.setUnit(tripObj.getInt("unit"));
                dataManager.setUniqueId(tripObj.getString("unique_id"));
                dataManager.setTripType(tripObj.optInt("trip_type"));
                // trip type 5 carries a schedule start time shown in the trip's own time zone
                if (tripObj.optInt("trip_type") == 5) {
                    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // When schedule_start_time is missing, optString gives an empty string, parse
                    // throws ParseException, and the method returns false.
                    Date date = utcFormat
                            .parse(tripObj
                                    .optString("schedule_start_time"));
                    // The trip's zone is set on the shared formatter for this one time, then the
                    // device zone is put back for trip history and trip info times.
                    timeAmPmFormat.setTimeZone(TimeZone.getTimeZone(tripObj.getString("timezone")));
                    dataManager.setScheduleStartTime(timeAmPmFormat.format(date));
                    timeAmPmFormat.setTimeZone(TimeZone.getDefault());
                }

                JSONArray sourceArray = tripObj
                        .getJSONArray("sourceLocation");
                // Each location array is read as [latitude, longitude], and both values are stored
                // as strings.
                dataManager.setSourceLatitude(sourceArray.getString(0));
                dataManager.setSourceLongitude(sourceArray.getString(1));
                JSONArray destinationArray = tripObj
                        .getJSONArray("destinationLocation");
                dataManager.setDestinationLatitude(destinationArray.getString(0));
                dataManager.setDestinationLongitude(destinationArray.getString(1));
                // These three values and the map pin come from the top level of the reply, not
                // from "trip". They are optional, so when absent they become 0, an empty string or
                // NaN.
                dataManager.setTotalWaitTime(reader.optInt("total_wait_time"));
                dataManager.setWaitingTimeStartAfterMinute(reader
                        .optString("waiting_time_start_after_minute"));
                dataManager.setPriceForWaitingTime(reader
                        .optDouble("price_for_waiting_time"));
                // With no map_pin_image_url, the stored value is just the image host with nothing
                // after it.
                dataManager.setMapPinImageUrl(imageHost()
                        + reader.optString("map_pin_image_url"));


            }

        } catch (JSONException e) {
            isSuccess = false;
            AppLogger.logException("ParseContent", e);
        } catch (ParseException e) {
            isSuccess = false;
            // This catch prints the stack trace instead of going through AppLogger.
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Clears the caller's list before checking success, so any failure leaves it empty or with
     * only the cities read before the error. Each entry is built from the city name and its _id.
     */
    public boolean parseCities(String response,
                               ArrayList<CityItem> cities) {
        boolean isSuccess = false;
        try {
            JSONObject reader = new JSONObject(response);
            cities.clear();
            isSuccess = reader.getBoolean("success");
            if (isSuccess) {
                JSONArray array = reader.getJSONArray("city");
                int size = array.length();
                for (int index = 0; index < size; index++) {
                    cities.add(new CityItem(array.getJSONObject(
                            index).getString("cityname"), array
                            .getJSONObject(index).getString("_id")));
                }
            }
        } catch (Exception e) {
            isSuccess = false;
            AppLogger.logException("ParseContent", e);
        }
        return isSuccess;
    }

    /**
     * Copies the rider's name, phone, phone code and picture into DataManager. The time left to
     * respond is read from the top level of the reply, not from "user". A missing key stops the
     * copy and returns false, and the fields already set stay set.
     */
    public boolean parseUserInfo(String response) {
        AppLogger.logDebug("ParseContent", response);
        boolean isSuccess;
        try {
            JSONObject jsonObject = new JSONObject(response);
            isSuccess = jsonObject.getBoolean("success");
            if (isSuccess) {
                DataManager dataManager = DataManager.getInstance();
                JSONObject userObj = jsonObject.getJSONObject("user");
                dataManager.setUserFirstName(userObj.getString("first_name"));
                dataManager.setUserLastName(userObj.getString("last_name"));
                dataManager.setUserPicture(imageHost()
                        + userObj.getString("picture"));
                dataManager.setUserPhone(userObj.getString("phone"));
                dataManager.setUserCountryPhoneCode(userObj
                        .getString("country_phone_code"));
                dataManager
                        .setTimeLeftToRespondsTrip(jsonObject.getInt("time_left_to_responds_trip"));
            }

        } catch (JSONException e) {
            isSuccess = false;
            AppLogger.logException("ParseContent", e);
        }
        return isSuccess;
    }

    /**
     * Rebuilds the caller's list of vehicle types for a city. The list is cleared only after
     * success is confirmed, so a failed reply keeps the old contents and shows the error toast. A
     * missing key after the clear leaves a partial list and returns false.
     */
    public boolean parseCityTypes(String content, ArrayList<CityType> cityTypes) {
        AppLogger.logDebug("ParseContent", content);
        boolean isSuccess = false;
        try {
            JSONObject reader = new JSONObject(content);
            isSuccess = reader.getBoolean("success");
            if (isSuccess) {
                cityTypes.clear();
                JSONObject cityObject = reader.getJSONObject("city_detail");
                JSONArray array = reader.getJSONArray("citytypes");
                int size = array.length();
                CityType cityType = null;
                JSONObject obj = null;
                for (int index = 0; index < size; index++) {
                    cityType = new CityType();
                    obj = array.getJSONObject(index);
                    cityType.setBasePrice(obj.getDouble("base_price"));
                    cityType.setId(obj.getString("_id"));
                    cityType.setTypeId(obj.getString("typeid"));
                    cityType.setPricePerUnitDistance(obj
                            .getDouble("price_per_unit_distance"));
                    cityType.setMaxSpace(obj.getInt("max_space"));
                    cityType.setCancellationFee(obj
                            .getDouble("cancellation_fee"));
                    cityType.setPriceForTotalTime(obj
                            .getDouble("price_for_total_time"));
                    cityType.setPriceForWaitingTime(obj
                            .getDouble("price_for_waiting_time"));
                    cityType.setBasePriceDistance(obj
                            .getInt("base_price_distance"));
                    cityType.setTax(obj.getDouble("tax"));
                    cityType.setProviderProfit(obj
                            .getDouble("provider_profit"));
                    cityType.setMinFare(obj.getDouble("min_fare"));
                    // Currency comes from the top level and unit from "city_detail", so every
                    // entry in the list gets the same two values.
                    cityType.setCurrency(reader.getString("currency"));
                    cityType.setUnit(cityObject.getInt("unit"));
                    JSONObject typeDetails = obj.getJSONObject("type_details");
                    // typename and service_type are optional (an empty string and 0 when absent),
                    // but type_image_url is required.
                    cityType.setTypeName(typeDetails.optString("typename"));
                    cityType.setTypeImageUrl(imageHost()
                            + typeDetails.getString("type_image_url"));
                    cityType.setServiceType(typeDetails.optInt("service_type"));
                    cityTypes.add(cityType);
                }
            } else {
                AppUtils.showErrorToast(reader.getString("error_code"),
                        context);
            }
        } catch (JSONException e) {
            isSuccess = false;
            AppLogger.logException("ParseContent", e);
        }
        return isSuccess;
    }

    /**
     * Saves four settings strings from the reply into preferences. All four are required, so a
     * missing one makes the method return false after the ones before it have been saved.
     */
    public boolean parseAppSettings(String response) {

        AppLogger.logDebug("ParseContent", response);
        boolean isSuccess;
        try {
            JSONObject reader = new JSONObject(response);
            isSuccess = reader.getBoolean("success");
            if (isSuccess) {
                preferences.putGoogleAndroidKey(reader
                        .getString("android_provider_app_google_key"));
                preferences.putHotlineAppId(reader
                        .getString("hotline_app_id"));
                preferences.putHotlineAppKey(reader
                        .getString("hotline_app_key"));
                preferences.putTwilioNumber(reader
                        .getString("twilio_number"));


            }

        } catch (JSONException e) {
            isSuccess = false;
            AppLogger.logException("ParseContent", e);
        }

        return isSuccess;
    }

    /**
     * Does not read the success flag. The reply only needs a "country" array, and without one the
     * method returns false and the caller's list keeps its old contents, because the clear happens
     * after the array is found.
     */
    public boolean parseCountries(String response,
                                  ArrayList<Country> countries) {

        AppLogger.logDebug("ParseContent", response);
        boolean isSuccess;
        try {
            JSONObject reader = new JSONObject(response);
            JSONArray array = reader.getJSONArray("country");
            int size = array.length();
            JSONObject obj = null;
            Country country = null;
            countries.clear();
            for (int index = 0; index < size; index++) {
                country = new Country();
                obj = array.getJSONObject(index);
                // Only entries whose phone code equals this exact string are kept. The result can
                // be empty and the method still returns true, for example when the array holds no
                // matching entry.
                if (TextUtils.equals(obj.getString("countryphonecode"), "+964")) {
                    country.setCountryPhoneCode(obj.getString("countryphonecode"));
                    country.setCountryName(obj.getString("countryname"));
                    country.setPhoneNumberMaxLength(obj.getInt("phone_number_length"));
                    country.setPhoneNumberMinLength(obj
                            .getInt("phone_number_min_length"));
                    countries.add(country);
                }
            }
            isSuccess = true;

        } catch (JSONException e) {
            isSuccess = false;
            AppLogger.logException("ParseContent", e);
        }
        return isSuccess;
    }

    /**
     * Builds one TripDetailResponse from "trip", "user" and "map", or returns null when success is
     * false or a required key or timestamp is bad. Unlike trip history, the date is written
     * without the time of day.
     */
    public TripDetailResponse parseTripInfo(String response) {
        AppLogger.logDebug("ParseContent", response);
        TripDetailResponse tripDetail;

        try {
            JSONObject reader = new JSONObject(response);
            boolean isSuccess = reader.getBoolean("success");
            if (isSuccess) {
                JSONObject tripObj = reader.getJSONObject("trip");
                tripDetail = new TripDetailResponse();

                tripDetail.setSourceAddress(tripObj
                        .getString("source_address"));
                tripDetail.setDestinationAddress(tripObj
                        .getString("destination_address"));
                tripDetail.setTripId(tripObj.getString("_id"));
                tripDetail.setTotalDistance(tripObj
                        .getString("total_distance"));
                tripDetail.setTotal(tripObj.getString("total"));

                utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date =
                        utcFormat.parse(tripObj
                                .getString("user_create_time"));
                tripDetail.setDate(dateFormat.format(date));
                tripDetail.setTripTime(timeAmPmFormat.format(date));
                tripDetail.setTotalTime(tripObj.getString("total_time"));
                tripDetail.setIsTripCancelledByProvider(tripObj
                        .getInt("is_trip_cancelled_by_provider"));
                tripDetail.setProviderServiceFees(tripObj
                        .getDouble("provider_service_fees"));
                tripDetail.setIsCancellationFee(tripObj
                        .optInt("is_cancellation_fee"));
                tripDetail.setIsTripCompleted(tripObj
                        .optInt("is_trip_completed"));
                tripDetail.setIsTripEnd(tripObj.optInt("is_trip_end"));
                tripDetail
                        .setUniqueId(tripObj.optString("unique_id"));
                tripDetail
                        .setIsUserRated(tripObj.optInt("is_user_rated"));
                tripDetail.setIsTripCancelled(tripObj
                        .optInt("is_trip_cancelled"));

                JSONObject userObj = reader.getJSONObject("user");
                tripDetail.setUserFirstName(userObj.getString("first_name"));
                tripDetail.setUserLastName(userObj.getString("last_name"));
                tripDetail.setUserPicture(imageHost()
                        + userObj.getString("picture"));
                tripDetail.setUserPhone(userObj.getString("phone"));
                tripDetail.setMapImage(reader.getString("map"));
                // Fills DriverProfile's fare fields from the same reply. Its boolean result is not
                // used here, so a reply with no fare data still returns the trip detail.
                parseFareDetails(response);
            } else {
                AppUtils.showErrorToast(reader.getString("error_code"),
                        context);
                tripDetail = null;
            }

        } catch (JSONException e) {
            tripDetail = null;
            AppLogger.logException("ParseContent", e);
        } catch (ParseException e) {
            tripDetail = null;
            AppLogger.logException("ParseContent", e);
        }
        return tripDetail;
    }

    /**
     * Clears the caller's list and then fills it with pickup points, returning that same list. A
     * reply with success false or missing gives an empty list. An error partway returns the points
     * added so far, and the error is only logged.
     */
    public ArrayList<LatLng> parsePickupLocations(String response,
                                                  ArrayList<LatLng> points) {
        try {
            points.clear();
            JSONObject reader = new JSONObject(response);
            if (reader.optBoolean("success")) {
                JSONArray pickupLocations = reader
                        .getJSONArray("pickup_locations");
                int count = pickupLocations.length();
                for (int index = 0; index < count; index++) {
                    // The location array is read as [latitude, longitude], the same order
                    // parseTripStatus uses.
                    double lat = pickupLocations.getJSONObject(index)
                            .getJSONArray("sourceLocation").getDouble(0);
                    double lng = pickupLocations.getJSONObject(index)
                            .getJSONArray("sourceLocation").getDouble(1);
                    points.add(new LatLng(lat, lng));
                }
            }
        } catch (Exception e) {
            AppLogger.logException("ParseContent", e);
        }
        return points;
    }

    /**
     * Reads only the first destination address and the first element of the first row. It returns
     * a map with the keys destination_addresses, distance and duration, or null if any of those
     * required parts is missing.
     */
    public HashMap<String, String> parseDistanceMatrix(String response) {
        AppLogger.logDebug("ParseContent", response);
        HashMap<String, String> metaData = new HashMap<>();
        try {

            JSONObject reader = new JSONObject(response);

            metaData.put(
                    "destination_addresses",
                    reader.getJSONArray(
                            "destination_addresses").getString(0));

            JSONObject rowObj = reader.getJSONArray("rows").getJSONObject(0)
                    .getJSONArray("elements").getJSONObject(0);
            // An element with no distance (or no duration below) is stored as "0" rather than
            // causing a failure. For example, an element holding only {"duration":{"value":600}}
            // gives distance "0" and duration "600".
            if (rowObj.has("distance")) {
                String distance = rowObj.getJSONObject(
                        "distance").getString("value");
                metaData.put("distance",
                        distance);
            } else {
                metaData.put("distance", "0");
            }

            if (rowObj.has("duration")) {
                metaData.put(
                        "duration",
                        rowObj.getJSONObject(
                                "duration")
                                .getString("value"));
            } else {
                metaData.put("duration", "0");
            }

            return metaData;
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
            return null;
        }

    }

    /**
     * Returns false when the caller should stop handling the reply: when the reply is empty, or
     * when it carries one of the two session-ending codes. Every other reply returns true,
     * including success replies, other error codes and text that is not JSON, which is only
     * logged.
     */
    public boolean handleSessionError(String response) {
        if (TextUtils.isEmpty(response)) {
            AppLogger.logDebug("HTTP_RESPONSE", response);
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A reply with no success key counts as a failure here, because optBoolean returns
            // false when the key is absent.
            if (!jsonObject.optBoolean("success")) {
                String retCode = jsonObject.optString("error_code");
                // these error codes end the session: clear the token and restart
                if (TextUtils.equals(retCode, "451")
                        || TextUtils.equals(retCode, "479")) {
                    AppLogger.logDebug("HTTP_RESPONSE", response);
                    AppUtils.showErrorToast(retCode, this.context);
                    // The token is cleared before the restart, so the relaunched main activity
                    // finds no session.
                    preferences.putSessionToken(null);
                    restartMainActivity();
                    return false;
                }
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
        }
        return true;
    }

    // the host the picture paths in replies belong to, following the server setting
    public String imageHost() {
        return JsonRequestTask.toServerUrl(context, "https://www.ride-app.example/");
    }

    /**
     * Reads the first geocoding result into a map with lat and lng as strings, plus any of
     * locality, two administrative levels and country. Returns null when status is not "OK" or a
     * required part is missing.
     */
    public HashMap<String, String> parseGeocode(String response) {
        AppLogger.logDebug("ParseContent", response);
        HashMap<String, String> metaData = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if (status.equals("OK")) {
                JSONObject result = jsonObject.getJSONArray("results")
                        .getJSONObject(0);
                JSONArray addressArray = result
                        .getJSONArray("address_components");
                JSONObject geometryObj = result.getJSONObject("geometry");
                metaData.put("lat",
                        geometryObj.getJSONObject("location").getString("lat"));
                metaData.put("lng",
                        geometryObj.getJSONObject("location").getString("lng"));
                for (int index = 0; index < addressArray.length(); index++) {
                    JSONObject addressObj = addressArray.getJSONObject(index);
                    JSONArray typeArray = addressObj.getJSONArray("types");
                    // Only the first entry of each component's types array is checked. A component
                    // whose matching type is not listed first is skipped, and a later component of
                    // the same type replaces an earlier value in the map.
                    if ("locality".equals(typeArray.get(0).toString())) {
                        metaData.put("locality",
                                addressObj.getString("long_name"));
                    } else if ("administrative_area_level_2".equals(typeArray
                            .get(0).toString())) {
                        metaData.put("administrative_area_level_2",
                                addressObj.getString("long_name"));
                    } else if ("administrative_area_level_1".equals(typeArray
                            .get(0).toString())) {
                        metaData.put("administrative_area_level_1",
                                addressObj.getString("long_name"));
                    } else if ("country".equals(typeArray.get(0).toString())) {
                        metaData.put("country",
                                addressObj.getString("long_name"));
                    }
                }
                return metaData;
            }
        } catch (JSONException e) {
            AppLogger.logException("ParseContent", e);
        }
        return null;

    }

}
