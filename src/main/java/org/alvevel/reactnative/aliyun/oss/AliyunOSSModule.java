/*
 * Registers a React Native module named "AliyunOSSModule" that has no methods of its own here.
 */
package org.alvevel.reactnative.aliyun.oss;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class AliyunOSSModule extends ReactContextBaseJavaModule {

    public AliyunOSSModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AliyunOSSModule";
    }
}
