package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/** Stand-in for Umeng's sign-in and share service (not served here): only what the project calls. */
public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private UMWeb web;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    /**
     * Reports success at once, unlike Umeng, which hands the share to the platform's app.
     */
    public void share() {
        listener.onStart(platform);
        if (platform == null) {
            listener.onError(null, new Throwable("no platform chosen"));
            return;
        }
        Log.i("ShareAction", "share " + platform + " " + web);
        listener.onResult(platform);
    }
}
