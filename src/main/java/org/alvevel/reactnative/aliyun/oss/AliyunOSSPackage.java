/*
 * Registers AliyunOSSModule as a React Native native module and adds no view managers.
 */
package org.alvevel.reactnative.aliyun.oss;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class AliyunOSSPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module instance is created for each React application context passed in.
        return Arrays.<NativeModule>asList(new AliyunOSSModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // An empty list, so the package adds no native UI components.
        return Arrays.asList();
    }
}
