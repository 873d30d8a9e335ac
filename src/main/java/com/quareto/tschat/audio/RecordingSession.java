/*
 * Asks the system audio manager for exclusive transient focus on the music stream in start and
 * gives it up in stop. Both calls pass a null listener, so stop releases the focus that start
 * took.
 */
package com.quareto.tschat.audio;

import android.content.Context;
import android.media.AudioManager;

import com.quareto.sociax.thinksnsbase.base.BaseApplication;

/**
 * A recording under way: while it lasts the app holds the audio focus, so what plays meanwhile
 * (music, a voice message) pauses and doesn't end up in the recording.
 */
public class RecordingSession {
    private final AudioManager audioManager =
            (AudioManager) BaseApplication.getContext().getSystemService(Context.AUDIO_SERVICE);

    public void start() {
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
    }

    public void stop() {
        audioManager.abandonAudioFocus(null);
    }
}
