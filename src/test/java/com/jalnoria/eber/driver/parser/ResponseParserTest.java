/*
 * Drives each ResponseParser entry point with replies fetched from TestBackend and with
 * hand-written JSON for failures and missing keys. setUp starts TestBackend, signs in, and takes
 * the PreferenceHelper and ResponseParser singletons, so every test starts with a stored provider
 * id and session token. Parsed values are checked where the parser writes them: preferences, the
 * DriverProfile singleton, caller-supplied lists, returned objects and the latest toast.
 */
package com.jalnoria.eber.driver.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.jalnoria.eber.driver.MainActivity;
import com.jalnoria.eber.driver.TestBackend;
import com.jalnoria.eber.driver.models.Country;
import com.jalnoria.eber.driver.models.DriverProfile;
import com.jalnoria.eber.driver.models.ProviderDocument;
import com.jalnoria.eber.driver.models.TripDetailResponse;
import com.jalnoria.eber.driver.utils.PreferenceHelper;
import com.google.android.gms.maps.model.LatLng;
import com.yella.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/** Each parse call on the stub server's replies and on failures and missing keys. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    private Application app;
    private PreferenceHelper preferences;
    private ResponseParser parser;
    private String auth;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        TestBackend.signIn(app);
        preferences = PreferenceHelper.getInstance(app);
        parser = ResponseParser.getInstance();
        // The fragment has no braces so tests can wrap it or append keys, as in "{" + auth +
        // ",\"trip_id\":\"t1\"}".
        auth = "\"provider_id\":\"" + preferences.getProviderId() + "\",\"token\":\""
                + preferences.getSessionToken() + "\"";
    }

    @Test
    public void profileAndAppKeysStoreThenFailOnErrorOrMissingKey() {
        assertEquals("p1", preferences.getProviderId());
        assertEquals(1, preferences.getDocumentUploaded());
        // The token is kept so the check after the second login can show that parsing p2's profile
        // with 11 changes the provider id but leaves the stored token as it was.
        String token = preferences.getSessionToken();
        String profile = TestBackend.post("providerslogin", "{\"phone\":\"7707654321\","
                + "\"country_phone_code\":\"+964\",\"password\":\"secret2\",\"login_by\":\"manual\"}");
        assertTrue(parser.parseProfile(profile, 11));
        assertEquals("p2", preferences.getProviderId());
        assertEquals(token, preferences.getSessionToken());

        // A failure reply returns false and shows the string resource whose name ends in the
        // reply's error_code.
        assertFalse(parser.parseProfile("{\"success\":false,\"error_code\":\"102\"}", 3));
        assertEquals(app.getString(R.string.error_code_102), ShadowToast.getTextOfLatestToast());
        // Success alone is not enough: a reply without the profile keys still returns false.
        assertFalse(parser.parseProfile("{\"success\":true,\"message\":\"m\"}", 3));

        assertTrue(parser.parseAppSettings(TestBackend.post("getappkeys", "{}")));
        assertFalse(parser.parseAppSettings("{\"success\":true,\"hotline_app_id\":\"x\"}"));
    }

    @Test
    public void listsKeepTheirRules() {
        ArrayList<Country> countries = new ArrayList<>();
        assertTrue(parser.parseCountries(TestBackend.post("country_list", "{}"), countries));
        assertEquals(1, countries.size());
        assertEquals("+964", countries.get(0).getCountryPhoneCode());
        assertFalse(parser.parseCountries("{\"success\":true}", countries));

        ArrayList<TripDetailResponse> trips = new ArrayList<>();
        // The placeholder shows that parseTripHistory appends: it stays at index 0 and the first
        // fetched trip lands at index 1.
        trips.add(new TripDetailResponse());
        assertTrue(parser.parseTripHistory(TestBackend.post("providerhistory", "{" + auth + "}"),
                trips));
        assertNull(trips.get(0).getTripId());
        assertEquals("t7", trips.get(1).getTripId());
        // A trip entry that lacks the other history keys makes the whole parse fail.
        assertFalse(parser.parseTripHistory("{\"success\":true,\"trips\":[{\"trip_id\":\"t\"}]}",
                trips));

        ArrayList<ProviderDocument> documents = new ArrayList<>();
        assertTrue(parser.parseDocuments(TestBackend.post("getproviderdocument", "{" + auth + "}"),
                documents, true));
        assertTrue(documents.size() > 0);
        // Document pictures come back prefixed with the stored server URL and a slash.
        assertTrue(documents.get(0).getDocumentPicture().startsWith(preferences.getServerUrl() + "/"));
        assertFalse(parser.parseDocuments("{\"success\":true,\"providerdocument\":[]}", documents,
                false));
    }

    @Test
    public void tripInfoFillsTripAndFareOrAnswersNull() {
        TripDetailResponse trip = parser.parseTripInfo(TestBackend.post("providertripdetail",
                "{" + auth + ",\"trip_id\":\"t1\"}"));
        assertEquals("t1", trip.getTripId());
        // Besides returning the trip, parseTripInfo stores the fare total in the DriverProfile
        // singleton.
        assertEquals(13.13, DriverProfile.getInstance().getTotal(), 0.001);
        assertNull(parser.parseTripInfo("{\"success\":false,\"error_code\":\"112\"}"));
        assertEquals(app.getString(R.string.error_code_112), ShadowToast.getTextOfLatestToast());
        // An empty trip object yields null, not a half-filled trip.
        assertNull(parser.parseTripInfo("{\"success\":true,\"trip\":{}}"));

        assertTrue(parser.parseFareDetails(TestBackend.post("getproviderinvoice", "{" + auth + "}")));
        // Although this returns false, the next check shows the tax of 5 was already stored, so
        // fields are written before the parse fails.
        assertFalse(parser.parseFareDetails("{\"success\":true,\"tripservice\":{\"tax\":5}}"));
        assertEquals(5, DriverProfile.getInstance().getTax(), 0);
    }

    @Test
    public void sessionErrorEndsSessionOnlyForItsCodes() {
        // An empty reply returns false, while unparsable text returns true.
        assertFalse(parser.handleSessionError(""));
        assertTrue(parser.handleSessionError("{\"success\":false,\"error_code\":\"102\"}"));
        assertTrue(parser.handleSessionError("not json"));
        assertFalse(parser.handleSessionError(TestBackend.post("getproviderdocument",
                "{\"provider_id\":\"p1\",\"token\":\"stale\"}")));
        // Robolectric's getNextStartedActivity gives the earliest launch not yet read, so this
        // checks the first activity these calls started.
        assertNull(preferences.getSessionToken());
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationRepliesReadTheirFirstEntries() {
        ArrayList<LatLng> points = parser.parsePickupLocations("{\"success\":true,"
                + "\"pickup_locations\":[{\"sourceLocation\":[33.3,44.4]}]}", new ArrayList<>());
        assertEquals(44.4, points.get(0).longitude, 0);
        // The already filled list is passed in, yet a reply without pickup_locations gives no
        // points.
        assertEquals(0, parser.parsePickupLocations("{}", points).size());

        HashMap<String, String> matrix = parser.parseDistanceMatrix("{\"destination_addresses\":"
                + "[\"A\"],\"rows\":[{\"elements\":[{\"duration\":{\"value\":\"60\"}}]}]}");
        // A missing distance element is reported as "0"; the duration value passes through as
        // text.
        assertEquals("0", matrix.get("distance"));
        assertEquals("60", matrix.get("duration"));
        assertNull(parser.parseDistanceMatrix("{}"));

        HashMap<String, String> place = parser.parseGeocode("{\"status\":\"OK\",\"results\":[{"
                + "\"geometry\":{\"location\":{\"lat\":\"1\",\"lng\":\"2\"}},\"address_components\":"
                + "[{\"types\":[\"locality\"],\"long_name\":\"Baghdad\"}]}]}");
        assertEquals("Baghdad", place.get("locality"));
        // Any status other than OK yields null.
        assertNull(parser.parseGeocode("{\"status\":\"ZERO_RESULTS\"}"));
    }
}
