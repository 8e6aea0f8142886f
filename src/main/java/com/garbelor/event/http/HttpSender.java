/*
 * Uploads event batches for an EventCache over OkHttp. The cache calls sendEvent with one string,
 * which sendPost sends as the single form field "events" in an asynchronous POST. If that request
 * fails at the network level, the failure callback hands the same string back through
 * EventCache.onCallback(false, ...), so setCache must run before the first sendEvent. sendGet is a
 * separate asynchronous GET that appends a ready-made query string to a URL. Each call builds its
 * own OkHttpClient, and callbacks run on OkHttp's threads, not the caller's.
 */
package com.garbelor.event.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garbelor.event.EventCache;
import com.garbelor.event.EventManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http 上报
 */

public class HttpSender implements EventCache.EventUpload {
    private Context mContext;

    public HttpSender(Context context) {
        this.mContext = context;
    }

    private static final String TAG = "HttpSender";
    private EventCache mEventCache;
    private final String SENDURL = "http://collect.example/collect.gif";
    private final String SENDURLDEBUG = "http://collect.example/collect.gif";

    private String uaFormat(String ua) {
        StringBuffer changeUa = new StringBuffer();
        int len = ua.length();
        for (int i = 0; i < len; i++) {
            char c = ua.charAt(i);
            if (c > 31 && c < 127) {
                changeUa.append(c);
            } else {
                changeUa.append(String.format("\\u%04x", (int) c));
            }
        }
        return changeUa.toString();
    }

    /**
     * post发送
     */
    public void sendPost(Map map, Callback callback) {

        OkHttpClient client = new OkHttpClient();

        FormBody.Builder formBody = new FormBody.Builder();
        // Raw types: every key and value must be a String, or the casts throw ClassCastException
        // before any request is made.
        Set entrys = map.entrySet();
        Iterator iterator = entrys.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            formBody.add((String) entry.getKey(), (String) entry.getValue());
        }

        // Posts to SENDURL whether or not EventManager.DEBUG is set.
        Request request = new Request.Builder()
                .url(SENDURL)
                .post(formBody.build())
                .build();
        Call call = client.newCall(request);
        // The caller's callback learns whether the request failed.
        call.enqueue(callback);
    }

    /**
     * get 上报
     *
     * @param url
     * @param params
     */
    public void sendGet(String url, String params, Callback callback) {
        // A null or empty url falls back to the default endpoint for the current DEBUG setting.
        if (TextUtils.isEmpty(url)) {
            if (EventManager.DEBUG) {
                url = SENDURLDEBUG;
            } else {
                url = SENDURL;
            }

        }
        if (EventManager.DEBUG) {
            Log.e(TAG, "sendGet: " + url + " params=" + params);
        }
        OkHttpClient client = new OkHttpClient();
        // params is appended without encoding, so "a=1&b=2" gives url?a=1&b=2, and an empty params
        // leaves a trailing '?'.
        Request request = new Request.Builder()
                .get()
                .url(url + "?" + params)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    @Override
    public void sendEvent(String ss) {
        if (EventManager.DEBUG) {
            Log.e(TAG, "sendEvent: ss=" + ss);
        }
        Map sendMap = new HashMap();
        sendMap.put("events", ss);
        sendPost(sendMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mEventCache.onCallback(false, ss);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP response, an error status included, only closes the body; the cache
                // hears nothing on this path.
                response.close();
            }
        });
    }

    public void setCache(EventCache cache) {
        this.mEventCache = cache;
    }
}
