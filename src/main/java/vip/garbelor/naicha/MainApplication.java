/*
 * Application class that, at process start, sets up the Umeng share and statistics SDK with the
 * WeChat and QQ keys from Constants. It also starts Zhuge analytics and creates the Baidu
 * LocationClient. It lists the React packages, whose modules read the static fields shared here.
 */
package vip.garbelor.naicha;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.alvevel.reactnative.aliyun.oss.AliyunOSSPackage;

import java.util.Arrays;
import java.util.List;

import Consts.Constants;
import ShareModule.SharePlatformModule;
import analyticsModule.AnalyticsModule;
import fileModule.ActionModule;
import locationModule.LocationModule;
import recordmodule.RecordModule;

public class MainApplication extends Application {
    public static ReactContext reactContext;
    /**
     * Created once in onCreate and shared through this static field, so location code uses one
     * client for the whole process.
     */
    public static LocationClient mLocationClient;

    @Override
    public void onCreate() {
        // The SDK setup below runs before any React package exists, so modules created later find
        // the analytics, share and location services ready.
        super.onCreate();
        //友盟
        UMConfigure.init(this, Constants.UMENG_APP_ID, Constants.CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
        // Platform keys for the share and login SDK come from Constants; nothing here checks them.
        PlatformConfig.setWeixin(Constants.WECHAT_APP_ID, Constants.WECHAT_APP_SECRET);
        PlatformConfig.setQQZone(Constants.QQ_APP_ID, Constants.QQ_KEY);
        // 诸葛io
        ZhugeSDK.getInstance().init(this, Constants.ZHUGE_APP_ID, Constants.CHANNEL);
        // 定位
        mLocationClient = new LocationClient(getApplicationContext());
    }

    public List<ReactPackage> getPackages() {
        // AppPackage supplies the app's own modules, and AliyunOSSPackage adds the storage bridge.
        return Arrays.<ReactPackage>asList(new AppPackage(), new AliyunOSSPackage());
    }

    /**
     * The app's own modules; the context they are made on is kept for the activities that emit to JS.
     */
    static class AppPackage implements ReactPackage {
        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            // Static reactContext is null until React builds the modules, and each rebuild
            // overwrites it with the newest context.
            MainApplication.reactContext = reactContext;
            return Arrays.<NativeModule>asList(new SharePlatformModule(reactContext),
                    new AnalyticsModule(reactContext), new LocationModule(reactContext),
                    new RecordModule(reactContext), new ActionModule(reactContext));
        }

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            // The app adds no native views.
            return Arrays.asList();
        }
    }
}
