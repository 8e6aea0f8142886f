package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat SDK (billing, not served here): only what the project calls. */
public class BaseResp {
    public int errCode;
    public String errStr;
}
