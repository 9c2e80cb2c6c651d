/*
 * JNI bindings to the ykvideoeditor native library. The static initializer loads it the first time
 * the class is initialized. Every program, clip, player, delegate and exporter is a long native
 * handle that the Java wrappers keep and pass back. Clip setters come in pairs: a clip-only form
 * and a program-scoped form that also takes the program handle.
 */
package com.youku.ykvideoeditor;

import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.view.Surface;

public class YKVideoEditorNativeLib {

    public static native void NativeInit();

    public static native String NativeVersion();

    /**
     * Creates a program under a manager handle from CreateCYKVideoEditorProgramManager.
     */
    public static native long CreateProgram( long program_manager );
    public static native void DeleteProgram( long program_manager, long program );
    public static native long[] GetPrograms( long program_manager );
    /**
     * The three clip factories return a handle; YKVideoEditorClip treats 0 as a creation failure.
     */
    public static native long CreateClip( String path, int type, AssetManager assetManager );
    public static native long CreateClipWithContent( String content, int type );
    public static native long CreateClipWithObject(Object obj, int type );
    public static native void AddClip( long program, long clip  );
    public static native void InsertClip( long program, long clip, long refClip );
    public static native void ReplaceClip( long program, long old_clip, long new_clip );
    public static native void RemoveClip( long program, long clip );
    public static native void ExchangeClip( long program, long clip1, long clip2 );
    public static native void DeleteAllClips( long program );
    public static native void SetResolution( long program, int width, int height );
    public static native double GetPrgDuration( long program );
    /**
     * Clip-only setters such as SetRotation, SetStartTime, SetDuration and SetPosition are used
     * when a clip has no program. The SetClip forms further down take the program handle too.
     */
    public static native void SetRotation(long clip, int rotation);
    public static native int GetOriginalRotation(long clip);
    public static native int GetClipRotation(long clip);
    public static native void SetStartTime(long clip, double startTime);
    public static native double GetOriginalDuration(long clip);
    public static native double GetClpDuration(long clip);
    public static native double GetStartTime(long clip);
    public static native void SetDuration(long clip, double duration);
    public static native void SetLookupTableFile(long clip, String lookup);
    public static native void SetPosition(long clip, double position);
    public static native String GetFilePath(long clip);
    public static native boolean IsEnabled(long clip);
    public static native double GetPosition(long clip);
    public static native void GenerateThumbs( long clip, int requested_count, double duration );
    public static native int Load(long clip);
    public static native int Save(long clip);
    public static native void SetPropertyWithName(long clip, String name, Object value);
    public static native void SetClipPropertyWithName(long program, long clip, String name, Object value);
    public static native void SetClipDuration(long program, long clip, double duration);
    public static native void SetClipPosition( long program, long clip, double position );
    public static native void SetClipRotation(long program, long clip, int rotation);
    public static native void SetClipStartTime(long program, long clip, double startTime);
    public static native byte[] GetSingleThumbnail(long clip, double pos);
    public static native String GetStorePath(long program);
    public static native void SetEnabled(long clip, boolean enabled);
    public static native void SetClipEnabled(long program, long clip, boolean enabled);
    /**
     * Returns an int rather than a boolean; YKVideoEditorClip treats only 1 as muted.
     */
    public static native int IsMuted(long clip);
    public static native void SetVolume(long clip, float volume);
    public static native void SetClipVolume(long program, long clip, float volume);
    public static native float GetVolume(long clip);
    public static native String GetProgramPath(long program);
    public static native String GetProgramName(long program);
    public static native int GetClipType(long clip);
    /**
     * Returns the audio clip tied to a clip, or 0 when there is none, as setMuted checks.
     */
    public static native long GetAudioClip(long clip);
    public static native void Close(long program);
    public static native void SetProgramName( long handle, String name );

    public static native long CreateCYKVideoEditorProgramManager( String path );

    /**
     * Wraps a Java delegate in a native handle. The player attaches it with SetDelegate and later
     * frees it with ReleaseResource.
     */
    public static native long SetPlayerDelegate(YKVideoEditorPlayer.YKVideoEditorPlayerDelegate delegate);

    public static native long SetDelegate(long player, long delegate);

    public static native long SetProgramDelegate(YKVideoEditorProgram.YKVideoEditorProgramDelegate delegate);

    /**
     * The surface may be null, as YKVideoEditorPlayer passes.
     */
    public static native long CreateCYKVideoEditorPlayer(long program, Surface surface);

    public static native void SetProgram(long player, long program);

    public static native void Prepare(long player);

    public static native void Play(long player);

    public static native void Pause(long player);

    public static native void PrepareToPos(long player, double pos);

    public static native void Update(long player);

    public static native void Seek(long player, double time);

    public static native double PlayerGetDuration(long player);

    public static native void Render(long player);

    public static native void SetRenderSize(long player, int width, int height);

    public static native SurfaceTexture[]  GetSurfaceTextures(long player);

    public static native double GetCurrentTime(long player);

    /**
     * The name, one of the release strings in YKVideoEditorConstants, tells the native side which
     * kind of handle is being freed.
     */
    public static native void ReleaseResource(long resource, String name);

    public static native int Export( long program, String path );

    public static native void SetExportDelegate( long exporter, long delegate );

    public static native void CancelExport( long exporter );

    public static native int IsExporting( long exporter );

    /**
     * Size lookup by property name, in the clip-only form and then the program-scoped form.
     */
    public static native int getSizeWithName(long clip, String name);

    public static native int getClipSizeWithName(long program, long clip, String name);

    static {
        // Maps to libykvideoeditor.so. If the library is missing, the UnsatisfiedLinkError
        // surfaces on the class's first use.
        System.loadLibrary("ykvideoeditor");
    }
}
