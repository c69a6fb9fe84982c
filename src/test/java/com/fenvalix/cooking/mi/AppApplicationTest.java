/*
 * Checks, under Robolectric, what the manifest's AppApplication sets up at start and what its
 * static helpers do. The tests cover the AppsFlyer and AppLog settings, the launcher activity,
 * deep-link attributes reaching the conversion listener under tag LOG_TAG, the IMEI fallbacks and
 * game events written by AppLog. messages gathers the log lines of one tag in the order they were
 * written.
 */
package com.fenvalix.cooking.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import org.cocos2dx.javascript.RxPermissionsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {
    /**
     * Robolectric builds the manifest's application class before each test, so this cast holds and
     * the start-up code has already run.
     */
    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();

    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    @Test
    public void startsFromTheManifestAndLaunchesTheLauncherActivity() {
        assertSame(app, AppApplication.getInstantce());
        AppsFlyerProperties properties = AppsFlyerProperties.getInstance();
        assertEquals("YOUR_APPSFLYER_DEV_KEY", properties.getString(AppsFlyerProperties.AF_KEY));
        assertTrue(properties.getBoolean(AppsFlyerProperties.COLLECT_OAID, false));
        assertTrue(messages("AppLog").contains("init appId=YOUR_APPLOG_APP_ID channel=xiaomi uriConfig=0 enablePlay=true"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(RxPermissionsActivity.class.getName(), launch.getComponent().getClassName());
        // setup takes the activity through create, start and resume; the test passes as long as
        // none of these throws.
        Robolectric.buildActivity(RxPermissionsActivity.class, launch).setup();
    }

    @Test
    public void deepLinkAttributesReachTheConversionListener() {
        // The test expects query parameter pid to arrive as media_source and c as campaign.
        AppsFlyerLib.getInstance().performOnAppAttribution(app, URI.create("https://example.com/open?pid=media&c=spring"));
        List<String> logged = messages("LOG_TAG");
        assertTrue(logged.toString(), logged.contains("attribute: media_source = media"));
        assertTrue(logged.contains("attribute: campaign = spring"));
    }

    @Test
    public void imeiRules() {
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setImei(0, "8600");
        phone.setImei(1, "8599");
        // With both slots set, 8599 from slot 1 is expected; an empty slot 1 falls back to slot 0;
        // a null slot 0 gives an empty string even with slot 1 set.
        assertEquals("8599", AppApplication.getIMEI(app));
        phone.setImei(1, "");
        assertEquals("8600", AppApplication.getIMEI(app));
        phone.setImei(0, null);
        phone.setImei(1, "8599");
        assertEquals("", AppApplication.getIMEI(app));

        // With the phone state permission withdrawn, the Android ID is the expected result.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        phone.setReadPhoneStatePermission(false); // getImei and getDeviceId both refuse
        assertEquals("android-id", AppApplication.getIMEI(app));
    }

    @Test
    public void gameEventsAreReportedToAppLog() {
        AppApplication.logJLRegist();
        AppApplication.logJLLogin();
        AppApplication.logJLFinishGuide();
        // subList(1, 4) skips the first AppLog line, which is the init message logged at start;
        // the keys appear in the order GameReportHelper puts them.
        assertEquals(List.of(
                "event register {\"method\":\"wechat\",\"is_success\":true}",
                "event log_in {\"method\":\"\",\"is_success\":true}",
                "event quest_update {\"quest_id\":\"0\",\"quest_type\":\"\",\"quest_name\":\"finish guide\","
                        + "\"quest_no\":0,\"is_success\":true,\"description\":\"\"}"),
                messages("AppLog").subList(1, 4));
    }
}
