package com.youku.player.util;

import android.content.Context;
import android.media.AudioManager;

public class VideoUtils {

    /**
     * Takes the audio focus, so music playing in other apps stops.
     */
    public static void stopOtherMusic(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
}
