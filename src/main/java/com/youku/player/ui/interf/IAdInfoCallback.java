/*
 * Receives ad playback events: each ad's start and end, and count changes.
 */
package com.youku.player.ui.interf;

public interface IAdInfoCallback {

    void onAdBegin(int index);

    void onAdCountUpdate(int count);

    void onAdEnd(int index);
}
