package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MSA device-identifier SDK's entry point, which no registry serves. It reads no
 * device identifiers; it only records that the app initialised it.
 */
public class JLibrary {
    public static void InitEntry(Context context) {
        Log.d("JLibrary", "InitEntry " + context.getPackageName());
    }
}
