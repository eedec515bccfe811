package com.cyvetro.parentportal2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.cyvetro.parentportal2.customcontrols.BalloonOverlay;
import com.cyvetro.parentportal2.entities.Constants;
import com.cyvetro.parentportal2.utils.DataHelper;
import com.cyvetro.parentportal2.utils.Utils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The studio map from Home and the studio's page, against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    // Studios 1 and 2 of school.xml, and the device (Golden Gate Park, clear of both pins).
    private static final double[] TIGER = {37.7793, -122.4161}, DRAGON = {37.8110, -122.2596}, HERE = {37.7694, -122.4862};

    @BeforeClass
    public static void servers() {
        // startPortal returns at once when the port already answers, so classes sharing one JVM
        // start the server once.
        StandIns.startPortal();
        // Go To asks Google's geocoder over plain http: the portal stand-in answers it as a proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "18080");
    }

    @AfterClass
    public static void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Before
    public void nothingSelected() {
        // Both values outlive a test's activities: the last map test selects a studio so that the
        // next map centres on it, and without this reset that selection would move the map in
        // later tests.
        DataHelper.setSelectedStudio(null);
        Constants.currentGeoPoint = null;
    }

    private static FindStudioActivity mapFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.buttonFindStudio).performClick();
        // The map is built from the intent Home recorded on the click, so any extras Home adds
        // reach it.
        return Robolectric.buildActivity(FindStudioActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The map from Home with the device at HERE, once the search of the visible box is shown. */
    private static FindStudioActivity openMap() {
        FindStudioActivity map = mapFromHome();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(HERE[0]);
        here.setLongitude(HERE[1]);
        // simulateLocation hands the fix to listeners registered with the shadow LocationManager,
        // so the map must already be listening, which setup() in mapFromHome ensures.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The total label turning VISIBLE marks the search results as shown; idleUntil keeps
        // idling the looper for up to 60 seconds meanwhile.
        StandIns.idleUntil(() -> map.findViewById(R.id.textTotal).getVisibility() == View.VISIBLE);
        return map;
    }

    private static MapView mapView(FindStudioActivity map) {
        return map.findViewById(R.id.mapView);
    }

    /**
     * GeoPoint holds degrees times one million as integers, so 37.7694 becomes 37769400; a delta
     * of 1 absorbs the rounding of that conversion.
     */
    private static void assertCentre(FindStudioActivity map, double[] at) {
        GeoPoint centre = mapView(map).getMapCenter();
        assertEquals(at[0] * 1E6, centre.getLatitudeE6(), 1);
        assertEquals(at[1] * 1E6, centre.getLongitudeE6(), 1);
    }

    /** Taps the map just above a point: inside a pin standing there. */
    private static void tap(FindStudioActivity map, double[] at) {
        // toPixels with a null Point allocates a new one; the tap goes 5 pixels above the
        // projected point.
        Point p = mapView(map).getProjection().toPixels(Utils.getGeoPoint(at[0], at[1]), null);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            mapView(map).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y - 5, 0));
        // Idling runs whatever the tap posted to the main looper, such as opening a balloon,
        // before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The open balloon: the map's shown child other than the zoom buttons. */
    private static ViewGroup balloon(FindStudioActivity map) {
        // Children are scanned in index order, and the first visible one that is not the
        // ZoomControls is cast to ViewGroup; when no balloon is open this returns null.
        for (int i = 0; i < mapView(map).getChildCount(); i++) {
            View child = mapView(map).getChildAt(i);
            if (!(child instanceof ZoomControls) && child.getVisibility() == View.VISIBLE) return (ViewGroup) child;
        }
        return null;
    }

    /** Tapping a balloon opens the studio page for result 4; it is built from that intent. */
    private static StudioActivity studioPage(FindStudioActivity map) {
        ShadowActivity.IntentForResult next = shadowOf(map).getNextStartedActivityForResult();
        // Class name and request code are joined into one string so that a mismatch shows both in
        // a single message, for example the StudioActivity class name followed by " 4".
        assertEquals(StudioActivity.class.getName() + " 4", next.intent.getComponent().getClassName() + " " + next.requestCode);
        return Robolectric.buildActivity(StudioActivity.class, next.intent).setup().get();
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert was ever shown or the latest one was dismissed; String.valueOf turns
        // a null message into "null" rather than throwing.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void mapSearchesAroundTheDeviceAndATappedBalloonOpensItsStudio() {
        FindStudioActivity map = openMap();
        assertCentre(map, HERE);
        // The label is followed by a space and a count of 2: both studios lie in the box searched
        // around HERE.
        assertEquals(map.getString(R.string.label_find_location_total) + " 2", ((TextView) map.findViewById(R.id.textTotal)).getText().toString());

        // Show Me searches the box again: the studios and the device's spot come back.
        int overlays = mapView(map).getOverlays().size();
        // Show Me starts a new search, and the wait below watches the same total label as openMap
        // did.
        map.findViewById(R.id.buttonShowMe).performClick();
        StandIns.idleUntil(() -> map.findViewById(R.id.textTotal).getVisibility() == View.VISIBLE);
        // An unchanged overlay count shows that the new search replaced the old overlays rather
        // than adding to them.
        assertEquals(overlays, mapView(map).getOverlays().size());

        tap(map, TIGER);
        String screen = StartTest.describe(map);
        // The balloon's title line and address line are adjacent in the description, so the
        // balloon shows the first studio's name directly above its address.
        assertTrue(screen, screen.contains("Golden Tiger Taekwondo\n  1200 Market Street\n"));
        balloon(map).performClick();
        studioPage(map);
        // The selected studio is read from DataHelper's static state, so the balloon click must
        // have set it by the time the page is built.
        assertEquals("Golden Tiger Taekwondo", DataHelper.getSelectedStudio().getName());
    }

    @Test
    public void withoutAFreshFixTheMapSearchesAroundTheLastKnownPointAfterTwentySeconds() {
        FindStudioActivity map = mapFromHome();
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(HERE[0]);
        last.setLongitude(HERE[1]);
        // Only a last-known location is given and no fix is simulated, so the map can only centre
        // on HERE through that stored location.
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        StandIns.idleUntil(() -> map.findViewById(R.id.textTotal).getVisibility() == View.VISIBLE);
        assertCentre(map, HERE);
        assertEquals(map.getString(R.string.label_find_location_total) + " 2", ((TextView) map.findViewById(R.id.textTotal)).getText().toString());
    }

    @Test
    public void studioPageShowsTheStudioMailsCallsAndShowsOnlyItOnTheMap() {
        // External storage is reported mounted before openMap, so it is already in that state when
        // the studio page is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FindStudioActivity map = openMap();
        tap(map, TIGER);
        balloon(map).performClick();
        StudioActivity page = studioPage(map);
        String screen = StartTest.describe(page);
        // The opening hours appear as a single text with embedded line breaks, so the whole block
        // is matched as one string.
        for (String shown : new String[]{"GOLDEN TIGER TAEKWONDO", "1200 Market Street", "San Francisco,CA", "(415) 555-0142", "Mon-Fri 3:00 PM - 9:00 PM\nSat 9:00 AM - 1:00 PM\nSun closed\n"})
            assertTrue(screen, screen.contains(shown));
        ImageView photo = page.findViewById(R.id.imageAvatar);
        // The photo arrives later from background work; polling for a non-null drawable waits for
        // it.
        StandIns.idleUntil(() -> photo.getDrawable() != null);

        // A guest gives a name of 3 letters or more (and a phone) before the mail to the studio is written.
        page.findViewById(R.id.reserve_by_email).performClick();
        EditText name = page.findViewById(R.id.editTextName);
        // A two-letter name must raise the require-name alert, and alert() reads the latest alert
        // still showing.
        name.setText("al");
        page.findViewById(R.id.buttonOk).performClick();
        assertEquals(page.getString(R.string.message_require_name), alert());
        name.setText("jane doe");
        ((EditText) page.findViewById(R.id.editTextPhone)).setText("4155550100");
        page.findViewById(R.id.buttonOk).performClick();
        // The recorded start is a wrapper intent; the mail intent itself is read from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"info@goldentiger.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The typed lower-case name comes back with each word capitalised, and the ten typed
        // digits come back as (415) 555-0100.
        assertTrue(text, text.contains("Jane Doe") && text.contains("(415) 555-0100"));

        // The telephony shadow gets a line number before Call is pressed; the call intent is then
        // ACTION_CALL to the studio's number as the page shows it.
        shadowOf((TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("4155550100");
        page.findViewById(R.id.reserve_call_studio).performClick();
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:(415) 555-0142", call.getAction() + " " + call.getData());

        page.findViewById(R.id.reserve_show_on_map).performClick();
        assertTrue(page.isFinishing());
        // receiveResult hands the map the page's own start intent and result code, as if the page
        // had returned to it.
        shadowOf(map).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        List<Overlay> overlays = mapView(map).getOverlays();
        // After the result, the map holds one overlay with one item, the selected studio only.
        assertEquals(1, overlays.size());
        assertEquals(1, ((BalloonOverlay) overlays.get(0)).size());
        assertTrue(StartTest.describe(map).contains("Golden Tiger Taekwondo"));
    }

    @Test
    public void goToShowsTheMessageForAnEmptyOrUnknownAddressElseSearchesThere() {
        FindStudioActivity map = openMap();
        String notFound = map.getString(R.string.message_cantnotfoundyourlocation);
        // A blank address and an unknown place each must raise the not-found alert, which is
        // dismissed before the next try; the third address breaks out of the loop without waiting
        // for an alert.
        for (String address : new String[]{" ", "Atlantis", "Berkeley"}) {
            map.findViewById(R.id.buttonGoTo).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.location)).setText(address);
            dialog.findViewById(R.id.buttonGoto).performClick();
            if (address.equals("Berkeley")) break;
            StandIns.idleUntil(() -> notFound.equals(alert()));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        View total = map.findViewById(R.id.textTotal);
        // 37871600 is 37.8716 times one million; the wait needs both the new centre, within 2
        // units, and the shown total from the search at that centre.
        StandIns.idleUntil(() -> Math.abs(mapView(map).getMapCenter().getLatitudeE6() - 37871600) < 2 && total.getVisibility() == View.VISIBLE);
        assertCentre(map, new double[]{37.8716, -122.2727});
    }

    @Test
    public void aTapOffTheStudiosOpensNothingAndTheNextMapCentresOnTheSelectedStudio() {
        FindStudioActivity map = openMap();
        // The first tap opens the second studio's balloon; the second tap, on the device's own
        // spot away from both pins, must leave it open and show no your-location message.
        tap(map, DRAGON);
        tap(map, HERE);
        String screen = StartTest.describe(map);
        assertTrue(screen, screen.contains("Bay Dragon Martial Arts") && !screen.contains(map.getString(R.string.message_yourlocation)));
        // A click on the balloon's second child makes the second studio the selected one, which
        // the next map then uses.
        balloon(map).getChildAt(1).performClick();

        // The next map centres on the selected studio, marked by its own pin.
        FindStudioActivity next = mapFromHome();
        StandIns.idleUntil(() -> next.findViewById(R.id.textTotal).getVisibility() == View.VISIBLE);
        assertCentre(next, DRAGON);
        BalloonOverlay studios = (BalloonOverlay) mapView(next).getOverlays().get(0);
        // Different marker objects on the first two items show that the selected studio is drawn
        // with a pin of its own.
        assertNotSame(studios.getItem(0).getMarker(0), studios.getItem(1).getMarker(0));
    }

    @Test
    public void aRouteIsAsLongAsTheDistancesBetweenItsPoints() {
        float[] leg = new float[1];
        // distanceBetween writes the distance in metres into leg[0].
        Location.distanceBetween(TIGER[0], TIGER[1], DRAGON[0], DRAGON[1], leg);
        GeoPoint tiger = Utils.getGeoPoint(TIGER[0], TIGER[1]);
        // The route goes out and back over one leg, so its length must be twice that leg, within a
        // metre.
        assertEquals(2 * leg[0], Utils.getLengthOfStretch(Arrays.asList(tiger, Utils.getGeoPoint(DRAGON[0], DRAGON[1]), tiger)), 1);
    }
}
