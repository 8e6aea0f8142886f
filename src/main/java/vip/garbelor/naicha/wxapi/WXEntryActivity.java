/*
 * Empty subclass that inherits all of its WeChat callback handling from the Umeng
 * WXCallbackActivity.
 */
package vip.garbelor.naicha.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
