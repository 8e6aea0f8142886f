package vip.garbelor.naicha;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.iflytek.cloud.SpeechRecognizer;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zm.soundrecordlibrary.SKRecorder;
import com.zm.soundrecordlibrary.SpeechManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does React Native's part for MainApplication. It hands a ReactApplicationContext to
 * every package, then calls the module methods that the file named by -Dcalls lists, a line each
 * ("Module.method [JSON arguments]", the Promise left out; "wait N" lets N ms pass), and prints the
 * events, promise settlements, toasts and stand-in logs that follow. "Host.*" lines act as the
 * phone and the user: a GPS fix, the mic, the player, a signed-in account, speech heard.
 * Run by the README's start command, not by the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevice.CityGeocoder.class, instrumentedPackages = "com.zm.soundrecordlibrary")
public class StartExample {
    /**
     * Only log lines with these tags are printed. Other lines are still counted, so they are never
     * printed later.
     */
    private static final List<String> STAND_IN_TAGS = Arrays.asList("MobclickAgent", "ZhugeSDK",
            "UMConfigure", "PlatformConfig", "ShareAction");
    private MainApplication app;
    private ReactApplicationContext context;
    /**
     * Counts of what report() has already printed, so each call prints only what is new.
     */
    private int events;
    private int toasts;
    private int logs;

    @Test
    public void run() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        context = HostDevice.phone(app);
        StandInServer server = new StandInServer();
        HostDevice.proxyTo(server.getPort());
        // A copy with Object values, so that "Host" can map to this test.
        Map<String, Object> modules = new HashMap<>(HostDevice.modules(app, context));
        modules.put("Host", this);
        // Prints what the application's start and the module creation already emitted.
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("wait ")) {
                // Advances the main looper in 10 ms steps and also sleeps, so other threads get
                // real time. "wait 25" takes 3 steps (30 ms), and N <= 0 does nothing.
                for (int ms = Integer.parseInt(line.substring(5)); ms > 0; ms -= 10) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                    Thread.sleep(10);
                    report();
                }
                continue;
            }
            // Splits at the first space into "Module.method" and a JSON array of arguments.
            String[] call = line.split(" ", 2);
            // The name must contain a dot, or substring throws. An unknown module gives null and
            // prints "no such method".
            call(modules.get(call[0].substring(0, call[0].indexOf('.'))), call[0],
                    new JSONArray(call.length > 1 ? call[1] : "[]"));
            report();
        }
        server.stop();
    }

    private void call(Object module, String name, JSONArray args) throws Exception {
        String methodName = name.substring(name.indexOf('.') + 1);
        // Takes the first public method with this name, so overloads are not told apart.
        Method method = module == null ? null : Arrays.stream(module.getClass().getMethods())
                .filter(m -> m.getName().equals(methodName)).findFirst().orElse(null);
        if (method == null) {
            System.out.println("  no such method: " + name);
            return;
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // A missing or JSON-null argument becomes null, and unboxing it for an int or double
            // parameter throws NullPointerException.
            Object arg = i < args.length() && !args.isNull(i) ? args.get(i) : null;
            // The Promise takes its position's slot and ignores any JSON argument there, so it
            // must come last.
            if (types[i] == Promise.class) {
                values[i] = new Promise() {
                    public void resolve(Object value) {
                        System.out.println("  promise " + name + " resolved: " + value);
                    }

                    public void reject(String code, String message) {
                        System.out.println("  promise " + name + " rejected: " + code + " " + message);
                    }
                };
            } else if (types[i] == int.class) {
                values[i] = ((Number) arg).intValue();
            } else if (types[i] == double.class) {
                values[i] = ((Number) arg).doubleValue();
            } else if (types[i] == Map.class) {
                // Values are flattened to strings with optString. A nested object becomes its JSON
                // text.
                JSONObject object = (JSONObject) arg;
                Map<String, String> map = new HashMap<>();
                object.keys().forEachRemaining(key -> map.put(key, object.optString(key)));
                values[i] = map;
            } else {
                values[i] = arg;
            }
        }
        // Only exceptions thrown by the method itself are caught. A mismatched argument type ends
        // the run.
        try {
            Object result = method.invoke(module, values);
            if (method.getReturnType() != void.class) {
                System.out.println("  returned: " + result);
            }
        } catch (InvocationTargetException e) {
            System.out.println("  threw: " + e.getCause());
        }
    }

    private void report() {
        for (; events < context.jsCalls.size(); events++) {
            System.out.println("  event " + context.jsCalls.get(events).get(2));
        }
        // Only the latest toast is printed, even when several were shown since the last report.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (; logs < items.size(); logs++) {
            if (STAND_IN_TAGS.contains(items.get(logs).tag)) {
                System.out.println("  log " + items.get(logs).tag + ": " + items.get(logs).msg);
            }
        }
    }

    /** The user signed in to WeChat ("weixin") or QQ with this profile. */
    public void account(String platform, Map<String, String> profile) {
        // Any platform other than "weixin" is taken as QQ.
        UMShareAPI.get(app).setAccount(platform.equals("weixin") ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.QQ, profile);
    }

    /** The GPS gets a fix, for which the geocoder knows the city (or none, for null). */
    public void fix(double latitude, double longitude, String city) {
        HostDevice.fix((LocationManager) app.getSystemService(Context.LOCATION_SERVICE), latitude, longitude, city);
    }

    /** The mic's output: frames written where the recorder records now. */
    public void mic(int frames) throws Exception {
        HostDevice.writeAdts(SKRecorder.getInstance(app).getRecordFileName(), frames);
    }

    /** The player knows the recording and the speech audio, each this long. */
    public void player(int ms) {
        for (String path : Arrays.asList(SKRecorder.getInstance(app).getRecordFileName(),
                SpeechManager.getInstance(app).getAsr_audio_path())) {
            // A preparation delay of 0 means prepare finishes without waiting on the looper.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        }
    }

    /** The mic hears audio at this volume while XunFei listens. */
    public void hearAudio(int volume) throws Exception {
        SpeechRecognizer.getRecognizer().hearAudio(new byte[320], volume);
    }

    /** XunFei's cloud answers with a result. */
    public void hearResult(String json, boolean isLast) {
        SpeechRecognizer.getRecognizer().hearResult(json, isLast);
    }
}
