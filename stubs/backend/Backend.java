// Stand-in for the app's backend: the state (loaded from data.json) and the work behind each path.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

class Backend {

    // error codes; 451 is one the app treats as a session error
    static final String ERR_SESSION = "451";
    static final String ERR_PHONE_UNKNOWN = "101";
    static final String ERR_WRONG_PASSWORD = "102";
    static final String ERR_SOCIAL_UNKNOWN = "103";
    static final String ERR_EMAIL_UNKNOWN = "104";
    static final String ERR_PHONE_TAKEN = "105";
    static final String ERR_EMAIL_TAKEN = "106";
    static final String ERR_OLD_PASSWORD = "107";
    static final String ERR_BAD_REQUEST = "108";
    static final String ERR_DOCUMENT_UNKNOWN = "109";
    static final String ERR_VEHICLE_UNKNOWN = "110";
    static final String ERR_VEHICLE_NOT_APPROVED = "111";
    static final String ERR_TRIP_UNKNOWN = "112";
    static final String ERR_ALREADY_RATED = "113";
    static final String ERR_NO_EARNING = "114";
    static final String ERR_NO_INVOICE = "115";
    static final String ERR_AMOUNT = "116";

    static final DateTimeFormatter UTC_FORMAT = DateTimeFormatter
            .ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    static class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final String baseUrl;
    private final JSONObject settings;
    private final JSONObject appKeys;
    private final JSONArray countries;
    private final JSONArray documentTypes;
    private final JSONObject walletSettings;
    private final String termsHtml;
    private final List<JSONObject> providers = new ArrayList<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONObject> services = new HashMap<>();
    private final List<JSONObject> trips = new ArrayList<>();
    private final Map<String, JSONObject> payments = new HashMap<>();
    private final Map<String, Upload> files = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;
    private boolean nextPaymentPaid;
    private String lastOtp;
    private String lastPassword;

    Backend(String dataJson, String baseUrl) throws JSONException {
        this.baseUrl = baseUrl;
        JSONObject data = new JSONObject(dataJson);
        settings = data.getJSONObject("settings");
        appKeys = data.getJSONObject("app_keys");
        countries = data.getJSONArray("countries");
        documentTypes = data.getJSONArray("document_types");
        walletSettings = data.getJSONObject("wallet");
        termsHtml = data.getString("terms_html");
        JSONArray array = data.getJSONArray("users");
        for (int i = 0; i < array.length(); i++) {
            users.put(array.getJSONObject(i).getString("_id"), array.getJSONObject(i));
        }
        array = data.getJSONArray("trip_services");
        for (int i = 0; i < array.length(); i++) {
            services.put(array.getJSONObject(i).getString("_id"), array.getJSONObject(i));
        }
        array = data.getJSONArray("providers");
        for (int i = 0; i < array.length(); i++) {
            JSONObject provider = array.getJSONObject(i);
            provider.put("token", "");
            provider.put("device_token", "");
            provider.put("documents", makeDocuments(provider.getString("_id"),
                    provider.getString("country_phone_code"), provider.getJSONArray("documents")));
            providers.add(provider);
        }
        // trip times are stored as days ago and a UTC time of day
        JSONObject defaults = data.getJSONObject("trip_defaults");
        Instant now = Instant.now();
        array = data.getJSONArray("trips");
        for (int i = 0; i < array.length(); i++) {
            JSONObject trip = array.getJSONObject(i);
            for (Iterator<String> keys = defaults.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!trip.has(key)) {
                    trip.put(key, defaults.get(key));
                }
            }
            Instant created = LocalDate.now(ZoneOffset.UTC).minusDays(trip.getInt("days_ago"))
                    .atTime(LocalTime.parse(trip.getString("time"))).toInstant(ZoneOffset.UTC);
            if (created.isAfter(now)) {
                created = now;
            }
            trip.remove("days_ago");
            trip.remove("time");
            trip.put("user_create_time", UTC_FORMAT.format(created));
            trips.add(trip);
        }
    }

    synchronized void changeSetting(String key, Object value) {
        try {
            settings.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    synchronized void markNextPaymentPaid() {
        nextPaymentPaid = true;
    }

    synchronized String lastOtp() {
        return lastOtp;
    }

    synchronized String lastPassword() {
        return lastPassword;
    }

    synchronized String providerValue(String providerId, String key) {
        JSONObject provider = findProvider("_id", providerId);
        return provider == null ? null : provider.optString(key);
    }

    synchronized Reply handle(String path, JSONObject params, Map<String, Upload> uploads)
            throws JSONException {
        switch (path) {
            case "getsettingdetail":
                return ok(copy(settings));
            case "getappkeys":
                return ok(copy(appKeys));
            case "country_list":
                return ok(new JSONObject().put("country", countries));
            case "terms":
                return html(termsHtml);
            case "payment":
                return payment(params);
            case "map":
                return map(params);
            case "providerslogin":
                return login(params);
            case "forgotpassword":
                return forgotPassword(params);
            case "providerregister":
                return register(params, uploads);
            case "verification":
                return verification(params);
            default:
                break;
        }
        Upload stored = files.get(path);
        if (stored != null) {
            return new Reply(200, "application/octet-stream", stored.bytes);
        }
        if (!isProviderPath(path)) {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject provider = findProvider("_id", params.optString("provider_id"));
        if (provider == null || provider.optString("token").isEmpty()
                || !provider.optString("token").equals(params.optString("token"))) {
            return error(ERR_SESSION);
        }
        switch (path) {
            case "providerlogout":
                provider.put("token", "");
                return ok(message("Logged out successfully"));
            case "updateproviderdevicetoken":
                provider.put("device_token", params.optString("device_token"));
                return ok(message("Device token updated"));
            case "providerupdatedetail":
                return updateProfile(provider, params, uploads);
            case "getproviderdocument":
                return ok(new JSONObject().put("providerdocument", provider.getJSONArray("documents"))
                        .put("is_document_uploaded", isDocumentUploaded(provider)));
            case "uploaddocument":
                return uploadDocument(provider, params, uploads);
            case "get_provider_vehicle_list":
                return vehicleList(provider);
            case "change_current_vehicle":
                return changeVehicle(provider, params);
            case "add_provider_vehicle":
                return saveVehicle(provider, params, null);
            case "update_provider_vehicle":
            case "get_provider_vehicle_detail":
                JSONObject vehicle = findIn(provider.getJSONArray("vehicles"),
                        params.optString("vehicle_id"));
                if (vehicle == null) {
                    return error(ERR_VEHICLE_UNKNOWN);
                }
                if (path.equals("get_provider_vehicle_detail")) {
                    return ok(new JSONObject().put("vehicle_detail", vehicleJson(provider, vehicle)));
                }
                return saveVehicle(provider, params, vehicle);
            case "get_wallet_detail_provider":
                return ok(new JSONObject().put("wallet", provider.getDouble("wallet"))
                        .put("minimum_amount", walletSettings.getDouble("minimum_amount"))
                        .put("wallet_currency_code", provider.getString("currency")));
            case "add_wallet_amount_provider":
                return addWalletAmount(provider, params);
            case "providerhistory":
                return history(provider);
            case "providertripdetail":
                return tripDetail(provider, params);
            case "providergiverating":
                return giveRating(provider, params);
            case "get_weekly_earning_detail":
                return weeklyEarning(provider, params);
            case "getproviderinvoice":
                return invoice(provider, params);
            case "provider_submit_invoice":
                return submitInvoice(provider, params);
            default:
                return error(ERR_BAD_REQUEST);
        }
    }

    private static boolean isProviderPath(String path) {
        switch (path) {
            case "providerlogout":
            case "updateproviderdevicetoken":
            case "providerupdatedetail":
            case "getproviderdocument":
            case "uploaddocument":
            case "get_provider_vehicle_list":
            case "change_current_vehicle":
            case "add_provider_vehicle":
            case "update_provider_vehicle":
            case "get_provider_vehicle_detail":
            case "get_wallet_detail_provider":
            case "add_wallet_amount_provider":
            case "providerhistory":
            case "providertripdetail":
            case "providergiverating":
            case "get_weekly_earning_detail":
            case "getproviderinvoice":
            case "provider_submit_invoice":
                return true;
            default:
                return false;
        }
    }

    // ---- sign in, register, profile

    private Reply login(JSONObject params) throws JSONException {
        JSONObject provider;
        if (params.optString("login_by", "manual").equals("manual")) {
            provider = findByPhone(params.optString("country_phone_code"), params.optString("phone"));
            if (provider == null) {
                return error(ERR_PHONE_UNKNOWN);
            }
            if (!provider.getString("password").equals(params.optString("password"))) {
                return error(ERR_WRONG_PASSWORD);
            }
        } else {
            String socialId = params.optString("social_unique_id");
            provider = socialId.isEmpty() ? null : findProvider("social_unique_id", socialId);
            if (provider == null) {
                return error(ERR_SOCIAL_UNKNOWN);
            }
        }
        startSession(provider, params);
        return ok(profile(provider, "Signed in successfully"));
    }

    private Reply forgotPassword(JSONObject params) throws JSONException {
        String email = params.optString("email");
        JSONObject provider = email.isEmpty() ? null : findProvider("email", email);
        if (provider == null) {
            return error(ERR_EMAIL_UNKNOWN);
        }
        lastPassword = "new" + (100000 + random.nextInt(900000));
        provider.put("password", lastPassword);
        return ok(message("A new password has been sent to your email"));
    }

    private Reply register(JSONObject params, Map<String, Upload> uploads) throws JSONException {
        String loginBy = params.optString("login_by", "manual");
        String[] required = {"first_name", "last_name", "email", "country_phone_code", "phone"};
        for (String key : required) {
            if (params.optString(key).trim().isEmpty()) {
                return error(ERR_BAD_REQUEST);
            }
        }
        if (loginBy.equals("manual") ? params.optString("password").length() < 6
                : params.optString("social_unique_id").isEmpty()) {
            return error(ERR_BAD_REQUEST);
        }
        if (findByPhone(params.optString("country_phone_code"), params.optString("phone")) != null) {
            return error(ERR_PHONE_TAKEN);
        }
        if (findProvider("email", params.optString("email")) != null) {
            return error(ERR_EMAIL_TAKEN);
        }
        JSONObject provider = new JSONObject();
        String id = "p" + nextId++;
        provider.put("_id", id);
        provider.put("unique_id", nextId);
        String[] keys = {"first_name", "last_name", "email", "country_phone_code", "phone",
                "password", "social_unique_id", "gender", "bio", "address", "zipcode"};
        for (String key : keys) {
            provider.put(key, params.optString(key));
        }
        provider.put("login_by", loginBy);
        provider.put("picture", "");
        provider.put("is_active", 0);
        provider.put("is_approved", 0);
        provider.put("provider_type", 0);
        provider.put("wallet", 0);
        provider.put("currency", "$");
        provider.put("current_vehicle_id", "");
        provider.put("current_trip_id", "");
        provider.put("device_token", "");
        provider.put("vehicles", new JSONArray());
        provider.put("documents", makeDocuments(id, provider.getString("country_phone_code"),
                new JSONArray()));
        storePicture(provider, uploads);
        providers.add(provider);
        startSession(provider, params);
        return ok(profile(provider, "Registered successfully"));
    }

    private Reply verification(JSONObject params) throws JSONException {
        if (params.optString("phone").isEmpty()) {
            return error(ERR_BAD_REQUEST);
        }
        if (findByPhone(params.optString("country_phone_code"), params.optString("phone")) != null) {
            return error(ERR_PHONE_TAKEN);
        }
        lastOtp = String.valueOf(100000 + random.nextInt(900000));
        return ok(new JSONObject().put("otpForSMS", lastOtp));
    }

    private Reply updateProfile(JSONObject provider, JSONObject params, Map<String, Upload> uploads)
            throws JSONException {
        if (provider.getString("login_by").equals("manual")
                && !provider.getString("password").equals(params.optString("old_password"))) {
            return error(ERR_OLD_PASSWORD);
        }
        JSONObject other = findByPhone(params.optString("country_phone_code", provider.getString("country_phone_code")),
                params.optString("phone", provider.getString("phone")));
        if (other != null && other != provider) {
            return error(ERR_PHONE_TAKEN);
        }
        String[] keys = {"first_name", "last_name", "phone", "country_phone_code", "bio", "address",
                "zipcode", "gender"};
        for (String key : keys) {
            if (params.has(key)) {
                provider.put(key, params.getString(key));
            }
        }
        if (!params.optString("new_password").isEmpty()) {
            provider.put("password", params.getString("new_password"));
        }
        storePicture(provider, uploads);
        return ok(profile(provider, "Profile updated successfully"));
    }

    private void startSession(JSONObject provider, JSONObject params) throws JSONException {
        provider.put("token", UUID.randomUUID().toString().replace("-", ""));
        if (!params.optString("device_token").isEmpty()) {
            provider.put("device_token", params.getString("device_token"));
        }
    }

    private void storePicture(JSONObject provider, Map<String, Upload> uploads) throws JSONException {
        Upload picture = uploads.get("pictureData");
        if (picture != null && picture.bytes.length > 0) {
            String path = "profile_pictures/" + provider.getString("_id") + "_" + nextId++
                    + extension(picture.fileName);
            files.put(path, picture);
            provider.put("picture", path);
        }
    }

    private JSONObject profile(JSONObject provider, String message) throws JSONException {
        JSONObject profile = message(message);
        String[] keys = {"_id", "first_name", "last_name", "email", "country_phone_code", "phone",
                "gender", "bio", "address", "zipcode", "picture", "token", "login_by",
                "social_unique_id", "is_active", "is_approved", "provider_type"};
        for (String key : keys) {
            profile.put(key, provider.get(key));
        }
        profile.put("provider_id", provider.getString("_id"));
        profile.put("is_document_uploaded", isDocumentUploaded(provider));
        return profile;
    }

    // ---- documents

    // the document types of the provider's country
    private JSONArray makeDocuments(String providerId, String countryPhoneCode, JSONArray uploaded)
            throws JSONException {
        JSONArray documents = new JSONArray();
        for (int i = 0; i < documentTypes.length(); i++) {
            JSONObject type = documentTypes.getJSONObject(i);
            if (!type.getString("country_phone_code").equals(countryPhoneCode)) {
                continue;
            }
            JSONObject document = new JSONObject();
            document.put("_id", providerId + "_" + type.getString("_id"));
            document.put("name", type.getString("name"));
            document.put("is_expired_date", type.getBoolean("is_expired_date"));
            document.put("is_unique_code", type.getBoolean("is_unique_code"));
            document.put("option", type.getInt("option"));
            document.put("is_uploaded", 0);
            document.put("document_picture", "");
            document.put("expired_date", "");
            document.put("unique_code", "");
            for (int j = 0; j < uploaded.length(); j++) {
                JSONObject upload = uploaded.getJSONObject(j);
                if (upload.getString("type").equals(type.getString("_id"))) {
                    document.put("is_uploaded", 1);
                    document.put("document_picture", upload.getString("document_picture"));
                    document.put("expired_date", upload.optString("expired_date"));
                    document.put("unique_code", upload.optString("unique_code"));
                }
            }
            documents.put(document);
        }
        return documents;
    }

    // 1 when every document with option 1 (required) is uploaded
    private int isDocumentUploaded(JSONObject provider) throws JSONException {
        JSONArray documents = provider.getJSONArray("documents");
        for (int i = 0; i < documents.length(); i++) {
            JSONObject document = documents.getJSONObject(i);
            if (document.getInt("option") == 1 && document.getInt("is_uploaded") == 0) {
                return 0;
            }
        }
        return 1;
    }

    private Reply uploadDocument(JSONObject provider, JSONObject params, Map<String, Upload> uploads)
            throws JSONException {
        JSONObject document = findIn(provider.getJSONArray("documents"), params.optString("document_id"));
        if (document == null) {
            return error(ERR_DOCUMENT_UNKNOWN);
        }
        Upload picture = uploads.get("pictureData");
        boolean hasPicture = picture != null && picture.bytes.length > 0;
        String expiredDate = params.optString("expired_date");
        String uniqueCode = params.optString("unique_code").trim();
        if (document.getBoolean("is_expired_date") && !isUtcDate(expiredDate)
                || document.getBoolean("is_unique_code") && uniqueCode.isEmpty()
                || !hasPicture && document.getInt("is_uploaded") == 0) {
            return error(ERR_BAD_REQUEST);
        }
        if (hasPicture) {
            String path = "provider_documents/" + document.getString("_id") + "_" + nextId++
                    + extension(picture.fileName);
            files.put(path, picture);
            document.put("document_picture", path);
        }
        document.put("expired_date", isUtcDate(expiredDate) ? expiredDate : "");
        document.put("unique_code", uniqueCode);
        document.put("is_uploaded", 1);
        JSONObject reply = copy(document);
        reply.put("message", "Document uploaded successfully");
        reply.put("is_document_uploaded", isDocumentUploaded(provider));
        return ok(reply);
    }

    // ---- vehicles

    private JSONObject vehicleJson(JSONObject provider, JSONObject vehicle) throws JSONException {
        return copy(vehicle).put("is_selected",
                vehicle.getString("_id").equals(provider.getString("current_vehicle_id")));
    }

    private Reply vehicleList(JSONObject provider) throws JSONException {
        JSONArray vehicles = provider.getJSONArray("vehicles");
        JSONArray list = new JSONArray();
        for (int i = 0; i < vehicles.length(); i++) {
            list.put(vehicleJson(provider, vehicles.getJSONObject(i)));
        }
        return ok(new JSONObject().put("vehicle_list", list));
    }

    private Reply changeVehicle(JSONObject provider, JSONObject params) throws JSONException {
        JSONObject vehicle = findIn(provider.getJSONArray("vehicles"), params.optString("vehicle_id"));
        if (vehicle == null) {
            return error(ERR_VEHICLE_UNKNOWN);
        }
        if (vehicle.getInt("is_approved_by_admin") != 1) {
            return error(ERR_VEHICLE_NOT_APPROVED);
        }
        provider.put("current_vehicle_id", vehicle.getString("_id"));
        return ok(message("Current vehicle changed"));
    }

    // adds a vehicle when vehicle is null, otherwise edits it
    private Reply saveVehicle(JSONObject provider, JSONObject params, JSONObject vehicle)
            throws JSONException {
        String[] keys = {"name", "model", "plate_no", "color", "passing_year"};
        if (vehicle == null) {
            for (int i = 0; i < 3; i++) {
                if (params.optString(keys[i]).trim().isEmpty()) {
                    return error(ERR_BAD_REQUEST);
                }
            }
            vehicle = new JSONObject();
            vehicle.put("_id", "v" + nextId++);
            vehicle.put("is_approved_by_admin", 0);
            vehicle.put("service_type", JSONObject.NULL);
            vehicle.put("type_image_url", "");
            for (String key : keys) {
                vehicle.put(key, "");
            }
            provider.getJSONArray("vehicles").put(vehicle);
        }
        for (String key : keys) {
            if (!params.optString(key).trim().isEmpty()) {
                vehicle.put(key, params.getString(key).trim());
            }
        }
        return ok(message("Vehicle saved").put("vehicle_detail", vehicleJson(provider, vehicle)));
    }

    // ---- wallet

    private Reply addWalletAmount(JSONObject provider, JSONObject params) throws JSONException {
        double amount = params.optDouble("wallet");
        if (!(amount > 0)) {
            return error(ERR_AMOUNT);
        }
        String id = "pay" + nextId++;
        payments.put(id, new JSONObject().put("provider_id", provider.getString("_id"))
                .put("amount", amount).put("status", "pending"));
        return ok(new JSONObject().put("URL", baseUrl + "/payment?payment_id=" + id));
    }

    // the billing stand-in: a payment is settled when its page is first loaded
    private Reply payment(JSONObject params) throws JSONException {
        JSONObject payment = payments.get(params.optString("payment_id"));
        if (payment == null) {
            return html("<html><body><pre>{\"success\":false}</pre></body></html>");
        }
        if (payment.getString("status").equals("pending")) {
            if (nextPaymentPaid) {
                nextPaymentPaid = false;
                JSONObject provider = findProvider("_id", payment.getString("provider_id"));
                provider.put("wallet", provider.getDouble("wallet") + payment.getDouble("amount"));
                payment.put("status", "paid");
            } else {
                payment.put("status", "unpaid");
            }
        }
        boolean paid = payment.getString("status").equals("paid");
        return html("<html><body><pre>{\"success\":" + paid + "}</pre></body></html>");
    }

    // ---- trips

    private List<JSONObject> tripsOf(JSONObject provider) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject trip : trips) {
            if (trip.getString("provider_id").equals(provider.getString("_id"))) {
                list.add(trip);
            }
        }
        return list;
    }

    private JSONObject tripOf(JSONObject provider, String tripId) throws JSONException {
        for (JSONObject trip : tripsOf(provider)) {
            if (trip.getString("_id").equals(tripId)) {
                return trip;
            }
        }
        return null;
    }

    private Reply history(JSONObject provider) throws JSONException {
        List<JSONObject> list = tripsOf(provider);
        // newest first; the stored times sort as text
        Collections.sort(list, (a, b) -> b.optString("user_create_time")
                .compareTo(a.optString("user_create_time")));
        JSONArray array = new JSONArray();
        for (JSONObject trip : list) {
            JSONObject user = users.get(trip.getString("user_id"));
            array.put(new JSONObject()
                    .put("trip_id", trip.getString("_id"))
                    .put("unique_id", trip.get("unique_id"))
                    .put("first_name", user.getString("first_name"))
                    .put("last_name", user.getString("last_name"))
                    .put("picture", user.getString("picture"))
                    .put("total", trip.get("total"))
                    .put("user_create_time", trip.getString("user_create_time"))
                    .put("time", trip.get("total_time"))
                    .put("currency", trip.getString("currency"))
                    .put("unit", trip.getInt("unit"))
                    .put("is_trip_cancelled", trip.getInt("is_trip_cancelled"))
                    .put("is_trip_cancelled_by_provider", trip.getInt("is_trip_cancelled_by_provider")));
        }
        return ok(new JSONObject().put("trips", array));
    }

    private JSONObject tripWithService(JSONObject trip) throws JSONException {
        return new JSONObject().put("trip", copy(trip))
                .put("tripservice", copy(services.get(trip.getString("service_id"))));
    }

    private Reply tripDetail(JSONObject provider, JSONObject params) throws JSONException {
        JSONObject trip = tripOf(provider, params.optString("trip_id"));
        if (trip == null) {
            return error(ERR_TRIP_UNKNOWN);
        }
        JSONObject user = users.get(trip.getString("user_id"));
        return ok(tripWithService(trip)
                .put("user", copy(user))
                .put("map", baseUrl + "/map?trip_id=" + trip.getString("_id")));
    }

    private Reply map(JSONObject params) throws JSONException {
        for (JSONObject trip : trips) {
            if (trip.getString("_id").equals(params.optString("trip_id"))) {
                return html("<html><body><p>" + escape(trip.getString("source_address"))
                        + "</p><p>" + escape(trip.getString("destination_address"))
                        + "</p></body></html>");
            }
        }
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private Reply giveRating(JSONObject provider, JSONObject params) throws JSONException {
        JSONObject trip = tripOf(provider, params.optString("trip_id"));
        if (trip == null) {
            return error(ERR_TRIP_UNKNOWN, "This trip was not found");
        }
        if (trip.getInt("is_user_rated") == 1) {
            return error(ERR_ALREADY_RATED, "This trip is already rated");
        }
        trip.put("is_user_rated", 1);
        trip.put("provider_rating", params.optDouble("rating", 0));
        trip.put("provider_review", params.optString("review"));
        return ok(message("Rated successfully"));
    }

    // the provider's current trip, or the one named by trip_id
    private Reply invoice(JSONObject provider, JSONObject params) throws JSONException {
        JSONObject trip = invoiceTrip(provider, params);
        if (trip == null) {
            return error(ERR_NO_INVOICE);
        }
        return ok(tripWithService(trip));
    }

    private Reply submitInvoice(JSONObject provider, JSONObject params) throws JSONException {
        JSONObject trip = invoiceTrip(provider, params);
        if (trip == null || trip.getInt("is_trip_completed") == 1) {
            return error(ERR_NO_INVOICE);
        }
        trip.put("is_trip_completed", 1);
        if (trip.getString("_id").equals(provider.getString("current_trip_id"))) {
            provider.put("current_trip_id", "");
        }
        return ok(message("Invoice submitted"));
    }

    private JSONObject invoiceTrip(JSONObject provider, JSONObject params) throws JSONException {
        String tripId = params.optString("trip_id");
        if (tripId.isEmpty()) {
            tripId = provider.getString("current_trip_id");
        }
        JSONObject trip = tripOf(provider, tripId);
        return trip == null || trip.getInt("is_trip_end") != 1 ? null : trip;
    }

    // sums the provider's completed trips whose UTC day lies from start_date to end_date
    private Reply weeklyEarning(JSONObject provider, JSONObject params) throws JSONException {
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(params.optString("start_date"));
            end = LocalDate.parse(params.optString("end_date"));
        } catch (DateTimeParseException e) {
            return error(ERR_BAD_REQUEST);
        }
        double total = 0;
        double fees = 0;
        double cash = 0;
        double payToProvider = 0;
        double adminPaid = 0;
        TreeMap<LocalDate, Double> daily = new TreeMap<>();
        for (JSONObject trip : tripsOf(provider)) {
            LocalDate day = Instant.from(UTC_FORMAT.parse(trip.getString("user_create_time")))
                    .atZone(ZoneOffset.UTC).toLocalDate();
            if (trip.getInt("is_trip_completed") != 1 || trip.getInt("is_trip_cancelled") == 1
                    || day.isBefore(start) || day.isAfter(end)) {
                continue;
            }
            double fee = trip.getDouble("provider_service_fees");
            // the provider keeps the cash; the rest of the fee is owed to him
            double owed = fee - trip.getDouble("cash_payment");
            total += trip.getDouble("total");
            fees += fee;
            cash += trip.getDouble("cash_payment");
            payToProvider += owed;
            if (trip.getInt("is_transfered") == 1) {
                adminPaid += owed;
            }
            daily.put(day, daily.getOrDefault(day, 0.0) + fee);
        }
        if (daily.isEmpty()) {
            return error(ERR_NO_EARNING);
        }
        JSONArray days = new JSONArray();
        for (Map.Entry<LocalDate, Double> entry : daily.entrySet()) {
            days.put(new JSONObject()
                    .put("date_server_timezone",
                            UTC_FORMAT.format(entry.getKey().atStartOfDay(ZoneOffset.UTC)))
                    .put("total_provider_service_fees", round(entry.getValue())));
        }
        JSONObject weekly = new JSONObject()
                .put("statement_number", provider.get("unique_id") + "-"
                        + start.format(DateTimeFormatter.BASIC_ISO_DATE))
                .put("currency", provider.getString("currency"))
                .put("total", round(total))
                .put("total_provider_service_fees", round(fees))
                .put("total_cash_payment", round(cash))
                .put("pay_to_provider", round(payToProvider))
                .put("admin_paid", round(adminPaid))
                .put("remaining_amount_to_paid", round(payToProvider - adminPaid));
        return ok(new JSONObject().put("weekly_earning", weekly).put("daily_earning", days));
    }

    // ---- helpers

    private JSONObject findProvider(String key, String value) {
        for (JSONObject provider : providers) {
            if (provider.optString(key).equalsIgnoreCase(value)) {
                return provider;
            }
        }
        return null;
    }

    private JSONObject findByPhone(String countryCode, String phone) {
        for (JSONObject provider : providers) {
            if (provider.optString("phone").equals(phone)
                    && provider.optString("country_phone_code").equals(countryCode)) {
                return provider;
            }
        }
        return null;
    }

    private static JSONObject findIn(JSONArray array, String id) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString("_id").equals(id)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean isUtcDate(String text) {
        try {
            UTC_FORMAT.parse(text);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? ".jpg" : fileName.substring(dot);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JSONObject copy(JSONObject object) throws JSONException {
        return new JSONObject(object.toString());
    }

    private static JSONObject message(String message) throws JSONException {
        return new JSONObject().put("message", message);
    }

    private static Reply ok(JSONObject reply) throws JSONException {
        reply.put("success", true);
        return json(reply);
    }

    private static Reply error(String code) throws JSONException {
        return error(code, null);
    }

    // message_code_ is the readable message the trip detail screen shows on a failed rating
    private static Reply error(String code, String message) throws JSONException {
        return json(new JSONObject().put("success", false).put("error_code", code)
                .putOpt("message_code_", message));
    }

    private static Reply json(JSONObject reply) {
        return new Reply(200, "application/json; charset=utf-8",
                reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String page) {
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
