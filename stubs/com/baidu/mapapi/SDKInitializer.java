// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (no registry serves the Baidu map SDK).
// The app shows no Baidu map; this only records the application context and the chosen coordinate type.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;
    private static CoordType coordType = CoordType.BD09LL;

    private SDKInitializer() {
    }

    public static synchronized void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        SDKInitializer.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized boolean isInitialized() {
        return context != null;
    }

    public static synchronized void setCoordType(CoordType coordType) {
        SDKInitializer.coordType = coordType;
    }

    public static synchronized CoordType getCoordType() {
        return coordType;
    }
}
