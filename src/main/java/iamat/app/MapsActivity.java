/*
 * Shows a web map page whose URL carries the device's latitude and longitude, and lets the user
 * share that URL as plain text. When the activity starts, it checks location permission and, if
 * granted, fetches the last known location and then subscribes to updates every 5 seconds;
 * otherwise it asks for permission and does that work once the user answers. Every fix goes
 * through updateLocation, which builds the URL and loads it unless the coordinates are unchanged.
 * The WebView's current URL acts as shared state: it is compared against new URLs, a third
 * coordinate field is carried over from it, and it is what gets shared. Updates are removed again
 * in onStop.
 */
package iamat.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class MapsActivity extends AppCompatActivity {

    private final static String TAG = "I am at";
    /**
     * Any value works as long as onRequestPermissionsResult checks the same one.
     */
    private final static int REQUEST_PERMISSIONS_REQUEST_CODE = 1337;
    /**
     * Both intervals are 5000 ms, so updates should arrive no faster than once every 5 seconds.
     */
    private static final long UPDATE_INTERVAL = 5 * 1000;  /* 5 secs */
    private static final long FASTEST_INTERVAL = UPDATE_INTERVAL;

    private WebView mWebView;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Stays null until the first non-null fix, so its null-ness tells updateLocation whether to
     * build a fresh URL or update the current one.
     */
    private Location mLastLocation;
    /**
     * Kept so onStop can unsubscribe; it is still null if updates never started.
     */
    private LocationCallback mLocationCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps);
        // Initialises the kits before any location callback can call Crashlytics or Answers.
        Fabric.with(this, new Crashlytics());
        mWebView = this.findViewById(R.id.map);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

    }

    /**
     * A null location shows a message, and loads the bare page only if the WebView has no URL yet,
     * so a map that is already shown is kept.
     */
    private void updateLocation(Location location) {
        String url;
        if (location != null) {
            if (mLastLocation == null) {
                Answers.getInstance().logContentView(new ContentViewEvent());
                mLastLocation = location;
                url = getUrl();
            } else {
                mLastLocation = location;
                url = updateUrl();
            }
            // Because getUrl formats with six decimals, moves smaller than half a millionth of a
            // degree give the same text and cause no reload.
            if (!isSameUrl(url)) {
                Log.d(TAG, url);
                mWebView.loadUrl(url);
            }
        } else {
            Crashlytics.log(0, TAG, "Couldn't get your location");
            showToast("Couldn't get your location");
            if(mWebView.getUrl() == null) {
                mWebView.loadUrl("https://www.whereabouts.example/");
            }
        }
    }

    /**
     * Compares the text after the first '=' in each URL, up to any second '='; for example
     * "...at=1.000000,2.000000" in both gives true. It returns false if the WebView has no URL or
     * either URL has nothing after an '='.
     */
    boolean isSameUrl(String url) {
        String actual = mWebView.getUrl();

        if (actual == null) {
            return false;
        }
        // String.split drops trailing empty strings, so a URL ending in '=' gives one element and
        // counts as different.
        String[] actualCoordinatesTemp = actual.split("=");
        if (actualCoordinatesTemp.length < 2) {
            return false;
        }
        String[] newUrlCoordinatesTemp = url.split("=");
        if (newUrlCoordinatesTemp.length < 2) {
            return false;
        }

        return actualCoordinatesTemp[1].equals(newUrlCoordinatesTemp[1]);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start; if permission is missing, location work waits for
        // onRequestPermissionsResult.
        if (!checkPermissions()) {
            requestPermissions();
        } else {
            showToast("Getting current location...");
            getLastLocation();
            startLocationUpdates();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Guards the case where updates were never started, such as permission still missing.
        if (mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    private void requestPermissions() {
        // Both permissions are asked for in one request with one shared request code.
        ActivityCompat.requestPermissions(MapsActivity.this,
                new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            // An empty result array means the request was cancelled; otherwise both permissions
            // must now be held.
            if (grantResults.length <= 0 || !checkPermissions()) {
                showToast("This app needs some permissions to work...");
                return;
            }
            showToast("Getting current location...");
            getLastLocation();
            startLocationUpdates();
        }
    }

    /**
     * A null URL means no page has loaded yet, so there is nothing to share.
     */
    public void shareButtonClicked(View view) {
        String url = "";
        try {
            url = mWebView.getUrl();
            if (url == null) {
                showToast("No location found :(");
                return;
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "I am at");
            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(sendIntent, "Sharing Option"));

            Answers.getInstance().logShare(new ShareEvent());

        } catch (NullPointerException e) {
            showToast("No location found :(");
        }
    }

    /**
     * Locale.ENGLISH keeps '.' as the decimal separator, so commas only separate values; latitude
     * 48.8566 and longitude 2.3522 give "at=48.856600,2.352200". It needs mLastLocation to be set.
     */
    private String getUrl() {
        return String.format(Locale.ENGLISH, "https://www.whereabouts.example/#?at=%f,%f", mLastLocation.getLatitude(), mLastLocation.getLongitude());
    }

    /**
     * Replaces latitude and longitude but keeps a third comma field from the current URL, so
     * "at=1.0,2.0,15" becomes the new coordinates followed by ",15".
     */
    private String updateUrl() {
        String[] urlTemp = mWebView.getUrl().split("=");
        if (urlTemp.length > 1) {
            String[] coordinates = urlTemp[1].split(",");
            // Only the third field is kept; a fourth or later field is dropped.
            if (coordinates.length > 2) {
                return getUrl() + "," + coordinates[2];
            }
        }
        return getUrl();
    }

    @SuppressWarnings("MissingPermission")
    private boolean checkPermissions() {
        // True only when both permissions are granted.
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) && PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @SuppressWarnings("MissingPermission")
    private void getLastLocation() {
        // The last known location can be null when no fix is cached, which updateLocation handles.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        updateLocation(location);
                    }
                });
    }

    // Trigger new location updates at interval
    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);

        // Each batch passes only its most recent location on.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                updateLocation(locationResult.getLastLocation());
            }
        };
        // Called from onStart or the permission result on the main thread, so callbacks run there
        // too, where the WebView can be used.
        mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
    }

    @SuppressLint("ShowToast")
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

}
