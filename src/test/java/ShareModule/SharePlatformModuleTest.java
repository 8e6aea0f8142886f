/*
 * Robolectric tests of the share and login bridge, the WeChat callback activity and the image
 * download in ActionModule. Each test gets both modules by name from the module map HostDevice
 * builds for the app. Every result is checked through the settled list, which records every
 * resolve or reject the module makes on the shared Promise.
 */
package ShareModule;

import com.facebook.react.bridge.Promise;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fileModule.ActionModule;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import vip.garbelor.naicha.HostDevice;
import vip.garbelor.naicha.MainApplication;
import vip.garbelor.naicha.wxapi.WXEntryActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharePlatformModuleTest {
    /**
     * One entry for each time the module settles the promise, so the tests can check both the
     * outcome and the count.
     */
    private final List<String> settled = new ArrayList<>();
    private final Promise promise = new Promise() {
        public void resolve(Object value) {
            settled.add("resolve " + value);
        }

        public void reject(String code, String message) {
            // Only the reject code is kept, because the tests compare codes and not messages.
            settled.add("reject " + code);
        }
    };
    private MainApplication app;
    private SharePlatformModule share;
    private ActionModule action;

    @Before
    public void setUp() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // The modules are looked up by the names their getName returns.
        Map<String, ?> modules = HostDevice.modules(app, HostDevice.phone(app));
        share = (SharePlatformModule) modules.get("SharePlatformModule");
        action = (ActionModule) modules.get("ActionModule");
    }

    /**
     * Builds a login profile with fixed id, token, name and icon, so a test varies only gender,
     * city and province.
     */
    private static Map<String, String> profile(String gender, String city, String province) {
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", "o1");
        profile.put("accessToken", "t1");
        profile.put("screen_name", "Tom");
        profile.put("iconurl", "http://i/1.png");
        profile.put("gender", gender);
        profile.put("city", city);
        profile.put("province", province);
        return profile;
    }

    @Test
    public void weixinLoginResolvesTheMappedProfile() {
        // The first gender value and an empty city should map to sex 1 with the province used as
        // city.
        UMShareAPI.get(app).setAccount(SHARE_MEDIA.WEIXIN, profile("男", "", "Shanghai"));
        share.login("weixin", promise);

        assertEquals(1, settled.size());
        // Each expected field fragment, with its trailing delimiter, must appear in the single
        // resolved value's text.
        for (String part : new String[]{"open_id=o1}", "auth_token=t1}", "nickname=Tom}", "avator=http://i/1.png}",
                "sex=1}", "city=Shanghai-<", "open_name=}", "sign=}", "birth=}"}) {
            assertTrue(settled.get(0), settled.get(0).contains(part));
        }
    }

    @Test
    public void otherGenderGivesTwoAndCityWinsOverProvince() {
        // A non-empty city wins over the province, and the other gender value gives sex 2.
        UMShareAPI.get(app).setAccount(SHARE_MEDIA.QQ, profile("女", "Beijing", "Shanghai"));
        share.login("qq", promise);

        assertTrue(settled.get(0).contains("sex=2}"));
        assertTrue(settled.get(0).contains("city=Beijing-<"));
    }

    @Test
    public void loginWithoutTheAppShowsNotInstalledAndRejects() {
        // No account for the platform acts as the app not being installed: a toast is shown and
        // the promise is rejected with code "exception".
        UMShareAPI.get(app).setAccount(SHARE_MEDIA.QQ, null);
        share.login("qq", promise);

        assertEquals("您还没有安装QQ", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("reject exception"), settled);
    }

    @Test
    public void shareToQqResolvesTrueWithTheWebPage() {
        share.share("qq", "T", "D", "http://i/2.png", "http://l/1", promise);

        assertEquals(List.of("resolve true"), settled);
        // The share is checked through the log line the stubbed share action writes under the
        // "ShareAction" tag.
        assertTrue(ShadowLog.getLogsForTag("ShareAction").stream().anyMatch(item ->
                item.msg.equals("share QQ url=http://l/1 title=T description=D thumb=http://i/2.png")));
    }

    @Test
    public void shareWithoutImageUsesTheLauncherIconAndUnknownPlatformRejects() {
        // An empty image makes the thumbnail fall back to the launcher icon resource.
        share.share("weixinCircle", "T", "D", "", "http://l/1", promise);
        assertTrue(ShadowLog.getLogsForTag("ShareAction").get(0).msg
                .endsWith("thumb=vip.garbelor.naicha:mipmap/ic_launcher"));

        // An unknown platform name rejects, and the earlier successful share stays first in
        // settled.
        share.share("weibo", "T", "D", "", "http://l/1", promise);
        assertEquals(List.of("resolve true", "reject exception"), settled);
    }

    @Test
    public void weChatCallbackActivityStartsAndFinishes() {
        // The callback activity should finish during its own setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void imageIsDownloadedToALocalFileAndAMissingOneThrows() throws Exception {
        MockWebServer images = new MockWebServer();
        // Responses are served in order: the first download gets a body and the second a 404.
        images.enqueue(new MockResponse().setBody("png-bytes"));
        images.enqueue(new MockResponse().setResponseCode(404));
        images.start();
        // Points outgoing requests at the mock server's port, so requests for the real host arrive
        // there.
        HostDevice.proxyTo(images.getPort());
        try {
            String path = action.getImageLocalPath("http://upload.example/files/1");
            assertArrayEquals("png-bytes".getBytes(), Files.readAllBytes(Paths.get(path)));
            // The 404 must surface as a thrown exception and not as a path.
            assertThrows(Exception.class, () -> action.getImageLocalPath("http://upload.example/files/2"));
        } finally {
            images.shutdown();
        }
    }
}
