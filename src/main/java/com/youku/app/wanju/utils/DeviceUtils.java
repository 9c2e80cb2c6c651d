package com.youku.app.wanju.utils;

import android.content.Context;
import android.media.AudioManager;

public class DeviceUtils {

    /**
     * True while a wired or Bluetooth headset carries the audio.
     */
    public static boolean isHeadsetOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }
}
