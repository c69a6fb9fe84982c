/*
 * Checks when RxPermissionsActivity asks for READ_PHONE_STATE and what each answer changes. A
 * grant turns on AppsFlyer's IMEI collection and counts one more session, a denial is not asked
 * again, and a permission that is already granted is not asked at all. The test expects the ask
 * itself to be recorded under the permission's name in the appsflyer-data preferences, which is
 * how a later launch knows it has already asked.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.appsflyer.AppsFlyerProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RxPermissionsActivityTest {
    private static final String PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences("appsflyer-data", 0);

    /**
     * Delivers the result with the recorded request code, so the activity routes it back to
     * whatever made the request; it also checks that READ_PHONE_STATE was the first permission
     * asked.
     */
    private static PermissionsRequest answer(RxPermissionsActivity activity, int result) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PHONE_STATE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        return request;
    }

    @Test
    public void firstLaunchAsksAndAGrantTurnsOnImeiCollectionAndReportsASession() throws InterruptedException {
        RxPermissionsActivity activity = Robolectric.buildActivity(RxPermissionsActivity.class).setup().get();
        assertTrue(preferences.getBoolean(PHONE_STATE, false));
        int launches = preferences.getInt("appsFlyerCount", 0);

        Thread.sleep(3100); // the user reads the dialog; AppsFlyer keeps sessions 3 s apart
        // The grant is also made on the shadow app, so later checks of the permission pass and not
        // just the callback.
        shadowOf(app).grantPermissions(PHONE_STATE);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(AppsFlyerProperties.getInstance().getBoolean(AppsFlyerProperties.COLLECT_IMEI, false));
        // Waits up to 100 rounds of 50 ms, idling the main looper each time, for appsFlyerCount to
        // change.
        for (int i = 0; i < 100 && preferences.getInt("appsFlyerCount", 0) == launches; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(launches + 1, preferences.getInt("appsFlyerCount", 0));
    }

    @Test
    public void aDenialIsNeverAskedAgain() {
        ActivityController<RxPermissionsActivity> controller = Robolectric.buildActivity(RxPermissionsActivity.class).setup();
        PermissionsRequest request = answer(controller.get(), PackageManager.PERMISSION_DENIED);
        assertFalse(AppsFlyerProperties.getInstance().getBoolean(AppsFlyerProperties.COLLECT_IMEI, false));

        controller.pause().resume();
        // Resuming the same activity makes no new request, since the last recorded request is
        // still the one answered.
        assertSame(request, shadowOf(controller.get()).getLastRequestedPermission());
        RxPermissionsActivity relaunched = Robolectric.buildActivity(RxPermissionsActivity.class).setup().get();
        assertNull(shadowOf(relaunched).getLastRequestedPermission());
    }

    @Test
    public void nothingIsAskedWhenAlreadyGranted() {
        shadowOf(app).grantPermissions(PHONE_STATE);
        RxPermissionsActivity activity = Robolectric.buildActivity(RxPermissionsActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // No request was made, so the key is never written.
        assertFalse(preferences.contains(PHONE_STATE));
    }
}
