/*
 * Runs MainActivity and RegisterActivity against TaxiBackend's HTTP endpoints: checking for a cab
 * at a pickup, and registering with an OTP that the test reads from the backend's otps map. The
 * server starts once for the class and its static maps outlive each test, so every registration
 * test uses its own contact number. Helpers fill a screen, click, and wait for a visible sign such
 * as a toast, a popup or a started activity before asserting.
 */
package com.dralara.cashcab.onetwoone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import backend.TaxiBackend;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.http.impl.client.DefaultHttpClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Drives the activities against the server stand-in, reached as taxi-backend.example through the hosts file.
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * The same MyPref store the activities write to, read here to check what a response saved.
     */
    private final SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

    @BeforeClass
    public static void startServer() throws Exception {
        // Only "ROHINI" is passed, so a cab exists there and "SAKET" has none; main returns once
        // the server has started, and it runs once per class because the server binds a fixed
        // port.
        TaxiBackend.main(new String[]{"ROHINI"});
    }

    // Idles the main looper, where the responses arrive, until done or about the given time has passed.
    private static void await(BooleanSupplier done, int millis) throws InterruptedException {
        // millis / 10 rounds of a 10 ms sleep plus an idle, so 10000 gives at most 1000 rounds; on
        // timeout it simply returns and the caller's assertions report the failure.
        for (int i = 0; i < millis / 10 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private MainActivity checkCab(String location) throws InterruptedException {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled with a fix at 28.7, 77.1, the coordinates the cab check is expected to
        // save.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.7);
        fix.setLongitude(77.1);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.enterloc.setText(location);
        main.findViewById(R.id.btnRegister).performClick();
        // Waits for any toast, which the no-cab case shows as "Nocab", or for about ten seconds.
        await(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return main;
    }

    @Test
    public void checkCabWithACabThereShowsDropAndSavesPickup() throws Exception {
        MainActivity main = checkCab("ROHINI");
        assertEquals(View.VISIBLE, main.drop.getVisibility());
        assertEquals(View.GONE, main.pickup.getVisibility());
        assertEquals("ROHINI", pref.getString("ploc", null));
        // Coordinates are kept as strings, so the double 28.7 must read back as "28.7".
        assertEquals("28.7", pref.getString("latitude", null));
        assertEquals("77.1", pref.getString("longitude", null));
    }

    @Test
    public void checkCabWithNoCabSaysNocab() throws Exception {
        MainActivity main = checkCab("SAKET");
        assertEquals("Nocab", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.drop.getVisibility());
        assertNull(pref.getString("ploc", null));
    }

    /**
     * confirm differs from "secret" only where a mismatch is tested; the email is built from
     * contact, so each contact also gets its own key in the backend's users map.
     */
    private RegisterActivity fillAndRegister(String contact, String confirm) throws InterruptedException {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.fullname)).setText("Asha");
        ((EditText) register.findViewById(R.id.email)).setText(contact + "@mail.example");
        ((EditText) register.findViewById(R.id.password)).setText("secret");
        EditText cpass = register.findViewById(R.id.cpassword);
        cpass.setText(confirm);
        ((EditText) register.findViewById(R.id.contact)).setText(contact);
        register.findViewById(R.id.btnRegister).performClick();
        // Either outcome ends the wait: the OTP popup appearing or an error on the confirm field.
        await(() -> register.popupWindow != null || cpass.getError() != null, 10000);
        return register;
    }

    private static void submitOtp(RegisterActivity register, String otp) {
        View popup = register.popupWindow.getContentView();
        ((EditText) popup.findViewById(R.id.enter_otp)).setText(otp);
        popup.findViewById(R.id.submit_otp).performClick();
    }

    private void assertLoggedIn(RegisterActivity register, String contact) throws InterruptedException {
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        await(() -> shadowOf(register).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pref.getBoolean("islogin", false));
        assertEquals("Asha", pref.getString("name", null));
        assertEquals(contact, pref.getString("contact", null));
    }

    @Test
    public void registeringWithTheSentOtpLogsIn() throws Exception {
        RegisterActivity register = fillAndRegister("9811100001", "secret");
        // Records the URIs of requests made from here on; the list is thread-safe because the
        // interceptor runs on whichever thread sends a request while the test reads it on this
        // one.
        List<String> sentUris = new CopyOnWriteArrayList<>();
        ((DefaultHttpClient) register.client.getHttpClient()).addRequestInterceptor(
                (request, context) -> sentUris.add(request.getRequestLine().getUri()));
        EditText shown = register.popupWindow.getContentView().findViewById(R.id.contact1);
        assertEquals("9811100001", shown.getText().toString());
        // The code the backend generated and printed for this number.
        submitOtp(register, TaxiBackend.otps.get("9811100001"));
        assertLoggedIn(register, "9811100001");
        // Two requests follow the OTP submit, and no URI may carry the password; the message lists
        // them on failure.
        assertEquals(2, sentUris.size());
        assertFalse(sentUris.toString(), sentUris.toString().contains("secret"));
    }

    @Test
    public void mismatchedPasswordsSendNoOtp() throws Exception {
        RegisterActivity register = fillAndRegister("9811100003", "secrte");
        assertNotNull(((EditText) register.findViewById(R.id.cpassword)).getError());
        assertNull(register.popupWindow);
        // No OTP was ever stored for this number, so no OTP request reached the backend.
        assertFalse(TaxiBackend.otps.containsKey("9811100003"));
    }

    @Test
    public void wrongOtpLeavesLoggedOutUntilANewOneIsSent() throws Exception {
        RegisterActivity register = fillAndRegister("9811100002", "secret");
        String first = TaxiBackend.otps.get("9811100002");
        // Any four digits other than the real code: "0000", or "0001" when the real one is "0000".
        submitOtp(register, first.equals("0000") ? "0001" : "0000");
        // Short wait, just long enough for the wrong answer to arrive; no activity should start.
        await(() -> shadowOf(register).peekNextStartedActivity() != null, 1000);
        assertFalse(pref.getBoolean("islogin", false));
        assertNull(shadowOf(register).getNextStartedActivity());

        PopupWindow popup = register.popupWindow;
        // Clicking contact1 in the popup asks for a fresh OTP and replaces popupWindow; the
        // backend overwrites the stored code, so the first one no longer matches.
        popup.getContentView().findViewById(R.id.contact1).performClick();
        await(() -> register.popupWindow != popup, 10000);
        assertNotSame(popup, register.popupWindow);
        submitOtp(register, TaxiBackend.otps.get("9811100002"));
        assertLoggedIn(register, "9811100002");
    }
}
