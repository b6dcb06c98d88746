/*
 * Robolectric tests for MapsActivity covering its map WebView settings, the permission request and
 * its answers, how location fixes turn into map URLs, and the share chooser. Fixes are injected
 * through the shadow LocationManager with helper fix, and the map is read back through helper map.
 * Each test drives the activity lifecycle through mController; restoreLocale runs after every test
 * so a changed default locale does not leak into later tests.
 */
package iamat.app;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.INTERNET;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * Expected URL for the fix 48.8584, 2.2945: each coordinate is written with six decimals and a
     * dot, and joined by a comma after "#?at=".
     */
    private static final String FIX_URL = "https://www.whereabouts.example/#?at=48.858400,2.294500";
    private static final String[] PERMISSIONS = {INTERNET, ACCESS_FINE_LOCATION};
    /**
     * Default locale captured when the test instance is built, so restoreLocale can put it back
     * after the German-locale test.
     */
    private final Locale mLocale = Locale.getDefault();
    private final ActivityController<MapsActivity> mController = Robolectric.buildActivity(MapsActivity.class);

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /**
     * Advances the main looper's clock six seconds before stamping the fix with the current
     * elapsed time. This dates the fix at the advanced time rather than the old one. The final
     * idle runs the listener callbacks the simulated fix posted.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        ShadowLooper.idleMainLooper(6, SECONDS);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    private WebView map() {
        return mController.get().findViewById(R.id.map);
    }

    @Test
    public void startOpensMapScreen() {
        mController.setup();
        assertTrue(map().getSettings().getJavaScriptEnabled());
        assertTrue(map().getSettings().getDomStorageEnabled());
    }

    @Test
    public void permissionsAreAskedAndAnswered() {
        MapsActivity activity = mController.setup().get();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 1337 is the request code the activity is expected to use, and the later answers reuse
        // it.
        assertEquals(1337, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        int denied = PackageManager.PERMISSION_DENIED;
        // 0 is PackageManager.PERMISSION_GRANTED, so a single denial among the results is enough
        // to produce the warning toast.
        activity.onRequestPermissionsResult(1337, PERMISSIONS, new int[]{0, denied});
        assertEquals("This app needs some permissions to work...", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts ensures the next assertion sees a toast raised by the empty result
        // rather than the one left from the previous call.
        ShadowToast.reset();
        // An empty results array, as delivered when a request is interrupted, must also be treated
        // as not granted.
        activity.onRequestPermissionsResult(1337, PERMISSIONS, new int[0]);
        assertEquals("This app needs some permissions to work...", ShadowToast.getTextOfLatestToast());

        // Grants the permissions in the shadow application before the granted answer, so the app's
        // actual permission state matches the results passed in.
        grant();
        activity.onRequestPermissionsResult(1337, PERMISSIONS, new int[]{0, 0});
        assertTrue(ShadowToast.showedToast("Getting current location..."));
        fix(48.8584, 2.2945);
        assertEquals(FIX_URL, map().getUrl());
    }

    @Test
    public void fixShowsPositionAndLaterFixesKeepThePageField() {
        // The German locale would format decimals with a comma, so the dotted URL checked below
        // shows that coordinate formatting ignores the default locale.
        Locale.setDefault(Locale.GERMANY);
        grant();
        mController.setup();
        fix(48.8584, 2.2945);
        assertEquals(FIX_URL, map().getUrl());

        // A trailing ",15" field is added to the shown URL; the next fix must replace only the
        // coordinates and keep it.
        map().loadUrl(FIX_URL + ",15");
        fix(1, 2);
        assertEquals("https://www.whereabouts.example/#?at=1.000000,2.000000,15", map().getUrl());

        ShadowLog.clear();
        fix(1, 2);
        assertTrue(ShadowLog.getLogsForTag("I am at").isEmpty());
    }

    @Test
    public void noFixShowsBasePageOrKeepsTheMap() {
        grant();
        mController.setup();
        assertEquals("Couldn't get your location", ShadowToast.getTextOfLatestToast());
        assertEquals("https://www.whereabouts.example/", map().getUrl());

        // After stop and restart, the page loaded meanwhile stays shown instead of being reset.
        mController.pause().stop();
        map().loadUrl(FIX_URL);
        mController.restart();
        assertEquals(FIX_URL, map().getUrl());

        mController.stop();
        // A fix delivered while the activity is stopped leaves the map unchanged; after restart,
        // fixes update it again.
        fix(1, 2);
        assertEquals(FIX_URL, map().getUrl());
        mController.restart();
        fix(3, 4);
        assertEquals("https://www.whereabouts.example/#?at=3.000000,4.000000", map().getUrl());
    }

    @Test
    public void shareSendsShownUrl() {
        grant();
        MapsActivity activity = mController.setup().get();
        fix(48.8584, 2.2945);
        activity.findViewById(R.id.share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Sharing Option", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("I am at", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(FIX_URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
