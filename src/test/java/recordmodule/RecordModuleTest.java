/*
 * Robolectric tests of RecordModule: recording with a 100 ms tick, pausing and merging segments,
 * playback, upload to a mock server, storage and microphone failures, and speech recognition
 * through SpeechManager. The recorder shadow writes no audio, so the tests write ADTS frames into
 * the current segment file themselves. Time moves only when the main looper is idled, which keeps
 * the tick counts exact. tearDown releases the player and recorder and deletes files so tests
 * start clean.
 */
package recordmodule;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.iflytek.cloud.SpeechRecognizer;
import com.zm.soundrecordlibrary.SKRecorder;
import com.zm.soundrecordlibrary.SpeechManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import vip.garbelor.naicha.HostDevice;
import vip.garbelor.naicha.MainApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zm.soundrecordlibrary") // its clock is the main looper's
public class RecordModuleTest {
    private final MockWebServer uploads = new MockWebServer();
    private MainApplication app;
    private ReactApplicationContext context;
    private RecordModule record;

    @Before
    public void setUp() throws Exception {
        uploads.start();
        // Upload requests for the real host are routed to this server.
        HostDevice.proxyTo(uploads.getPort());
        app = (MainApplication) RuntimeEnvironment.getApplication();
        context = HostDevice.phone(app);
        record = (RecordModule) HostDevice.modules(app, context).get("RecordModule");
    }

    @After
    public void tearDown() throws Exception {
        record.releaseSource();
        record.deleteRecord();
        uploads.shutdown();
    }

    private static void idle(int ms) {
        // Advances the main looper clock by ms, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<String> events(String name) {
        return HostDevice.events(context, name);
    }

    private List<String> await(String name) throws InterruptedException {
        // Polls for up to five seconds, because upload results arrive on an HTTP thread and not on
        // the looper.
        for (int i = 0; i < 50 && events(name).isEmpty(); i++) {
            Thread.sleep(100);
        }
        return events(name);
    }

    private static String mic() {
        // The file the recorder is writing now; after stopRecord it is the merged file.
        return SKRecorder.getInstance(RuntimeEnvironment.getApplication()).getRecordFileName();
    }

    /** 20 frames, a pause under 1.1 s that is ignored, a real pause, 30 more frames; the merged file. */
    private String record() throws Exception {
        record.startRecord();
        idle(500);
        record.pauseRecord();
        // The shadow recorder writes no audio, so frames are put into the segment file by hand.
        HostDevice.writeAdts(mic(), 20);
        idle(700);
        // A second pause is a real one; the resume after it starts a new segment.
        record.pauseRecord();
        record.resumeRecord();
        HostDevice.writeAdts(mic(), 30);
        idle(1200);
        record.stopRecord();
        return mic();
    }

    @Test
    public void recordingTicksAndMergesItsSegments() throws Exception {
        String merged = record();

        // One tick a 100 ms, with no gap at the ignored early pause.
        List<String> ticks = events("recordTimeNotification");
        // Trace: 5 ticks in the first 500 ms, 7 more because the early pause is ignored, then 12
        // after resume, which makes 24 ending at 2.40.
        assertEquals(ticks.toString(), 24, ticks.size());
        assertEquals("{errorCode=0, msg=成功, name=0.10}", ticks.get(0));
        assertEquals("{errorCode=0, msg=成功, name=2.40}", ticks.get(23));
        assertEquals("{errorCode=0, msg=成功, name=0.00}", events("recordRateNotification").get(0));
        // The merged track holds the 20 and 30 written frames.
        assertEquals(50, MovieCreator.build(merged).getTracks().get(0).getSamples().size());

        record.deleteRecord();
        assertFalse(new File(merged).exists());
    }

    @Test
    public void aCancelledOrTwicePausedRecordingMergesOnlyItsOwnSegments() throws Exception {
        record.startRecord();
        idle(1200);
        record.pauseRecord();
        // Deleting during a pause cancels this recording, so its segment must not join the next
        // one.
        record.deleteRecord();
        record.startRecord();
        HostDevice.writeAdts(mic(), 30);
        idle(1200);
        record.pauseRecord();
        // The second pause in a row must not add an empty segment.
        record.pauseRecord();
        record.resumeRecord();
        HostDevice.writeAdts(mic(), 20);
        idle(1200);
        record.stopRecord();
        // Only the new recording's 30 and 20 frames are merged.
        assertEquals(50, MovieCreator.build(mic()).getTracks().get(0).getSamples().size());
    }

    @Test
    public void aSegmentThatFailsToMergeStaysListedForDeletion() throws Exception {
        record.startRecord(); // this segment gets no file
        idle(1200);
        record.pauseRecord();
        record.resumeRecord();
        String written = mic();
        HostDevice.writeAdts(written, 30);
        idle(1200);
        record.stopRecord();
        // The segment without a file makes the merge fail, so no merged file is left.
        assertFalse(new File(mic()).exists());

        record.deleteRecord();
        // The segment that was written is still deleted afterwards.
        assertFalse(new File(written).exists());
    }

    @Test
    public void levelsAreRoundedInAnyLocale() {
        Locale locale = Locale.getDefault();
        // This locale uses a comma as decimal separator, to check that level formatting still
        // works.
        Locale.setDefault(Locale.GERMANY);
        try {
            record.startRecord();
            idle(300);
        } finally {
            Locale.setDefault(locale);
        }
        // 300 ms gives three level events.
        assertEquals(3, events("recordRateNotification").size());
    }

    /** A mic that another app holds. */
    @Implements(MediaRecorder.class)
    public static class MicInUse extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            throw new IllegalStateException("mic in use");
        }
    }

    /** A mic that has given no audio yet: Android's stop then throws. */
    @Implements(MediaRecorder.class)
    public static class NoAudioYet extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = MicInUse.class)
    public void aMicThatFailsToPrepareRecordsNothing() {
        record.startRecord();
        // Five seconds with a recorder that never prepared must give no ticks.
        idle(5000);
        assertEquals(List.of(), events("recordTimeNotification"));
        // Pausing and stopping after the failed start must not throw.
        record.pauseRecord();
        record.stopRecord();
    }

    @Test
    @Config(shadows = NoAudioYet.class)
    public void stoppingBeforeAnyAudioEndsTheRecording() {
        record.startRecord();
        // Stop fails inside the recorder, yet the recording must end so that a new start is
        // possible.
        record.stopRecord();
        record.startRecord();
        record.releaseSource();
        // After release no recording keeps ticking.
        idle(300);
        assertEquals(List.of(), events("recordTimeNotification"));
    }

    @Test
    public void playbackTicksPausesResumesAndStops() throws Exception {
        String merged = record();
        // The player shadow reports a 500 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(merged), new ShadowMediaPlayer.MediaInfo(500, 0));
        record.playAudio();
        idle(200);
        record.pauseAudio();
        idle(300);
        // Two ticks in 200 ms, none while paused, and no stop event yet.
        assertEquals(2, events("playedTimeNotification").size());
        assertEquals(List.of(), events("audioPlayStopNotification"));

        record.resumePlayAudio();
        idle(400);
        // Resuming from 200 ms gives ticks at 300, 400 and 500, then one stop at the end.
        assertEquals(5, events("playedTimeNotification").size());
        assertEquals(1, events("audioPlayStopNotification").size());

        record.playAudio();
        idle(100);
        record.stopPlayAudio();
        idle(300);
        // A new play ticks once, and after stopPlayAudio no more ticks come.
        assertEquals(6, events("playedTimeNotification").size());
    }

    @Test
    public void playingTooEarlyKeepsRecordingAndAnUnreadableFileEndsAtOnce() throws Exception {
        record.startRecord();
        idle(500);
        record.playAudio();
        idle(500);
        // playAudio during recording is ignored: recording goes on with 10 ticks in one second,
        // and nothing plays.
        assertEquals(10, events("recordTimeNotification").size());
        assertEquals(List.of(), events("playedTimeNotification"));

        idle(500);
        record.stopRecord();
        // The player shadow fails to open the merged file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mic()), new java.io.IOException("unreadable"));
        record.playAudio();
        idle(500);
        // An unreadable file gives exactly one stop event and no played ticks.
        assertEquals(List.of("{errorCode=0, msg=成功, name=0.10}"), events("audioPlayStopNotification"));
        assertEquals(List.of(), events("playedTimeNotification"));
    }

    @Test
    public void uploadReportsTheServersUrlOrAFailureCode() throws Exception {
        String merged = record();
        uploads.enqueue(new MockResponse().setBody("http://upload.example/files/1"));
        record.uploadRecord();
        assertEquals(List.of("{errorCode=0, msg=成功, name=http://upload.example/files/1}"),
                await("uploadAudioFinishNotification"));
        // The request body is larger than the file because of the multipart framing.
        assertTrue(uploads.takeRequest().getBody().size() > new File(merged).length());

        // Earlier events are cleared so that await waits for the new result.
        context.jsCalls.clear();
        // With the server gone, the second upload fails and reports code 1 with a null address.
        uploads.shutdown();
        record.uploadRecord();
        assertEquals(List.of("{errorCode=1, msg=成功, name=null}"), await("uploadAudioFinishNotification"));
    }

    @Test
    public void recordingNeedsStoragePermissionAndMountedStorage() {
        // Without storage permission, starting does nothing: no ticks and no toast.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        record.startRecord();
        idle(300);
        assertEquals(List.of(), events("recordTimeNotification"));
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission but no mounted storage, a toast is shown instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        record.startRecord();
        assertEquals("SD卡状态异常，请检查后重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void releaseStopsAllTicks() {
        record.startRecord();
        idle(300);
        record.releaseSource();
        idle(500);
        // Three ticks before release, then none in the next 500 ms.
        assertEquals(3, events("recordTimeNotification").size());
    }

    private static String result(String... words) {
        StringBuilder ws = new StringBuilder();
        for (String word : words) {
            // Each word is the first candidate and "?" the second, so a result that shows "?"
            // would mean the wrong candidate was taken.
            ws.append(ws.length() == 0 ? "" : ",").append("{\"cw\":[{\"w\":\"").append(word)
                    .append("\"},{\"w\":\"?\"}]}");
        }
        return "{\"sn\":1,\"ws\":[" + ws + "]}";
    }

    @Test
    public void speechIsTurnedIntoVolumeAndTextEvents() throws Exception {
        record.transRecordStart();
        record.transRecordEnd();
        // A session that is started and then ended must leave the recognizer not listening.
        assertFalse(SpeechRecognizer.getRecognizer().isListening());

        record.transRecordStart();
        SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();
        // The recognizer stub's volume 12 becomes one volume event formatted to two decimals.
        recognizer.hearAudio(new byte[320], 12);
        recognizer.hearResult(result("你好"), false);
        recognizer.hearResult(result("世界"), true);

        // One text event for each result, carrying only that piece, and one finish event after the
        // result marked last.
        assertEquals(List.of("{errorCode=0, msg=成功, name=12.00}"), events("uploadTranslatedVolumeNotification"));
        assertEquals(List.of("{errorCode=0, msg=成功, name=你好}", "{errorCode=0, msg=成功, name=世界}"),
                events("uploadTranslatedTextNotification"));
        assertEquals(List.of("{errorCode=0, msg=录制完成, name=录制完成}"), events("translatedStopNotification"));
    }

    @Test
    public void everyWordOfAResultIsTaken() {
        record.transRecordStart();
        SpeechRecognizer.getRecognizer().hearResult(result("今天", "天气", "好"), true);

        // All words of one result are joined in order into one text event.
        assertEquals(List.of("{errorCode=0, msg=成功, name=今天天气好}"), events("uploadTranslatedTextNotification"));
    }

    @Test
    public void heardAudioPlaysBackAndUploads() throws Exception {
        record.transRecordStart();
        // The stub's heard audio goes to the recognizer's save path, which is then played and
        // uploaded.
        SpeechRecognizer.getRecognizer().hearAudio(new byte[320], 5);
        String heard = SpeechManager.getInstance(app).getAsr_audio_path();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(heard), new ShadowMediaPlayer.MediaInfo(300, 0));
        record.playAudioFly();
        idle(400);
        assertEquals(1, events("audioPlayStopNotification").size());
        // A 300 ms file ends within 400 ms with one stop event.
        assertTrue(events("playedTimeNotification").size() >= 2);

        uploads.enqueue(new MockResponse().setBody("http://upload.example/files/2"));
        record.uploadFlyRecord();
        assertEquals(List.of("{errorCode=0, msg=成功, name=http://upload.example/files/2}"),
                await("uploadFlyAudioFinishNotification"));
        // The upload carries at least the 320 heard bytes plus the form framing.
        assertTrue(uploads.takeRequest().getBody().size() > 320);
    }
}
