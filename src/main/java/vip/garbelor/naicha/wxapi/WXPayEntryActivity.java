/*
 * Receives WeChat payment results and forwards them to the React Native JavaScript side as a
 * payStatus event. onCreate builds the WeChat API object and hands it the launching intent, with
 * this activity as the event handler. onResp turns the result code into a map, emits it, then
 * closes the activity.
 */
package vip.garbelor.naicha.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import vip.garbelor.naicha.MainApplication;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent must run after api is assigned, because it calls back into onReq or onResp
        // on this object.
        api.handleIntent(getIntent(), this);
    }

    @Override//微信发送的请求将回调到onReq方法
    public void onReq(BaseReq baseReq) {
    }

    //发送到微信请求的响应结果
    @Override
    public void onResp(BaseResp resp) {
        WritableMap mMap = new WritableNativeMap();
        mMap.putString("name", "wechat");
        // Only 0 counts as success and -2 as a cancel. Any other code, such as -1, also gives
        // errorCode "1", with errStr or the fallback text appended.
        if (resp.errCode == 0) {
            mMap.putString("errorCode", "0");
            mMap.putString("msg", "成功");
        } else if (resp.errCode == -2) {
            mMap.putString("errorCode", "1");
            mMap.putString("msg", "支付失败，您已取消支付");
        } else {
            mMap.putString("errorCode", "1");
            String msg = resp.errStr == null ? "请清理下微信缓存再试" : resp.errStr;
            mMap.putString("msg", "支付失败，" + msg);
        }
        // Needs MainApplication.reactContext to be set before this runs. finish then closes the
        // activity.
        MainApplication.reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("payStatus", mMap);
        finish();
    }
}
