package com.iflytek.cloud;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for XunFei's speech SDK (speech service, not served here). It recognises nothing
 * itself: while it listens, the caller standing for the mic and the cloud hands it audio with its
 * volume ({@link #hearAudio}), which is appended to the file named by asr_audio_path and passed on,
 * and the cloud's result JSON ({@link #hearResult}); the last result ends the listening.
 */
public class SpeechRecognizer {
    private static SpeechRecognizer recognizer;
    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerListener listener;

    public static synchronized SpeechRecognizer createRecognizer(Context context) {
        if (recognizer == null) {
            recognizer = new SpeechRecognizer();
        }
        return recognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    /**
     * Always returns 0 here; the real SDK returns a nonzero error code when listening cannot
     * start.
     */
    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        return 0;
    }

    public void stopListening() {
        // Drops the listener, so no later result arrives; the real SDK stops recording but still
        // delivers the pending result.
        listener = null;
    }

    public boolean isListening() {
        return listener != null;
    }

    public void hearAudio(byte[] audio, int volume) throws IOException {
        if (listener == null) {
            return;
        }
        String path = parameters.get(SpeechConstant.ASR_AUDIO_PATH);
        if (path != null) {
            try (FileOutputStream out = new FileOutputStream(path, true)) {
                out.write(audio);
            }
        }
        listener.onVolumeChanged(volume, audio);
    }

    public void hearResult(String json, boolean isLast) {
        RecognizerListener current = listener;
        if (current == null) {
            return;
        }
        if (isLast) {
            listener = null;
        }
        current.onResult(new RecognizerResult(json), isLast);
    }
}
