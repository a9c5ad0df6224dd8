package com.selnoria.callannouncer;

import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Test-only speech engine: Robolectric's, which also tells whether it is speaking (from speak until
 * stop) and keeps the pitch and rate it was given.
 */
@Implements(TextToSpeech.class)
public class SpeakingTextToSpeech extends ShadowTextToSpeech {
    float pitch;
    float speechRate;

    /** The engine of the last announcement, or null when nothing was announced. */
    static SpeakingTextToSpeech last() {
        TextToSpeech tts = getLastTextToSpeechInstance();
        return tts == null ? null : (SpeakingTextToSpeech) Shadow.extract(tts);
    }

    @Implementation
    protected boolean isSpeaking() {
        return getLastSpokenText() != null && !isStopped();
    }

    @Implementation
    protected int setPitch(float pitch) {
        this.pitch = pitch;
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected int setSpeechRate(float speechRate) {
        this.speechRate = speechRate;
        return TextToSpeech.SUCCESS;
    }
}
