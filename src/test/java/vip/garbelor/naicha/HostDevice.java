package vip.garbelor.naicha;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** What the phone does for the example and the tests: the GPS, the geocoder's answer and the mic. */
public class HostDevice {

    /** Like a user's phone: storage mounted, the manifest's permissions granted, an activity in front. */
    public static ReactApplicationContext phone(MainApplication app) throws Exception {
        // Grants every permission the manifest requests, so the modules' permission checks pass as
        // if the user had allowed all.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReactApplicationContext context = new ReactApplicationContext(app);
        // Gives the context a current activity, so getCurrentActivity() does not return null.
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        return context;
    }

    /** The collect and upload servers (collect.example, upload.example) are reached through this port. */
    public static void proxyTo(int port) {
        // Only the http.* properties are set, so only plain-http connections take the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** React Native's part: every package of the application gets the context; modules by name. */
    public static Map<String, NativeModule> modules(MainApplication app, ReactApplicationContext context) {
        // The order follows the packages and then each package's list. A repeated name replaces
        // the earlier module but keeps its first place.
        Map<String, NativeModule> modules = new LinkedHashMap<>();
        for (ReactPackage reactPackage : app.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
        return modules;
    }

    /** The payloads emitted to JS under this event name. */
    public static List<String> events(ReactContext context, String name) {
        List<String> payloads = new ArrayList<>();
        // Each call is [module, method, arguments], and an event's arguments are its name and its
        // payload.
        for (List<Object> call : context.jsCalls) {
            List<?> args = (List<?>) call.get(2);
            if (args.get(0).equals(name)) {
                payloads.add(String.valueOf(args.get(1)));
            }
        }
        return payloads;
    }

    /** Geocoder with one answer for every instance: the locality of the next fixes, or none. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * This is static, so every Geocoder gives the same answer. The resetter clears it between
         * tests.
         */
        public static String locality;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (locality == null) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.CHINA);
            address.setLocality(locality);
            return Collections.singletonList(address);
        }

        @Resetter
        public static void reset() {
            locality = null;
        }
    }

    public static void fix(LocationManager manager, double latitude, double longitude, String city) {
        // Set before the fix is simulated, because the city is looked up when the fix is
        // delivered.
        CityGeocoder.locality = city;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Accuracy, time and elapsed realtime make the location complete in Android's sense.
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }

    /** Writes frames of AAC in ADTS (44.1 kHz, mono, no CRC) with a silent payload to a file. */
    public static void writeAdts(String path, int frames) throws IOException {
        // 7 header bytes (no CRC) plus 10 payload bytes gives 17 bytes per frame.
        int length = 7 + 10;
        // ADTS fields: sync 0xFFF, MPEG-4, no CRC, profile 1 (AAC LC), rate index 4 (44.1 kHz), 1
        // channel. The length 17 is split as 0, 2 and 1 across the length bits. Fullness is 0x7FF,
        // with one raw block.
        byte[] frame = {(byte) 0xFF, (byte) 0xF1, (byte) ((1 << 6) | (4 << 2)), (byte) ((1 << 6) | (length >> 11)),
                (byte) (length >> 3), (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        try (FileOutputStream out = new FileOutputStream(path)) {
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        }
    }
}
