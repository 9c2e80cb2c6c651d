/*
 * Wraps a native player built for one program and forwards playback calls to
 * YKVideoEditorNativeLib. Once release zeroes the handle, every call becomes a no-op or returns a
 * default. Delegates are wrapped in native handles; a new one is attached before the old one is
 * freed. release frees the player, then its delegate, then the program it holds.
 */
package com.youku.ykvideoeditor;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class YKVideoEditorPlayer {
   private YKVideoEditorProgram program;

    private Surface surface;

    private long _pPlayer = 0;
    private long _pDelegate = 0;

   public YKVideoEditorPlayer(YKVideoEditorProgram program ) {
       this.program = program;
       // The player is created with a null surface.
       _pPlayer = YKVideoEditorNativeLib.CreateCYKVideoEditorPlayer(program.internalProgram(), null);
   }

   /**
    * The new native delegate is created and attached before the old handle is released, so the
    * player is never left pointing at a freed delegate.
    */
   public void setDelegate(YKVideoEditorPlayerDelegate delegate) {
       long oldDelegate = _pDelegate;
       if (_pDelegate != 0) {
         _pDelegate = 0;
       }
       _pDelegate = YKVideoEditorNativeLib.SetPlayerDelegate(delegate);
       if (_pPlayer != 0){
           YKVideoEditorNativeLib.SetDelegate(_pPlayer, _pDelegate);
       }
       if (oldDelegate != 0) {
           YKVideoEditorNativeLib.ReleaseResource(oldDelegate, YKVideoEditorConstants.YKVideoEditorPlayerDelegateRelease);
       }
   }

   /**
    * The replaced program is not released here. release later frees only the program set last.
    */
   public void setPorgram(YKVideoEditorProgram program) {
       this.program = program;
       if (_pPlayer != 0){
           YKVideoEditorNativeLib.SetProgram(_pPlayer, program.internalProgram());
       }
   }

    /**
     * Callbacks that native playback invokes through the handle made by SetPlayerDelegate.
     */
    public interface YKVideoEditorPlayerDelegate{
        void mediaPlayDidPaused();
        void mediaPlayDidStarted();
        void mediaPlayInProgress(float percent);
        void mediaPlaySeekDone(double percent);
        void mediaPlayOnPrepared();
        void mediaPlayDidEndWithError(int errCode);
    }

    public void play() {
       if (_pPlayer != 0) {
           YKVideoEditorNativeLib.Play(_pPlayer);
       }
    }

    public void pause() {
        if (_pPlayer != 0) {
            YKVideoEditorNativeLib.Pause(_pPlayer);
        }
    }

    public void update() {
        if (_pPlayer != 0) {
            YKVideoEditorNativeLib.Update(_pPlayer);
        }
    }

    public void seek(double time) {
        if (_pPlayer != 0) {
            YKVideoEditorNativeLib.Seek(_pPlayer, time);
        }
    }
    public double duration() {
        // Returns 0 once the player has been released.
        return _pPlayer != 0 ? YKVideoEditorNativeLib.PlayerGetDuration(_pPlayer) : 0.0f;
    }

    public void render() {
        if (_pPlayer != 0) {
            YKVideoEditorNativeLib.Render(_pPlayer);
        }
    }

    public void setRenderSize(int width, int height) {
        if (_pPlayer != 0) {
            YKVideoEditorNativeLib.SetRenderSize(_pPlayer, width, height);
        }
    }

    public SurfaceTexture[] getSurfaceTextures() {
        // Returns null once the player has been released.
        return _pPlayer != 0 ? YKVideoEditorNativeLib.GetSurfaceTextures(_pPlayer) : null;
    }

    public double getCurrentTime() {
        return _pPlayer != 0 ? YKVideoEditorNativeLib.GetCurrentTime(_pPlayer) : 0.0f;
    }

    /**
     * Handles are zeroed after release, so a second call frees nothing twice and later calls do
     * nothing. Releasing the player also releases the program it holds.
     */
    public void release() {
        if (_pPlayer != 0) {
            YKVideoEditorNativeLib.ReleaseResource(_pPlayer, YKVideoEditorConstants.YKVideoEditorPlayerRelease);
            _pPlayer = 0;
        }

        if (_pDelegate != 0) {
            YKVideoEditorNativeLib.ReleaseResource(_pDelegate, YKVideoEditorConstants.YKVideoEditorPlayerDelegateRelease);
            _pDelegate = 0;
        }

        if (program != null) {
            program.release();
            program = null;
        }
    }

    public void prepare() {
        if (_pPlayer != 0) {
            YKVideoEditorNativeLib.Prepare(_pPlayer);
        }
    }

    /**
     * Prepares playback starting from pos instead of from the start.
     */
    public void prepareToPos(double pos) {
        if (_pPlayer != 0) {
            YKVideoEditorNativeLib.PrepareToPos(_pPlayer, pos);
        }
    }

}
