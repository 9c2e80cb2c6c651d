package com.youku.player;

public enum VideoDefinition {
    // Declared in the order of goplay.Profile.videoQuality: 0 super, 1 high, 2 standard.
    VIDEO_HD2, VIDEO_HD, VIDEO_STANDARD
}
