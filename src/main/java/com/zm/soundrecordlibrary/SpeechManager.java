/*
 * Singleton speech-to-text helper around the iFlytek SpeechRecognizer, which also inherits
 * upload() for the audio the recognizer saves. startSpeech clears the collected text, prepares a
 * fresh audio file and starts listening. The recognizer then calls mRecognizerListener, which
 * forwards volume and parsed text pieces to the one registered SpeechListener.
 */
package com.zm.soundrecordlibrary;

import android.content.Context;
import android.os.Environment;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 讯飞语音转文字
 */
public class SpeechManager extends BaseManager {
    private static SpeechManager instance;
    private Context mContext;
    private SpeechRecognizer mIat;
    private SpeechListener mSpeechListener;
    private String asr_audio_path; // 讯飞保存的音频
    private StringBuilder allContent = new StringBuilder(); // 已识别的全部文字

    public interface SpeechListener {
        void onVolumeChanged(double volume);

        void speechContent(String content, String allContent, boolean isFinish);
    }

    private SpeechManager(Context context) {
        mContext = context.getApplicationContext();
        // This calls the overriding init below, so the HTTP client, the recognizer and the audio
        // path are all ready once construction ends.
        init();
    }

    @Override
    protected void init() {
        super.init();
        mIat = SpeechRecognizer.createRecognizer(mContext);
        // The file sits under external storage in a folder named after the package, so it is the
        // same path on every start and is overwritten.
        asr_audio_path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/" + mContext.getPackageName() + "/Speech/iat.wav";
    }

    public static synchronized SpeechManager getInstance(Context context) {
        if (instance == null) {
            instance = new SpeechManager(context);
        }
        return instance;
    }

    public void setSpeechListener(SpeechListener speechListener) {
        this.mSpeechListener = speechListener;
    }

    public String getAsr_audio_path() {
        return asr_audio_path;
    }

    /**
     * 开始听写，重新保存音频
     */
    public void startSpeech() {
        // Text from the previous session is dropped so allContent covers only this one.
        allContent.setLength(0);
        File file = new File(asr_audio_path);
        // The folder is made and the old file deleted before listening, so the saved audio holds
        // only this session.
        file.getParentFile().mkdirs();
        file.delete();
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, asr_audio_path);
        mIat.startListening(mRecognizerListener);
    }

    public void stopSpeech() {
        mIat.stopListening();
    }

    /**
     * 播放讯飞保存的音频
     */
    public void play() {
        // Hands the saved recognizer audio to SKRecorder's player.
        SKRecorder.getInstance(mContext).playXunFei(asr_audio_path);
    }

    private RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            if (mSpeechListener != null) {
                // The recognizer's int volume is passed on as a double; the raw audio bytes are
                // not forwarded.
                mSpeechListener.onVolumeChanged(volume);
            }
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String content = parseIatResult(results.getResultString());
            // Each piece is appended before the callback, so allContent already includes it when
            // the listener sees it.
            allContent.append(content);
            if (mSpeechListener != null) {
                // The listener gets this piece, the running total, and whether the recognizer
                // marked this result as the last one.
                mSpeechListener.speechContent(content, allContent.toString(), isLast);
            }
        }
    };

    /**
     * 从听写结果 JSON 中取出文字：ws 中每项取第一个候选词 cw[0].w
     */
    static String parseIatResult(String json) {
        // Example: {"ws":[{"cw":[{"w":"a"},{"w":"x"}]},{"cw":[{"w":"b"}]}]} yields "ab", because
        // later candidates are ignored.
        StringBuilder words = new StringBuilder();
        try {
            JSONArray ws = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < ws.length(); i++) {
                words.append(ws.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            // A malformed result is not rethrown: the words gathered before the error are
            // returned, and nothing is returned if "ws" is missing.
            e.printStackTrace();
        }
        return words.toString();
    }
}
