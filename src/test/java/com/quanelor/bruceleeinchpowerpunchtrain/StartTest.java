/*
 * Drives WelcomeActivity through its start-up rules using stored preferences. The cases are the
 * first run, the permission answers, the STR check string against DAYCOUNT, the CHECKDAYCOUNT move
 * on a new date and the full-screen ad on day 6. nextScreen reads which screen was started, and
 * the logo is passed by moving the main looper's clock forward instead of waiting.
 */
package com.quanelor.bruceleeinchpowerpunchtrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The two permissions the welcome screen requests, granted or refused in the tests below.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** The class name of the next activity started, passing over the permission request. */
    static String nextScreen(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private Activity startAfterLogo() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // 2100 ms of looper time is enough for the logo step to hand over to whatever comes next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        return welcome;
    }

    private void storeDay(int day) {
        // Stores an STR that matches the day, a RUNDATE in the past so that today counts as a new
        // date, and CHECKDAYCOUNT 1; granting the permissions up front means no request gets in
        // the way.
        prefs.edit().putInt("DAYCOUNT", day).putString("STR", CounterGenerator.makeStr(day))
                .putString("RUNDATE", "20000101").putInt("CHECKDAYCOUNT", 1).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    @Test
    public void firstRunStoresDefaultsAndOpensHomeOnceGranted() {
        Activity welcome = startAfterLogo();
        assertEquals(1, prefs.getInt("DAYCOUNT", 0));
        assertEquals(1, prefs.getInt("PARTCOUNT", 0));
        // EACBkM is CounterGenerator.makeStr(1), the check string for day 1.
        assertEquals("EACBkM", prefs.getString("STR", null));
        assertEquals(1, prefs.getInt("CHECKDAYCOUNT", 0));
        assertEquals(DateFormat.format("yyyyMMdd", new Date()).toString(), prefs.getString("RUNDATE", null));
        assertTrue(prefs.getBoolean("SOUNDSWITCH", false) && prefs.getBoolean("SHOWTIPDLGSWITCH", false));
        assertEquals(2, shadowOf(welcome).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(welcome.getApplication()).grantPermissions(PERMISSIONS);
        // Answering with two grants lets the welcome screen go on to the home screen and finish.
        welcome.onRequestPermissionsResult(1, PERMISSIONS, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        assertEquals(MainActivity.class.getName(), nextScreen(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void refusedPermissionsShowTheToastAndEnd() {
        Activity welcome = startAfterLogo();
        // One refusal among the results is enough: the fixed toast appears and the welcome screen
        // finishes.
        welcome.onRequestPermissionsResult(1, PERMISSIONS, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
        assertEquals("为了能够正常观看训练视频，请开启必要的权限！", ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void laterRunPassesTheCheckAndMovesCheckDayOnANewDate() {
        storeDay(3);
        Activity welcome = startAfterLogo();
        assertEquals(MainActivity.class.getName(), nextScreen(welcome));
        // On a new date CHECKDAYCOUNT is raised from 1 to the stored DAYCOUNT of 3.
        assertEquals(3, prefs.getInt("CHECKDAYCOUNT", 0));
    }

    @Test
    public void editedCheckStringKeepsTheAppAtTheLogo() {
        storeDay(3);
        // Day 1's string beside DAYCOUNT 3 fails the check, so no screen starts and the welcome
        // screen stays open.
        prefs.edit().putString("STR", "EACBkM").commit();
        Activity welcome = startAfterLogo();
        assertNull(nextScreen(welcome));
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void checkStringsStandForTheirDayAndNoOther() {
        assertEquals("EACBkM", CounterGenerator.makeStr(1));
        // Each of the 40 strings maps back to its own day; a string with its last character
        // changed, or an empty string, gives -1.
        for (int day = 1; day <= 40; day++)
            assertEquals(day, new CounterGenerator(CounterGenerator.makeStr(day)).getCounter());
        assertEquals(-1, new CounterGenerator("EACBkN").getCounter());
        assertEquals(-1, new CounterGenerator("").getCounter());
    }

    @Test
    public void daySixShowsTheFullScreenAdThenHome() {
        storeDay(6);
        Activity welcome = startAfterLogo();
        assertEquals(FullScreenActivity.class.getName(), nextScreen(welcome));

        // Built separately, since the intent is only recorded; before the three seconds pass, the
        // ad starts nothing.
        Activity ad = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
        assertNull(nextScreen(ad));
        // Three seconds of looper time fire the AD_MILLIS post, which starts MainActivity and
        // finishes the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextScreen(ad));
        assertTrue(ad.isFinishing());
    }
}
