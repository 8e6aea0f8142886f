package com.iflytek.cloud;

/** Stand-in for XunFei's speech SDK (speech service, not served here): the parameter names used. */
public class SpeechConstant {
    public static final String ASR_AUDIO_PATH = "asr_audio_path";
}
