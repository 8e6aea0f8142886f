package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

/** Stand-in for the WeChat SDK (billing, not served here): only what the project calls. */
public interface IWXAPI {
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
