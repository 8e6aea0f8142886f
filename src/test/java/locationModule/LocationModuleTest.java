/*
 * Robolectric tests of LocationModule, which should report the first fix that has a city through
 * the "locationNotification" event and then stop the shared LocationClient. Fixes are injected
 * through the platform LocationManager, and the HostDevice.CityGeocoder shadow supplies the city
 * for each fix.
 */
package locationModule;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import vip.garbelor.naicha.HostDevice;
import vip.garbelor.naicha.MainApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevice.CityGeocoder.class)
public class LocationModuleTest {
    /**
     * Expected event text for the fix that fix() injects with this city.
     */
    private static final String SHANGHAI =
            "{errorCode=0, msg=成功, city=Shanghai, latitude=31.2304, longitude=121.4737}";
    private ReactApplicationContext context;
    private LocationModule location;
    private LocationManager gps;

    @Before
    public void setUp() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        context = HostDevice.phone(app);
        location = (LocationModule) HostDevice.modules(app, context).get("LocationModule");
        gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Injects a GPS fix at fixed coordinates, then idles the main looper so the listener runs
     * before the events are read.
     */
    private List<String> fix(String city) {
        HostDevice.fix(gps, 31.2304, 121.4737, city);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns every event with this name emitted so far, not only the new ones.
        return HostDevice.events(context, "locationNotification");
    }

    @Test
    public void firstFixWithACityIsReportedAndStopsTheClient() {
        location.startLocation();

        assertEquals(List.of(SHANGHAI), fix("Shanghai"));
        // After the first reported fix the client must no longer run.
        assertFalse(MainApplication.mLocationClient.isStarted());
    }

    @Test
    public void fixWithoutACityIsSkippedAndTheClientKeepsRunning() {
        location.startLocation();

        // A fix without a city sends no event and must leave the client started.
        assertEquals(List.of(), fix(null));
        assertTrue(MainApplication.mLocationClient.isStarted());
        // The next fix with a city is then reported as the first event.
        assertEquals(List.of(SHANGHAI), fix("Shanghai"));
    }
}
