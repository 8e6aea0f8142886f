package vip.garbelor.naicha;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** What the phone does for the example and the tests: the GPS, the geocoder's answer and the mic. */
public class HostDevice {

    /** Geocoder with one answer for every instance: the locality of the next fixes, or none. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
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
        CityGeocoder.locality = city;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }

    /** Appends frames of AAC in ADTS (44.1 kHz, mono, no CRC) with a silent payload to a file. */
    public static void writeAdts(String path, int frames) throws IOException {
        int length = 7 + 10;
        byte[] frame = {(byte) 0xFF, (byte) 0xF1, (byte) ((1 << 6) | (4 << 2)), (byte) ((1 << 6) | (length >> 11)),
                (byte) (length >> 3), (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            for (int i = 0; i < frames; i++) {
                out.write(frame);
            }
        }
    }
}
