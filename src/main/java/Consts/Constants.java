/*
 * Holds static string constants for third-party SDK setup: app IDs for Umeng, QQ, WeChat and
 * Zhuge, the QQ key, the WeChat app secret, and a channel name.
 */
package Consts;

public class Constants {
    public static final String UMENG_APP_ID ="YOUR_UMENG_APP_ID";
    public static final String CHANNEL="huawei";
//    QQ
    public static final String QQ_APP_ID="YOUR_QQ_APP_ID";
    public static final String QQ_KEY="YOUR_QQ_KEY";
//    微信
    public static final String WECHAT_APP_ID="YOUR_WECHAT_APP_ID";
    public static final String WECHAT_APP_SECRET ="YOUR_WECHAT_APP_SECRET";
    public static final String  ZHUGE_APP_ID="YOUR_ZHUGE_APP_ID";

}
