package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK (billing, not served here). Every pay response is unpaid: errCode -1
 * with no errStr. Only a test's own call to {@link #answerForTest} sets another answer.
 */
public class WXAPIFactory {
    private static int errCode = -1;
    private static String errStr;

    public static void answerForTest(int code, String str) {
        errCode = code;
        errStr = str;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        // Answers any intent; the real API rejects non-WeChat intents.
        return (intent, handler) -> {
            BaseResp resp = new BaseResp();
            resp.errCode = errCode;
            resp.errStr = errStr;
            handler.onResp(resp);
            return true;
        };
    }
}
