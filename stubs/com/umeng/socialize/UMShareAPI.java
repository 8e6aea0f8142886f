package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng's sign-in and share service (not served here). Neither WeChat nor QQ is
 * installed on this host: the caller standing for the user's account hands the profile of a
 * platform with {@link #setAccount}, and getPlatformInfo answers with it, or with an error where
 * none was handed.
 */
public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private final Map<SHARE_MEDIA, Map<String, String>> accounts = new EnumMap<>(SHARE_MEDIA.class);
    private UMShareConfig config = new UMShareConfig();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setAccount(SHARE_MEDIA platform, Map<String, String> profile) {
        accounts.put(platform, profile);
    }

    public void setShareConfig(UMShareConfig config) {
        // Stored but never read here; the real SDK uses it to decide whether each profile request
        // re-authorises.
        this.config = config;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> profile = accounts.get(platform);
        if (profile == null) {
            listener.onError(platform, ACTION_GET_PROFILE, new Throwable(platform + " is not installed"));
        } else {
            listener.onComplete(platform, ACTION_GET_PROFILE, new HashMap<>(profile));
        }
    }
}
