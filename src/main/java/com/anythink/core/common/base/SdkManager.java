package com.anythink.core.common.base;

import android.content.Context;

/**
 * Holds the context and app id that the SDK was set up with.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();

    private Context context;
    private String appId;

    public static SdkManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public synchronized Context getContext() {
        return context;
    }

    public synchronized String getAppId() {
        return appId;
    }
}
