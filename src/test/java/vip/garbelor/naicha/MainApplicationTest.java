/*
 * Checks under Robolectric that the running application is MainApplication with a location client
 * created at startup, that its packages give six named native modules, and that the React context
 * is set once they have it.
 */
package vip.garbelor.naicha;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startsTheSdksAndGivesTheSixModules() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertNotNull(MainApplication.mLocationClient);

        // The list comparison checks order too: modules() keeps package and creation order in a
        // LinkedHashMap, and a repeated name would replace the earlier entry and shorten the list.
        assertEquals(Arrays.asList("SharePlatformModule", "AnalyticsModule", "LocationModule", "RecordModule",
                        "ActionModule", "AliyunOSSModule"),
                new ArrayList<>(HostDevice.modules(app, HostDevice.phone(app)).keySet()));
        assertNotNull(MainApplication.reactContext);
    }
}
