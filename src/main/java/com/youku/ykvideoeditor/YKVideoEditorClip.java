/*
 * Java handle for a native editor clip. It keeps the native pointer in _pClip and forwards each
 * accessor to YKVideoEditorNativeLib. When the clip is linked to a program whose internal handle
 * is non-zero, setters use the program-scoped native calls; otherwise they use the clip-only ones.
 * So setProgram must come first for a change to go through the program. Most getters return a
 * fixed default instead of calling native code when _pClip is 0.
 */
package com.youku.ykvideoeditor;

import android.content.res.AssetManager;
import android.util.Log;

public class YKVideoEditorClip {
    /**
     * A value of 0 means no native clip; getters check it before calling native code.
     */
    private long _pClip = 0;
    private long _pProgram = 0;
    /**
     * Package-private link to the owning program, read by each setter to choose the program-scoped
     * or clip-only native call.
     */
    YKVideoEditorProgram _program;

    public void setProgram(YKVideoEditorProgram program) {
        this._program = program;
    }

    public YKVideoEditorProgram getProgram() {
        return _program;
    }

    public YKVideoEditorClip(AssetManager assetManager, String filePath, int clipType) {
        _pClip = YKVideoEditorNativeLib.CreateClip(filePath, clipType, assetManager);
    }

    /**
     * The type picks the factory. For a subtitle, obj is cast to String as the content. For an
     * overlay, obj is passed as it is. For any other type, obj is cast to String as a file path
     * with no asset manager. The constructor still completes with a 0 handle on failure, so
     * getters then return their defaults.
     */
    public YKVideoEditorClip(Object obj, int clipType) {
        if (clipType == YKVideoEditorConstants.YKVideoEditorClipSubtitle) {
            _pClip = YKVideoEditorNativeLib.CreateClipWithContent((String) obj, clipType);
        } else if (clipType == YKVideoEditorConstants.YKVideoEditorClipOverlay) {
            _pClip = YKVideoEditorNativeLib.CreateClipWithObject(obj, clipType);
        } else {
            _pClip = YKVideoEditorNativeLib.CreateClip((String) obj, clipType, null);
        }
        if (_pClip == 0) {
            Log.e("Clip", "create clip error!");
        }
    }

    public void setInternalClip(long pClip) {
        this._pClip = pClip;
    }

    public long internalClip() {
        return this._pClip;
    }

    /**
     * Returns 0 without a handle. Otherwise it returns one of the clip type codes in
     * YKVideoEditorConstants.
     */
    public int clipType() {
        return this._pClip != 0 ? YKVideoEditorNativeLib.GetClipType(this._pClip) : 0;
    }

    public void setPosition(double position) {
        if (this._pClip != 0 && this._program != null && this._program.internalProgram() != 0) {
            YKVideoEditorNativeLib.SetClipPosition(this._program.internalProgram(), this._pClip, position);
        } else {
            YKVideoEditorNativeLib.SetPosition(this._pClip, position);
        }
    }

    public double position() {
        // The 0.0f default is widened to double.
        return this._pClip != 0 ? YKVideoEditorNativeLib.GetPosition(this._pClip) : 0.0f;
    }

    public void setClipPropertyWithName(String name, Object obj) {
        if (this._pClip != 0 && this._program != null && this._program.internalProgram() != 0) {
            YKVideoEditorNativeLib.SetClipPropertyWithName(this._program.internalProgram(), this._pClip, name, obj);
        } else {
            YKVideoEditorNativeLib.SetPropertyWithName(this._pClip, name, obj);
        }
    }

    public int getClipSizeWithName(String name) {
        int size;
        if (this._pClip != 0 && this._program != null && this._program.internalProgram() != 0) {
            size = YKVideoEditorNativeLib.getClipSizeWithName(this._program.internalProgram(), this._pClip, name);
        } else {
            size = YKVideoEditorNativeLib.getSizeWithName(this._pClip, name);
        }
        return size;
    }

    public void setStartTime(double startTime) {
        if (this._pClip != 0) {
            if (this._program != null && this._program.internalProgram() != 0) {
                YKVideoEditorNativeLib.SetClipStartTime(this._program.internalProgram(), this._pClip, startTime);
            } else {
                YKVideoEditorNativeLib.SetStartTime(this._pClip, startTime);
            }
        }
    }

    public double startTime() {
        return this._pClip != 0 ? YKVideoEditorNativeLib.GetStartTime(this._pClip) : 0;
    }

    public void setDuration(double duration) {
        if (this._pClip != 0) {
            if (this._program != null && this._program.internalProgram() != 0) {
                YKVideoEditorNativeLib.SetClipDuration(this._program.internalProgram(), this._pClip, duration);
            } else {
                YKVideoEditorNativeLib.SetDuration(this._pClip, duration);
            }
        }
    }

    public double duration() {
        return this._pClip != 0 ? YKVideoEditorNativeLib.GetClpDuration(this._pClip) : 0;
    }

    public double originalDuration() {
        return this._pClip != 0 ? YKVideoEditorNativeLib.GetOriginalDuration(this._pClip) : 0;
    }

    public int originalRotation() {
        Log.d("Orientation", "YKVideoEditorClip originalRotation");
        return this._pClip != 0 ? YKVideoEditorNativeLib.GetOriginalRotation(this._pClip) : 0;
    }

    public void setRotation(int rotation) {
        if (this._pClip != 0) {
            if (this._program != null && this._program.internalProgram() != 0) {
                YKVideoEditorNativeLib.SetClipRotation(this._program.internalProgram(), this._pClip, rotation);
            } else {
                YKVideoEditorNativeLib.SetRotation(this._pClip, rotation);
            }
        }
    }

    public int rotation() {
        return this._pClip != 0 ? YKVideoEditorNativeLib.GetClipRotation(this._pClip) : 0;
    }

    /**
     * An empty native path is turned into null, so callers only need a null check.
     */
    public String filePath() {
        if (this._pClip != 0) {
            String path = YKVideoEditorNativeLib.GetFilePath(this._pClip);
            if (path != null && !"".equals(path)) {
                return path;
            }
        }
        return null;
    }

    public boolean isEnabled() {
        return this._pClip != 0 && YKVideoEditorNativeLib.IsEnabled(this._pClip);
    }

    public void setEnabled(boolean enabled) {
        if (this._pClip != 0) {
            if (this._program != null && this._program.internalProgram() != 0) {
                YKVideoEditorNativeLib.SetClipEnabled(this._program.internalProgram(), this._pClip, enabled ? true : false);
            } else {
                YKVideoEditorNativeLib.SetEnabled(this._pClip, enabled ? true : false);
            }
        }
    }

    public boolean isMuted() {
        // The native call returns an int, and only 1 counts as muted.
        return this._pClip != 0 && YKVideoEditorNativeLib.IsMuted(this._pClip) == 1;
    }

    /**
     * Muting disables the companion audio clip returned by GetAudioClip, not this clip. When that
     * handle is 0, nothing changes. Muted true means enabled false.
     */
    public void setMuted(boolean muted) {
        if (this._pClip != 0) {
            long audioClip = YKVideoEditorNativeLib.GetAudioClip(this._pClip);
            if (this._program != null && this._program.internalProgram() != 0) {
                if (audioClip != 0) {
                    YKVideoEditorNativeLib.SetClipEnabled(this._program.internalProgram(), audioClip, muted ? false : true);
                }
            } else {
                if (audioClip != 0) {
                    YKVideoEditorNativeLib.SetEnabled(audioClip, muted ? false : true);
                }
            }
        }
    }

    public void setVolume(float volume) {
        if (this._pClip != 0) {
            if (this._program != null && this._program.internalProgram() != 0) {
                YKVideoEditorNativeLib.SetClipVolume(this._program.internalProgram(), this._pClip, volume);
            } else {
                YKVideoEditorNativeLib.SetVolume(this._pClip, volume);
            }
        }
    }

    public float volume() {
        // Defaults to 1.0f, not 0, when there is no native clip.
        return this._pClip != 0 ? YKVideoEditorNativeLib.GetVolume(this._pClip) : 1.0f;
    }

    /**
     * Always uses the clip-only call, even when the clip belongs to a program.
     */
    public void setLooupTableFile(String lookupFile) {
        if (this._pClip != 0) {
            YKVideoEditorNativeLib.SetLookupTableFile(this._pClip, lookupFile);
        }
    }
}
