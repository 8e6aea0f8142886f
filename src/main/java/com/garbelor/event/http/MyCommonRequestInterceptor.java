/*
 * OkHttp interceptor that puts the User-Agent given at construction on every request passing
 * through it. intercept builds a copy through transformer and sends that copy down the chain,
 * leaving the original request unchanged.
 */
package com.garbelor.event.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MyCommonRequestInterceptor implements Interceptor {
    private String userAgent;
    private static final String TAG = "CommonRequestIntercepto";
    public static final String USER_AGENT_HEADER_NAME = "User-Agent";

    public MyCommonRequestInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request origin = chain.request();
        Request newReq = transformer(origin);
        return chain.proceed(newReq);
    }

    public Request transformer(Request original) {
        //替换请求的 User-Agent
        Request.Builder requestbuild = original.newBuilder();
        // Removing first drops every existing User-Agent value, so the request carries exactly
        // one.
        requestbuild.removeHeader(USER_AGENT_HEADER_NAME).addHeader(USER_AGENT_HEADER_NAME, this.userAgent);
        return requestbuild.build();
    }
}
