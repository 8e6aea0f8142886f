package com.umeng.socialize;

import android.util.Log;

/** Stand-in for Umeng's sign-in and share service (not served here): only what the project calls. */
public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
        Log.i("PlatformConfig", "setWeixin " + appId);
    }

    public static void setQQZone(String appId, String appKey) {
        Log.i("PlatformConfig", "setQQZone " + appId);
    }
}
