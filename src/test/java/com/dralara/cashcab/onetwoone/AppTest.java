/*
 * Robolectric tests of the app's screens with no server: the login redirect, empty-field errors,
 * the GPS-off dialog, saving the drop location and showing it in DetailActivity, the saved-booking
 * redirect, and GPSTracker's provider fallback. Each test seeds the shared MyPref preferences
 * through pref before building an activity, because the activities read those values when created,
 * then checks the started intent, a field error or the stored strings.
 */
package com.dralara.cashcab.onetwoone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Same file and mode the activities open, so values committed here are the ones they read.
     */
    private final SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    @Test
    public void launcherOpensMainActivityOnlyWhenLoggedIn() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        // With islogin unset, creating the launcher starts nothing.
        assertNull(shadowOf(register).getNextStartedActivity());

        // commit() writes synchronously, so the next activity's onCreate already sees true.
        pref.edit().putBoolean("islogin", true).commit();
        register = Robolectric.setupActivity(RegisterActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    @Test
    public void emptyPickupAsksForIt() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnRegister).performClick();
        // Nothing was typed into enterloc, so the click reports this error on that field.
        assertEquals("Please Enter Pick Location", main.enterloc.getError().toString());
    }

    @Test
    public void gpsOffOffersLocationSettings() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off while a pickup is filled in, so the click should raise the GPS dialog.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.enterloc.setText("ROHINI");
        main.findViewById(R.id.btnRegister).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please on Your GPS", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's click is delivered through the main looper, which is idled before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void dropLocationIsSavedAndShownInDetail() {
        // ploc is preset, as a successful cab check stores it, so the drop step can be tested on
        // its own.
        pref.edit().putString("ploc", "ROHINI").commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnRegisterx).performClick();
        assertEquals("Please Enter Drop Location", main.droploc.getError().toString());
        // An empty drop field gives only the error; no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.droploc.setText("SAKET");
        main.findViewById(R.id.btnRegisterx).performClick();
        assertEquals("SAKET", pref.getString("dloc", null));
        // ptime must be two-digit, two-digit and four-digit numbers joined by hyphens, then two
        // colon-separated pairs of digits.
        assertTrue(pref.getString("ptime", "").matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
        Intent next = shadowOf(main).getNextStartedActivity();
        // DetailActivity reads MyPref, not the intent, so its views should match the stored
        // strings.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        assertEquals("ROHINI", ((TextView) detail.findViewById(R.id.ploc)).getText().toString());
        assertEquals("SAKET", ((TextView) detail.findViewById(R.id.dloc)).getText().toString());
        assertEquals(pref.getString("ptime", null), ((TextView) detail.findViewById(R.id.ptime)).getText().toString());
    }

    @Test
    public void savedBookingOpensBookingConform() {
        // With bookingconform true, MainActivity starts BookingConform on start-up; dloc checks
        // that the subclass shows DetailActivity's fields.
        pref.edit().putBoolean("bookingconform", true).putString("dloc", "SAKET").commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BookingConform.class.getName(), next.getComponent().getClassName());
        BookingConform booking = Robolectric.buildActivity(BookingConform.class, next).setup().get();
        assertEquals("SAKET", ((TextView) booking.findViewById(R.id.dloc)).getText().toString());
    }

    @Test
    public void gpsTrackerReadsTheEnabledProvidersFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Network is enabled but holds no last-known fix, so location stays null.
        assertFalse(new GPSTracker(context).canGetLocation());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(28.7);
        fix.setLongitude(77.1);
        // GPS is still off, so the constructor falls through to the network provider and returns
        // this fix unchanged, hence the zero delta.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        GPSTracker gps = new GPSTracker(context);
        assertTrue(gps.canGetLocation());
        assertEquals(28.7, gps.getLatitude(), 0);
        assertEquals(77.1, gps.getLongitude(), 0);
    }
}
