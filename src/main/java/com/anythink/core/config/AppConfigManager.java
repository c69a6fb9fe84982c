package com.anythink.core.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one AppConfig for each app id.
 */
public class AppConfigManager {
    private static final AppConfigManager instance = new AppConfigManager();

    private final Map<String, AppConfig> configs = new HashMap<>();

    public static AppConfigManager getInstance(Context context) {
        return instance;
    }

    /** The config kept for the app id, or null when none is. */
    public synchronized AppConfig getConfig(String appId) {
        return configs.get(appId);
    }

    public synchronized void setConfig(String appId, AppConfig config) {
        configs.put(appId, config);
    }
}
