/*
 * Single entry point that turns an EventEntity into a URL-encoded query string, sends it through
 * HttpSender and routes each result to EventCache. The sender is also the cache's upload target
 * and gets the cache back through setCache, so a later success can push earlier failures out
 * through the same sender.
 */
package com.garbelor.event;

import android.content.Context;

import com.garbelor.event.http.HttpSender;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 事件上报入口
 */
public class EventManager {
    public static boolean DEBUG = false;
    private static EventManager instance;
    private final HttpSender mSender;
    private final EventCache mCache;

    private EventManager(Context context) {
        mSender = new HttpSender(context);
        // The sender doubles as the EventUpload that the cache flushes into.
        mCache = new EventCache(mSender);
        mSender.setCache(mCache);
    }

    public static synchronized EventManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no Activity; the first
            // caller's context is used for the app's lifetime.
            instance = new EventManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Fields are added in a fixed order and null ones are skipped. Example: type "c", ev
     * "tap#a=1", pid "home" gives "type=c&ev=tap%23a%3D1&pid=home".
     */
    public void sendGetOnEvent(EventEntity entity) {
        StringBuilder query = new StringBuilder();
        append(query, "type", entity.type);
        append(query, "ev", entity.ev);
        append(query, "pid", entity.pid);
        append(query, "pl", entity.pl);
        append(query, "ds", entity.ds);
        final String params = query.toString();
        mSender.sendGet(null, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure: the query is kept for a later batch.
                mCache.onCallback(false, params);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                // A non-2xx answer is cached like a failure; only a 2xx flushes the earlier ones.
                mCache.onCallback(response.isSuccessful(), params);
            }
        });
    }

    // 只拼接已设置的字段
    private static void append(StringBuilder query, String key, String value) {
        // An empty string is not skipped and yields "key=".
        if (value == null) {
            return;
        }
        if (query.length() > 0) {
            query.append('&');
        }
        try {
            query.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }
}
