/*
 * Application startup initializes the device-ID helper library, AppsFlyer attribution with a
 * listener that only logs, and AppLog event reporting. It also offers static helpers that return
 * the instance, pick a device identifier and log three AppLog game events. The event helpers call
 * GameReportHelper, which depends on the AppLog.init call made in onCreate.
 */
package com.fenvalix.cooking.mi;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bun.miitmdid.core.JLibrary;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;

import java.lang.reflect.Method;
import java.util.Map;

public class AppApplication extends Application {
    public static AppApplication Instance;
    public static String TAG = "AppActivity";
    private static final String  AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstantce returns this object to code running during the rest of
        // startup.
        Instance = this;
        try {
            // A failure here is only printed, and the remaining SDK setup still runs.
            JLibrary.InitEntry(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //* 是否采集OAID
        AppsFlyerLib.getInstance().setCollectOaid(true);
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(3);    //set the inter-session time to 3s

        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };

        // The key and listener are registered before startTracking begins the session.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionDataListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);

        System.out.println(" --AppsFlyerConversionListener init---");

        // Builds the AppLog config from an app id and a channel name before AppLog.init.
        InitConfig config = new InitConfig("YOUR_APPLOG_APP_ID", "xiaomi");
        config.setUriConfig(0);
        config.setEnablePlay(true);
        AppLog.setEnableLog(true);
        AppLog.init(this, config);

        System.out.println(" --JuLiang AppLog init---");
    }

    public static Application getInstantce() {
        return Instance;
    }

    /**
     * Tries getImei for slots 0 and 1 through reflection, falls back to getDeviceId, and uses
     * ANDROID_ID when that returns null or throws.
     */
    public static String getIMEI(Context context) {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String IMEI = "";

        try {
            Method method = phone.getClass().getMethod("getImei", int.class);
            IMEI = (String) method.invoke(phone, 0);
            String IMEI2 = (String) method.invoke(phone, 1);
            // With no second IMEI the first is returned even if it is empty; an empty first with a
            // non-empty second gives "".
            if (TextUtils.isEmpty(IMEI2)) return IMEI;
            if (!TextUtils.isEmpty(IMEI)) {
                // The lexicographically smaller value wins, so the result does not depend on slot
                // order; for "35…" against "86…" it returns "35…".
                if (IMEI.compareTo(IMEI2) <= 0) return IMEI;
                return IMEI2;
            } else return "";
        } catch (Exception e) {
            try {
                IMEI = phone.getDeviceId() != null ? phone.getDeviceId().toString() : Settings
                        .Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e2) {
                IMEI = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            return IMEI;
        }
    }

    //注册事件
    public static void logJLRegist() {
        System.out.println(" --JuLiang AppLog logRegist---");
        // Reports a successful registration with the method "wechat".
        GameReportHelper.onEventRegister("wechat", true);
    }

    //应用登录事件
    public static void logJLLogin() {
        System.out.println(" --JuLiang AppLog logLogin---");

        GameReportHelper.onEventLogin("", true);
    }

    //用户完成引导事件，如新手引导
    public static void logJLFinishGuide() {
        System.out.println(" --JuLiang AppLog logFinishGuide---");

        // Reports guide completion as a quest event with id "0" and the description "finish
        // guide".
        GameReportHelper.onEventQuest("0", "", "finish guide", 0, true, "");
    }

}
