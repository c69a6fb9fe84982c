package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the AppLog attribution SDK, which no registry serves. It keeps the config it was
 * started with and, while logging is enabled, writes each reported event to the Android log. It
 * sends nothing anywhere.
 */
public class AppLog {
    private static final String TAG = "AppLog";
    private static boolean enableLog;
    private static InitConfig config;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        if (enableLog) {
            Log.d(TAG, "init appId=" + config.appId + " channel=" + config.channel
                    + " uriConfig=" + config.uriConfig + " enablePlay=" + config.enablePlay);
        }
    }

    static void onEventV3(String event, JSONObject params) {
        if (enableLog) {
            Log.d(TAG, "event " + event + " " + params);
        }
    }
}
