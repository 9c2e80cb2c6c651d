/*
 * Describes a clip by file path, position and duration, plus a playback volume that defaults to
 * 1.0. Equality and hashing use path, position and duration only, so changing a clip's volume
 * keeps it findable in a set or map.
 */
package com.youku.app.wanju.record.player;

import android.text.TextUtils;

public class ClipBean {

    private String path;
    private int position;
    private int duration;
    private float volume = 1.0f;

    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }
    public int getDuration() {
        return duration;
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }
    public float getVolume() {
        return volume;
    }
    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * The same file at the same place is the same clip, whatever its volume.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClipBean)) {
            return false;
        }
        ClipBean other = (ClipBean) o;
        return position == other.position && duration == other.duration && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, so equal clips always share a hash; a null
        // path counts as 0.
        return 31 * (31 * (path == null ? 0 : path.hashCode()) + position) + duration;
    }
}
