/*
 * Starts a Baidu LocationClient when JavaScript asks, and sends the first fix that has a city name
 * to JavaScript as a locationNotification device event. startLocation takes the client from
 * MainApplication, starts it and registers an inner listener. The listener builds a string map and
 * emits it through the stored React context. The client is held in a static field set by
 * startLocation, and the listener uses that field to stop it.
 */
package locationModule;

import android.content.Context;
import android.location.Geocoder;
import android.location.LocationManager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import vip.garbelor.naicha.MainApplication;

public class LocationModule extends ReactContextBaseJavaModule {

    private static Context context;
    /**
     * Static and overwritten by every new module instance, so events go through the context of the
     * module constructed most recently.
     */
    private static ReactContext rContext;
    private static LocationManager locationManager;
    private static Geocoder geocoder;
    private static String cityName;
    private static LocationClient mLocationClient = null;
    private MyLocationListener myLocationListener;


    public LocationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        rContext = reactContext;
    }

    @Override
    public String getName() {
        return "LocationModule";
    }

    @ReactMethod
    public void startLocation() {
        // Kept in the static field so the listener can stop this same client once a usable fix
        // arrives.
        mLocationClient = MainApplication.mLocationClient;
        mLocationClient.start();
        // The listener is registered once, so calling this repeatedly emits each fix once.
        if (myLocationListener == null) {
            myLocationListener = new MyLocationListener();
            mLocationClient.registerLocationListener( myLocationListener ); //注册监听函数
        }

    }

    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //获取纬度信息
            double latitude = location.getLatitude();
            //获取经度信息
            double longitude = location.getLongitude();
            //获取定位精度
            float radius = location.getRadius();
            //获取经纬度坐标类型
            String coorType = location.getCoorType();
            //获取定位类型、定位错误返回码
            int errorCode = location.getLocType();

            String city = location.getCity();
            // A fix without a city emits nothing and leaves the client running, so later fixes are
            // still tried.
            if (city != null) {
                //发起通知
                WritableMap map = Arguments.createMap();
                // Every value is a string, and errorCode is fixed at "0" whatever getLocType
                // returned. Coordinates are concatenated as text, e.g. 31.23 becomes "31.23".
                map.putString("errorCode", "0");
                map.putString("msg", "成功");
                map.putString("city", city );
                map.putString("latitude", latitude+"");
                map.putString("longitude", longitude+"");
                emitNoticeWithParas("locationNotification", map);
                // Because the client stops after the first fix with a city, another event needs
                // another startLocation call.
                mLocationClient.stop();
            }





        }
    }


    /**
     * JavaScript receives the map by subscribing to noticeName on the device event emitter.
     */
    private void emitNoticeWithParas(String noticeName, WritableMap params) {
        rContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(noticeName, params);
    }



}
