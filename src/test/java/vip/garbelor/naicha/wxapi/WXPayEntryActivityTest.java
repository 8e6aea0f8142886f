/*
 * Starts WXPayEntryActivity under Robolectric with a canned WeChat payment answer set through
 * WXAPIFactory.answerForTest, then checks the last payStatus event it sent to JS and, in the first
 * test, that the activity finishes. setUp builds the phone context and hands it to every package
 * before each test. tearDown puts back the answer code -1 with no message, so the first test,
 * which sets no answer, does not inherit one from a test before it.
 */
package vip.garbelor.naicha.wxapi;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import vip.garbelor.naicha.HostDevice;
import vip.garbelor.naicha.MainApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @Before
    public void setUp() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        HostDevice.modules(app, HostDevice.phone(app));
    }

    @After
    public void tearDown() {
        WXAPIFactory.answerForTest(-1, null);
    }

    /**
     * Takes only the newest payload, so each check reads the event of the activity just built;
     * with none emitted, get(-1) throws. Payloads are String.valueOf of the emitted map, hence the
     * {key=value} text.
     */
    private String payStatus() {
        List<String> events = HostDevice.events(MainApplication.reactContext, "payStatus");
        return events.get(events.size() - 1);
    }

    @Test
    public void unpaidResponseIsReportedAndTheActivityFinishes() {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();

        assertEquals("{name=wechat, errorCode=1, msg=支付失败，请清理下微信缓存再试}", payStatus());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidCancelledAndFailedAnswersGetTheirMessages() {
        WXAPIFactory.answerForTest(0, null);
        Robolectric.buildActivity(WXPayEntryActivity.class).setup();
        assertEquals("{name=wechat, errorCode=0, msg=成功}", payStatus());

        WXAPIFactory.answerForTest(-2, null);
        Robolectric.buildActivity(WXPayEntryActivity.class).setup();
        assertEquals("{name=wechat, errorCode=1, msg=支付失败，您已取消支付}", payStatus());

        WXAPIFactory.answerForTest(-3, "签名错误");
        Robolectric.buildActivity(WXPayEntryActivity.class).setup();
        assertEquals("{name=wechat, errorCode=1, msg=支付失败，签名错误}", payStatus());
    }
}
