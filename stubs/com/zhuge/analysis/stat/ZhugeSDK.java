package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for Zhuge analytics (service, not served here): each call is written to the log. */
public class ZhugeSDK {
    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, String channel) {
        Log.i(TAG, "init " + appKey + " " + channel);
    }

    public void identify(Context context, String uid, Map<String, Object> info) {
        Log.i(TAG, "identify " + uid + " " + info);
    }

    public void track(Context context, String event, Map<String, Object> properties) {
        Log.i(TAG, "track " + event + " " + properties);
    }

    public void startTrack(String event) {
        Log.i(TAG, "startTrack " + event);
    }

    /**
     * Logs only: unlike Zhuge's SDK, which times the event, no duration since startTrack is
     * measured.
     */
    public void endTrack(String event, Map<String, Object> properties) {
        Log.i(TAG, "endTrack " + event + " " + properties);
    }
}
