/*
 * Robolectric tests of the analytics bridge that check both the query-string GETs reaching a mock
 * collect server and the calls that the Umeng and Zhuge SDK stubs log. setUp starts the server
 * before the module is fetched, so every request the module sends can be recorded. The last tests
 * check the failed-event cache through a port that refuses connections, and check the header
 * interceptor on its own.
 */
package analyticsModule;

import com.garbelor.event.http.MyCommonRequestInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import vip.garbelor.naicha.HostDevice;
import vip.garbelor.naicha.MainApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsModuleTest {
    private final MockWebServer collect = new MockWebServer();
    private MainApplication app;
    private AnalyticsModule analytics;

    @Before
    public void setUp() throws Exception {
        // Every request gets an empty 200 answer, so each event counts as delivered and can flush
        // the cache.
        collect.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse();
            }
        });
        collect.start();
        // With the proxy in place, requests for the collect host reach this server.
        HostDevice.proxyTo(collect.getPort());
        app = (MainApplication) RuntimeEnvironment.getApplication();
        analytics = (AnalyticsModule) HostDevice.modules(app, HostDevice.phone(app)).get("AnalyticsModule");
    }

    @After
    public void tearDown() throws Exception {
        collect.shutdown();
    }

    private RecordedRequest next() throws InterruptedException {
        // Waits up to five seconds because the module sends on a background thread.
        RecordedRequest request = collect.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request reached the collect server", request);
        return request;
    }

    private HttpUrl nextGet() throws InterruptedException {
        RecordedRequest request = next();
        assertEquals("GET", request.getMethod());
        // Through a proxy the request line carries the absolute URL, so its second token parses to
        // a full HttpUrl with host and query.
        return HttpUrl.get(request.getRequestLine().split(" ")[1]);
    }

    private static List<String> logs(String tag) {
        // Returns the messages the SDK stubs logged under the tag, in order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void customEventReachesCollectServerUmengAndZhuge() throws Exception {
        analytics.setEventLabel("home", "tap", "{\"a\":\"1\",\"b\":\"2\"}");

        HttpUrl url = nextGet();
        assertEquals("http://collect.example/collect.gif", url.newBuilder().query(null).build().toString());
        assertEquals("c", url.queryParameter("type"));
        assertEquals("home", url.queryParameter("pid"));
        String ev = url.queryParameter("ev");
        // The label's pairs reach ev in map order, which is not fixed, so either order is
        // accepted.
        assertTrue(ev, ev.equals("tap#a=1#b=2") || ev.equals("tap#b=2#a=1"));
        // The same label must reach both SDKs as a key/value map.
        assertTrue(logs("MobclickAgent").contains("onEvent tap {a=1, b=2}"));
        assertTrue(logs("ZhugeSDK").contains("track tap {a=1, b=2}"));
    }

    @Test
    public void oddTrailingTokenOfTheLabelIsDropped() throws Exception {
        // A key without a value at the end of the label is dropped, leaving only complete pairs.
        analytics.setEventLabel("home", "tap", "{\"a\":\"1\",\"b\"}");

        assertEquals("tap#a=1", nextGet().queryParameter("ev"));
    }

    @Test
    public void pageTimeIsSentAndUmengEndsOnlyTheEnteredPage() throws Exception {
        analytics.enterPage("home");
        // The duration in leavePage goes into ev as "#ts=" after the page name.
        analytics.leavePage("home", 120);
        HttpUrl url = nextGet();
        assertEquals("q", url.queryParameter("type"));
        assertEquals("home#ts=120", url.queryParameter("ev"));
        assertEquals("home", url.queryParameter("pid"));

        analytics.enterPage("home");
        // Leaving a page other than the entered one still sends its time, but must not end a page
        // in Umeng.
        analytics.leavePage("other", 5);
        assertEquals("other#ts=5", nextGet().queryParameter("ev"));
        // After both rounds exactly one page end is logged, the one for "home".
        assertEquals(1, logs("MobclickAgent").stream().filter(m -> m.startsWith("onPageEnd")).count());
        assertTrue(logs("MobclickAgent").contains("onPageEnd home"));
    }

    @Test
    public void showEventCarriesPlaceAndDescription() throws Exception {
        // A show event fills the place and description fields that other events leave out.
        analytics.enterShowPage("home", "detail", "contents");

        HttpUrl url = nextGet();
        assertEquals("e", url.queryParameter("type"));
        assertEquals("home", url.queryParameter("pid"));
        assertEquals("detail", url.queryParameter("pl"));
        assertEquals("contents", url.queryParameter("ds"));
    }

    @Test
    public void signInIdentifiesTheUserAndSignOffEndsTheProfile() {
        analytics.userRegisterLoginUid("u1", true);
        assertTrue(logs("MobclickAgent").contains("onProfileSignIn u1"));
        assertTrue(logs("ZhugeSDK").contains("identify u1 {}"));

        // Signing off needs no id in the Umeng call.
        analytics.userRegisterLoginUid("u1", false);
        assertTrue(logs("MobclickAgent").contains("onProfileSignOff"));
    }

    @Test
    public void nativePageTimeGoesThroughTheImmediateModule() throws Exception {
        // The native-side module gives the same page-time GET and Umeng page end as the React
        // module.
        AnalyticsImediateModule.getInstance(app).enterPage("home");
        AnalyticsImediateModule.getInstance(app).leavePage("home", 7);

        HttpUrl url = nextGet();
        assertEquals("q", url.queryParameter("type"));
        assertEquals("home#ts=7", url.queryParameter("ev"));
        assertTrue(logs("MobclickAgent").contains("onPageEnd home"));
    }

    @Test
    public void eventKeptWhileServerIsDownIsPostedWhenItAnswersAgain() throws Exception {
        // Binding and then closing a socket gives a port that nobody listens on, so the first send
        // is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            HostDevice.proxyTo(closed.getLocalPort());
        }
        analytics.setEventLabel("home", "kept", "{}");
        // Gives the refused send time to fail and be cached before requests are routed back.
        Thread.sleep(300);
        HostDevice.proxyTo(collect.getPort());

        RecordedRequest post = null;
        // Each round sends a new event whose successful answer should flush the cache; up to 20
        // rounds allow for the failure being recorded late.
        for (int i = 0; i < 20 && post == null; i++) {
            analytics.setEventLabel("home", "later", "{}");
            assertEquals("GET", next().getMethod());
            post = collect.takeRequest(500, TimeUnit.MILLISECONDS);
        }
        assertNotNull("the kept event was not posted", post);
        assertEquals("POST", post.getMethod());
        String body = post.getBody().readUtf8();
        // After the "events=" prefix, one decode of the body gives the kept event's original query
        // string.
        assertEquals("type=c&ev=kept&pid=home", URLDecoder.decode(body.substring("events=".length()), "UTF-8"));
    }

    @Test
    public void interceptorLeavesOneUserAgent() throws Exception {
        // The interceptor is tested on a bare client, apart from the module.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new MyCommonRequestInterceptor("agent/1")).build();
        client.newCall(new Request.Builder().url("http://collect.example/collect.gif")
                .header("User-Agent", "old").build()).execute().close();

        // The "old" header must be replaced, not joined by a second value.
        assertEquals(List.of("agent/1"), next().getHeaders().values("User-Agent"));
    }
}
