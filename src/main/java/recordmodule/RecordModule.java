/*
 * Bridges recording, playback, upload and speech-to-text from JavaScript to SKRecorder and
 * SpeechManager, and reports progress back to JavaScript as device events. The constructor gets
 * both helpers, sets their cycle values and installs the playback and speech listeners. Recording
 * listeners are attached on each _startRecord call instead. Every payload is a string map with
 * errorCode, msg and name keys, and name carries the value: seconds with two decimals, a level,
 * text or an upload URL. Recording starts only when write-storage permission is granted and
 * external storage is mounted.
 */
package recordmodule;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.zm.soundrecordlibrary.SKRecorder;
import com.zm.soundrecordlibrary.SpeechManager;
import com.zm.soundrecordlibrary.bean.UploadResultListener;

public class RecordModule extends ReactContextBaseJavaModule implements MediaRecorder.OnInfoListener {

    /**
     * Both fields hold the React application context from the constructor, and rContext is the one
     * used to emit events.
     */
    Context context;
    ReactContext rContext;
    private SKRecorder skRecorder;

    private SpeechManager speechManager;


    /**
     * Listeners are set up here, so playback and speech callbacks exist before JavaScript can call
     * any method.
     */
    public RecordModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        rContext = reactContext;

        //初始化
        skRecorder = SKRecorder.getInstance(context);
        skRecorder.setSoundRecordDbCycle(100);
        skRecorder.setSoundRecordCycle(100);
        skRecorder.setPlaySoundCycle(100);
        // Playback progress and playback end are both reported through this one listener,
        // installed once rather than on each playAudio call.
        skRecorder.setPlaySoundListener(new SKRecorder.PlaySoundListener() {
            @Override
            public void playSoundTime(int state, int time) {

                // State 2 is treated as the end of playback and sent as audioPlayStopNotification.
                // Any other state is sent as progress under playedTimeNotification.
                if(state == 2){
                    WritableMap map = Arguments.createMap();
                    map.putString("errorCode", "0");
                    map.putString("msg", "成功");
                    // Divides time by 1000 and formats it with two decimals, e.g. 1500 becomes
                    // "1.50". String.format uses the default locale, so the decimal separator may
                    // be a comma.
                    String floatNum = String.format("%.2f", time / 1000.0);
                    map.putString("name", floatNum);
                    emitNoticeWithParas("audioPlayStopNotification", map);
                } else {
                    Log.i("=======",state+"RecordModule: "+time);
                    WritableMap map = Arguments.createMap();
                    map.putString("errorCode", "0");
                    map.putString("msg", "成功");

                    String floatNum = String.format("%.2f", time / 1000.0);
                    map.putString("name", floatNum);
                    emitNoticeWithParas("playedTimeNotification", map);
                }


            }
        });


        // 初始化语音转文字类
        speechManager = SpeechManager.getInstance(context);
        // 添加回调
        speechManager.setSpeechListener(new SpeechManager.SpeechListener() {

            // Volume is formatted to two decimals without scaling, e.g. 3.5 becomes "3.50". The
            // recording level in _startRecord, by contrast, is divided by 100.
            @Override
            public void onVolumeChanged(double volume) {
                WritableMap map = Arguments.createMap();
                map.putString("errorCode", "0");
                map.putString("msg", "成功");
                String floatNum = String.format("%.2f", volume);
                map.putString("name", floatNum);
                Log.i("VolumeVolumeVolume===",floatNum+"onVolumeChanged: "+volume);
                emitNoticeWithParas("uploadTranslatedVolumeNotification", map);
            }

            @Override
            public void speechContent(String content, String allContent, boolean isFinish) {
                WritableMap map = Arguments.createMap();
                map.putString("errorCode", "0");
                map.putString("msg", "成功");
                map.putString("name", content);
                emitNoticeWithParas("uploadTranslatedTextNotification", map);

                // When isFinish is true, this stop event follows the text event, so JavaScript
                // gets the last text before translatedStopNotification.
                if(isFinish) {
                    WritableMap map1 = Arguments.createMap();
                    map1.putString("errorCode", "0");
                    map1.putString("msg", "录制完成");
                    map1.putString("name", "录制完成");
                    emitNoticeWithParas("translatedStopNotification", map1);
                }
            }
        });


    }


        /**
         * Required by MediaRecorder.OnInfoListener; info callbacks are ignored.
         */
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
        }

    /**
     * Emits the same two event names as the listener built in _startRecord. Here, though, the
     * level goes out as the raw currentMeter string instead of being divided by 100.
     */
    class RecordListener implements SKRecorder.SoundRecordListener {

        @Override
        public void soundRecordTime(int state, int time) {
            Log.i("RecordModule ====",state+"soundRecordTime: "+time);

            WritableMap map = Arguments.createMap();
            map.putString("errorCode", "0");
            map.putString("msg", "成功");
            // This raw value is replaced two lines below, so name ends up as seconds with two
            // decimals.
            map.putString("name", "" + time);

            String floatNum = String.format("%.2f", time / 1000.0);
            map.putString("name", floatNum);
            emitNoticeWithParas("recordTimeNotification", map);


        }

        @Override
        public void soundRecordDB(double currentMeter) {

            WritableMap map = Arguments.createMap();
            map.putString("errorCode", "0");
            map.putString("msg", "成功");
            // currentMeter is sent unformatted by string concatenation, e.g. 12.5 becomes "12.5".
            map.putString("name", "" + currentMeter);
            emitNoticeWithParas("recordRateNotification", map);

        }
    }


    /**
     * Builds the same payload as the inline listener in uploadRecord, with errorCode carrying the
     * upload result code.
     */
    class UploadListener implements UploadResultListener {
        @Override
        public void uploadResult(int code, String url) {
            WritableMap map = Arguments.createMap();
            // msg stays "成功" whatever the code is, so JavaScript has to read errorCode to know the
            // outcome.
            map.putString("errorCode", "" + code);
            map.putString("msg", "成功");
            map.putString("name", "" + url);
            emitNoticeWithParas("uploadAudioFinishNotification", map);
        }
    }





    @Override
    public String getName() {
        return "RecordModule";
    }
    private static String[] PERMISSIONS = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest
                    .permission.RECORD_AUDIO};

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. When it is not granted, the method returns without a
     * toast or any event.
     */
    private void _startRecord() {
        int permission = ActivityCompat.checkSelfPermission(context, Manifest
                .permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            //有权限，进行相应操作
            String sdState = Environment.getExternalStorageState();
            // If storage is not mounted, a long toast is shown and nothing starts, again with no
            // event sent to JavaScript.
            if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(context, "SD卡状态异常，请检查后重试！",
                        Toast.LENGTH_LONG).show();
            } else {
                //开始录音
                Log.d("_startRecord", "startRecord: " );
                // A new listener is passed on each call, resumeRecord included. Its level is
                // divided by 100, e.g. 4500 becomes "45.00".
                skRecorder.startRecording(new SKRecorder.SoundRecordListener() {
                    @Override
                    public void soundRecordTime(int state, int time) {
                        WritableMap map = Arguments.createMap();
                        map.putString("errorCode", "0");
                        map.putString("msg", "成功");
                        String floatNum = String.format("%.2f", time / 1000.0);
                        map.putString("name", floatNum);

                        Log.d("XXXstartRecording", state + "startRecord: "+time);
                        emitNoticeWithParas("recordTimeNotification", map);
                    }


                    @Override
                    public void soundRecordDB(double db) {
                        WritableMap map = Arguments.createMap();
                        map.putString("errorCode", "0");
                        map.putString("msg", "成功");
                        String floatNum = String.format("%.2f", db / 100);
                        map.putString("name", floatNum);
                        emitNoticeWithParas("recordRateNotification", map);
                    }
                });
            }

        }
    }


    //录制开始 recordModule.startRecord();
    @ReactMethod
    public void startRecord() {
        Log.i("XXXXXXXstartRecord", "startRecord:Real " );

        _startRecord();
    }

    //录制暂停 recordModule.pauseRecord();
    @ReactMethod
    public void pauseRecord() {
        skRecorder.pauseRecord();
        Log.i("XXXXXXXpauseRecord", "pauseRecord: " );

    }

    //录制继续 recordModule.resumeRecord();
    @ReactMethod
    public void resumeRecord() {
        if (skRecorder != null) {
            // Resuming goes back through _startRecord, so startRecording is called again with a
            // fresh listener and the permission and storage checks run again.
            _startRecord();
        }

    }

    //录制结束 recordModule.stopRecord();
    @ReactMethod
    public void stopRecord() {
        if (skRecorder != null) {
            Log.i("XXXXXXXstopRecord", "stopRecord: " );
            skRecorder.stopRecord();
        }

    }

    //删除录音 recordModule.deleteRecord();
    @ReactMethod
    public void deleteRecord() {
        if (skRecorder != null) {
            Log.i("XXXXXXXdeleteRecord", "deleteRecord:Real " );
            skRecorder.deleteRecording();
        }

    }

    //回放录音 recordModule.playAudio();
    @ReactMethod
    public void playAudio() {
        if (skRecorder != null) {
            Log.i("XXXXXXXplayAudio", "playAudio:Real " );
            skRecorder.play();
        }

    }

    //暂停回放 recordModule.pauseAudio();
    @ReactMethod
    public void pauseAudio() {
        if (skRecorder != null) {
            Log.i("XXXXXXXpauseAudio", "pauseAudio:Real " );
            skRecorder.pausePlaying();
        }

    }

    @ReactMethod
    public void resumePlayAudio() {
        if (skRecorder != null) {
            Log.i("XXXXXXXresumePlayAudio", "resumePlayAudio:Real " );
            skRecorder.continuePlaying();
        }

    }

    //停止回放 recordModule.stopPlayAudio();
    @ReactMethod
    public void stopPlayAudio() {
        if (skRecorder != null) {
            Log.i("XXXXXXXstopPlayAudio", "stopPlayAudio:Real " );
            skRecorder.stopPlaying();
        }

    }

    //停止回放 recordModule.stopPlayAudioFly();
    @ReactMethod
    public void stopPlayAudioFly() {
        // Calls the same skRecorder.stopPlaying as stopPlayAudio, while playback started by
        // playAudioFly runs through speechManager.
        if (skRecorder != null) {
            Log.i("XXXXXXXstopPlayAudioFly", "stopPlayAudioFly:Real " );
            skRecorder.stopPlaying();
        }

    }


    //回放语音转文字音频
    @ReactMethod
    public void playAudioFly() {
        if (speechManager != null) {
            Log.i("XXXXXXXplayAudioFlyy", "playAudioFly:Real " );
            speechManager.play();
        }

    }



    //上传音频 recordModule.uploadRecord();
    @ReactMethod
    public void uploadRecord() {
        Log.i("wb_getRecordFileName", skRecorder.getRecordFileName() + "======");
        // Uploads the file named by skRecorder.getRecordFileName. The result arrives later through
        // the listener as uploadAudioFinishNotification, with errorCode set to the upload code.
        skRecorder.upload(skRecorder.getRecordFileName(), new UploadResultListener() {
            @Override
            public void uploadResult(int code, String url) {
                WritableMap map = Arguments.createMap();
                map.putString("errorCode", "" + code);
                map.putString("msg", "成功");
                map.putString("name", "" + url);
                emitNoticeWithParas("uploadAudioFinishNotification", map);
            }
        });
    }


    //上传语音转文字音频 recordModule.uploadFlyRecord();
    @ReactMethod
    public void uploadFlyRecord() {
        Log.i("XXXXXXXuploadFlyRecord", "uploadFlyRecord:Real " );

        // Uploads the audio path kept by speechManager. Its separate event name lets JavaScript
        // tell this result apart from the one from uploadRecord.
        speechManager.upload(speechManager.getAsr_audio_path(), new UploadResultListener() {
            @Override
            public void uploadResult(int code, String url) {
                WritableMap map = Arguments.createMap();
                map.putString("errorCode", "" + code);
                map.putString("msg", "成功");
                map.putString("name", "" + url);
                emitNoticeWithParas("uploadFlyAudioFinishNotification", map);
            }
        });
    }

    //语音转文字开始 recordModule.transRecordStart();
    @ReactMethod
    public void transRecordStart() {
        Log.i("XXXXXXXtransRecordStart", "transRecordStart: " );
        if (speechManager != null) {
            // Recognised text and volume then flow through the speech listener registered in the
            // constructor.
            speechManager.startSpeech();
        }

    }
    //语音转文字结束 recordModule.transRecordEnd();
    @ReactMethod
    public void transRecordEnd() {
        if (speechManager != null) {
            Log.i("XXXXXXXtransRecordStart", "transRecordEnd:Real " );
            speechManager.stopSpeech();
        }

    }

    //释放资源 recordModule.releaseSource();
    @ReactMethod
    public void releaseSource() {
        if (skRecorder != null) {
            Log.i("XXXXXXXreleaseSource", "releaseSource:Real " );
            // Only skRecorder is released; speechManager is left as it is.
            skRecorder.release();
        }

    }


    //发起通知
    private void emitNoticeWithParas(String noticeName, WritableMap params) {
        // Every event is logged with its name and full payload before it is emitted.
        Log.i("发送通知===", "noticeName: " + noticeName + "  allContent: " + params.toString());
        rContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(noticeName, params);
    }



}
