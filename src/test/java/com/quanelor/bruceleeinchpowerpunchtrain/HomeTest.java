/*
 * Builds a fresh MainActivity for each test through the main field, acts on it by view id and
 * checks what follows. The checks cover layout sizes, the taiji animation, the dialogs, the share
 * chooser, the setting screen's switches and the double-back exit. click idles the main looper
 * after each click, so posted work such as showing a dialog has run before the assertions.
 */
package com.quanelor.bruceleeinchpowerpunchtrain;

import static com.quanelor.bruceleeinchpowerpunchtrain.StartTest.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs. MainActivity is only recreated here: a finished one ends the JVM. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own activity.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeScreenSizesItsButtonsAndTurnsTheTaiji() {
        // Sizes scale from a 320 px design width: at 480 px the start button is 150 px wide and
        // the share button 120 px.
        int width = main.getResources().getDisplayMetrics().widthPixels;
        assertEquals((int) (width / 320.0 * 100), main.findViewById(R.id.main_start_btn).getLayoutParams().width);
        assertEquals((int) (width / 320.0 * 80), main.findViewById(R.id.main_share_btn).getLayoutParams().width);
        // A non-null animation shows that setup gave the taiji image its animation.
        assertNotNull(main.findViewById(R.id.main_taiji_iv).getAnimation());
    }

    @Test
    public void turningTheDeviceRebuildsTheHomeScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = controller.get();
        Configuration turned = new Configuration(before.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity does not handle the change itself, so the controller builds a new instance,
        // which must set the animation again.
        MainActivity after = controller.configurationChange(turned).get();
        assertNotSame(before, after);
        assertNotNull(after.findViewById(R.id.main_taiji_iv).getAnimation());
    }

    @Test
    public void declareButtonShowsTheDisclaimer() {
        click(R.id.main_declare_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.declare_content), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aboutButtonShowsTheAboutTextUntilClosed() {
        click(R.id.main_about_btn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AboutDialog && dialog.isShowing());
        assertEquals(main.getString(R.string.about_content), shadowOf(dialog).getMessage().toString());
        // The neutral button was given a null listener, so AlertDialog's own dismissal is what
        // closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareButtonOffersAChooserForTheShareText() {
        click(R.id.main_share_btn);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent in EXTRA_INTENT; only its type, subject and text
        // are checked.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingSwitchesShowAndStoreTheirValues() {
        // Stores the tip switch as false beforehand so the two switches start in different states;
        // sound has no stored value and so defaults to on.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("SHOWTIPDLGSWITCH", false).commit();
        click(R.id.main_setting_btn);
        assertEquals(SettingActivity.class.getName(), nextScreen(main));
        // The setting screen is built separately, since Robolectric only records the intent that
        // the click produced.
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch sound = setting.findViewById(R.id.setting_sound_switch);
        Switch tip = setting.findViewById(R.id.setting_tipdlg_switch);
        assertTrue(sound.isChecked());
        assertFalse(tip.isChecked());
        // performClick toggles each Switch, which fires the listener that commits the new value.
        sound.performClick();
        tip.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("SOUNDSWITCH", true));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("SHOWTIPDLGSWITCH", false));
        setting.findViewById(R.id.setting_back_btn).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void secondBackWithinTwoSecondsEndsTheApp() throws InterruptedException {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(main.getString(R.string.prompt_back_str), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Waiting past the two-second window makes the next press count as a first press again.
        Thread.sleep(2100); // the rule reads the wall clock
        // Clears the recorded toasts, so the next assertion sees a toast made by this press.
        ShadowToast.reset();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(main.getString(R.string.prompt_back_str), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // This third press comes within two seconds of the second one, so the activity finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }
}
