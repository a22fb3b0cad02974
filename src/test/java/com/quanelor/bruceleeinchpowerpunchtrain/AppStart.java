/*
 * Asserts nothing: a failure shows only as an exception, and the result is the printed class name
 * and texts. The permission answer assumes the welcome screen asks for exactly two permissions.
 * The follow loop stops at the first activity that starts nothing further.
 */
package com.quanelor.bruceleeinchpowerpunchtrain;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as its host: launches the manifest's launcher activity, lets
 * the logo fade in, grants the permissions at the request and follows each started activity to the
 * screen reached, then prints that screen's activity and texts. Run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // getLastRequestedPermission is null when the welcome screen asked for nothing, for
        // instance when the permissions were already granted.
        String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            shadowOf(activity.getApplication()).grantPermissions(asked);
            // Answers with request code 1 and two grant results, one for each permission the
            // welcome screen asks for.
            activity.onRequestPermissionsResult(1, asked, new int[] {
                    PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        }
        Intent next;
        // Each pass reads the intents started by the newest activity; building the next one moves
        // the loop on to that activity.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() == null)
                continue; // the permission request
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            // Five seconds outlasts FullScreenActivity's three-second timer, so an ad screen hands
            // over to MainActivity before the loop checks again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // Buttons are TextViews too, so their labels print as well; isShown skips a view that is
        // hidden itself or sits under a hidden parent.
        if (view instanceof TextView && view.isShown())
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
