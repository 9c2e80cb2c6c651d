// Stand-in for the native video editor library (libykvideoeditor) behind com.youku.ykvideoeditor.YKVideoEditorNativeLib, which can't be had.
package standin;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.youku.ykvideoeditor.IYKVideoEditorAnimation;
import com.youku.ykvideoeditor.YKVideoEditorNativeLib;
import com.youku.ykvideoeditor.YKVideoEditorPlayer;
import com.youku.ykvideoeditor.YKVideoEditorProgram;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Answers the editor's native methods from plain bookkeeping: program managers, programs, clips (path, type, position,
 * start time, duration, rotation, volume, properties), players (position on the main looper's clock, the played fraction
 * reported every 100 ms while playing) and delegates.
 * It renders nothing: thumbnails are blank frames, and an export writes an MP4 header (Mp4Header) of the program's length and size.
 * Media lengths and sizes are read from the file: an MP4's mvhd and tkhd boxes, a picture's bounds, or for anything
 * else the raw 44.1 kHz mono 16-bit PCM the stand-in recorder writes. Callbacks arrive on the main looper.
 */
@Implements(value = YKVideoEditorNativeLib.class, isInAndroidSdk = false)
public class ShadowYKVideoEditorNativeLib {
    /**
     * Codes given to the program delegate: GEN_THUMBNAIL_END as the status of the closing
     * GenerateThumbs call, and CANCEL_EXPORT as the result of programDidExportTo when CancelExport
     * stops a pending export.
     */
    static final int GEN_THUMBNAIL_END = 0x302, CANCEL_EXPORT = 0x401;

    /**
     * Times are in seconds, as the ×1000 conversions in Export and Phone.media show. The original
     * values come from the media once, while duration and rotation are the editable copies.
     * content holds what CreateClipWithContent or CreateClipWithObject got in place of a path.
     * audio is the handle of the companion clip GetAudioClip makes, 0 until then.
     */
    static final class Clip {
        String path;
        Object content;
        int type, width, height, rotation, originalRotation;
        double position, startTime, duration, originalDuration;
        boolean enabled = true;
        float volume = 1f;
        long audio;
        final Map<String, Object> properties = new HashMap<>();
    }

    /**
     * Holds no state; it only gives manager handles a kind of their own, which CreateProgram
     * checks.
     */
    static final class Manager {
    }

    /**
     * clips keeps clip handles in the order added, duplicates included. delegate is a handle from
     * SetProgramDelegate, stored by SetExportDelegate. export is the pending export runnable, set
     * from Export until it runs or CancelExport drops it.
     */
    static final class Program {
        int width, height;
        final List<Long> clips = new ArrayList<>();
        long delegate;
        Runnable export;
    }

    /**
     * position is the stopped clock in seconds. playingSince is the uptime in ms at which the
     * clock started, or -1 while held. end and progress are the runnables Play posts and hold
     * removes.
     */
    static final class Player {
        long program, delegate;
        double position;
        long playingSince = -1;
        Runnable end, progress;
    }

    /**
     * One table serves every handle kind, keyed by a counter that starts at 1, so 0 is never a
     * live handle and serves as the "none" answer. Numbers are never reused, even after
     * ReleaseResource.
     */
    private static final Map<Long, Object> handles = new HashMap<>();
    private static long next = 1;
    /**
     * Every delegate callback but programWillExportTo is posted here, so it runs only when the
     * main looper runs its queue, never inside the call that caused it.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The table and counter are shared by all these static methods and guarded by the class lock,
     * as get and ReleaseResource's removal are.
     */
    private static synchronized long add(Object o) {
        handles.put(next, o);
        return next++;
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> T get(long handle, Class<T> type) {
        Object o = handles.get(handle);
        return type.isInstance(o) ? (T) o : null;
    }

    /**
     * Replaces the class's static initializer with nothing, so what it does on a device never runs
     * here.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String NativeVersion() {
        return "stand-in";
    }

    // ---- program manager and programs ----

    @Implementation
    protected static long CreateCYKVideoEditorProgramManager(String path) {
        // The path is ignored; each call makes a new, empty manager.
        return add(new Manager());
    }

    @Implementation
    protected static long CreateProgram(long manager) {
        // A handle that isn't a live manager yields 0 in place of a program.
        return get(manager, Manager.class) == null ? 0 : add(new Program());
    }

    @Implementation
    protected static void SetResolution(long program, int width, int height) {
        // The resolution sizes the export header and the thumbnails; left at 0, frame falls back
        // to a clip's size.
        Program p = get(program, Program.class);
        if (p != null) {
            p.width = width;
            p.height = height;
        }
    }

    /** The end of the last clip on the video tracks (video, pictures, subtitles, elements, overlays), else of any clip. */
    @Implementation
    protected static double GetPrgDuration(long program) {
        // Example: a clip of type 0x10101 at 0 s lasting 5 s and one of type 0x20101 at 0 s
        // lasting 8 s give 5, since 0x20101 & 0xFF0000 is 0x20000. With only the second clip the
        // answer is 8, and an unknown program gives 0.
        Program p = get(program, Program.class);
        double video = 0, any = 0;
        boolean hasVideo = false;
        for (Clip c : clips(p)) {
            double end = c.position + c.duration;
            any = Math.max(any, end);
            if ((c.type & 0xFF0000) == 0x10000) {
                hasVideo = true;
                video = Math.max(video, end);
            }
        }
        return hasVideo ? video : any;
    }

    /**
     * Resolves the program's clip handles, dropping any that were freed or aren't clips, so a
     * stale handle left in p.clips is skipped rather than failing.
     */
    private static List<Clip> clips(Program p) {
        List<Clip> list = new ArrayList<>();
        if (p != null) {
            for (long h : p.clips) {
                Clip c = get(h, Clip.class);
                if (c != null) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    @Implementation
    protected static void AddClip(long program, long clip) {
        Program p = get(program, Program.class);
        // Only a live clip is added; adding the same clip twice lists it twice.
        if (p != null && get(clip, Clip.class) != null) {
            p.clips.add(clip);
        }
    }

    @Implementation
    protected static void RemoveClip(long program, long clip) {
        Program p = get(program, Program.class);
        if (p != null) {
            // The long argument boxes to Long, so this is List.remove(Object). It drops the first
            // matching handle, not an index, and leaves any duplicate.
            p.clips.remove(clip);
        }
    }

    @Implementation
    protected static void DeleteAllClips(long program) {
        Program p = get(program, Program.class);
        if (p != null) {
            p.clips.clear();
        }
    }

    // ---- clips ----

    @Implementation
    protected static long CreateClip(String path, int type, AssetManager assetManager) {
        // A null path or one that isn't a file yields 0, and no clip is made.
        if (path == null || !new File(path).isFile()) {
            return 0;
        }
        Clip c = new Clip();
        c.path = path;
        c.type = type;
        // readMedia fills originalDuration, size and originalRotation; the editable duration and
        // rotation then start as copies of them.
        readMedia(c);
        c.duration = c.originalDuration;
        c.rotation = c.originalRotation;
        return add(c);
    }

    @Implementation
    protected static long CreateClipWithContent(String content, int type) {
        // No media is read, so the clip lasts 0 s until SetDuration.
        Clip c = new Clip();
        c.content = content;
        c.type = type;
        return add(c);
    }

    @Implementation
    protected static long CreateClipWithObject(Object obj, int type) {
        Clip c = new Clip();
        c.content = obj;
        c.type = type;
        // Only an animation brings its own length; any other object starts at 0 s.
        if (obj instanceof IYKVideoEditorAnimation) {
            c.originalDuration = c.duration = ((IYKVideoEditorAnimation) obj).getDuration();
        }
        return add(c);
    }

    @Implementation
    protected static int GetClipType(long clip) {
        Clip c = get(clip, Clip.class);
        return c == null ? 0 : c.type;
    }

    @Implementation
    protected static String GetFilePath(long clip) {
        Clip c = get(clip, Clip.class);
        return c == null ? null : c.path;
    }

    @Implementation
    protected static void SetPosition(long clip, double position) {
        Clip c = get(clip, Clip.class);
        if (c != null) {
            c.position = position;
        }
    }

    /**
     * The program argument is ignored here, as in the other two-handle forms below; they act on
     * the clip alone.
     */
    @Implementation
    protected static void SetClipPosition(long program, long clip, double position) {
        SetPosition(clip, position);
    }

    @Implementation
    protected static double GetPosition(long clip) {
        Clip c = get(clip, Clip.class);
        return c == null ? 0 : c.position;
    }

    @Implementation
    protected static void SetStartTime(long clip, double startTime) {
        Clip c = get(clip, Clip.class);
        if (c != null) {
            c.startTime = startTime;
        }
    }

    @Implementation
    protected static void SetClipStartTime(long program, long clip, double startTime) {
        SetStartTime(clip, startTime);
    }

    @Implementation
    protected static double GetStartTime(long clip) {
        Clip c = get(clip, Clip.class);
        return c == null ? 0 : c.startTime;
    }

    @Implementation
    protected static void SetDuration(long clip, double duration) {
        Clip c = get(clip, Clip.class);
        if (c != null) {
            c.duration = duration;
        }
    }

    @Implementation
    protected static void SetClipDuration(long program, long clip, double duration) {
        SetDuration(clip, duration);
    }

    @Implementation
    protected static double GetClpDuration(long clip) {
        Clip c = get(clip, Clip.class);
        return c == null ? 0 : c.duration;
    }

    @Implementation
    protected static double GetOriginalDuration(long clip) {
        Clip c = get(clip, Clip.class);
        return c == null ? 0 : c.originalDuration;
    }

    @Implementation
    protected static void SetRotation(long clip, int rotation) {
        Clip c = get(clip, Clip.class);
        if (c != null) {
            c.rotation = rotation;
        }
    }

    @Implementation
    protected static void SetClipRotation(long program, long clip, int rotation) {
        SetRotation(clip, rotation);
    }

    @Implementation
    protected static int GetClipRotation(long clip) {
        Clip c = get(clip, Clip.class);
        return c == null ? 0 : c.rotation;
    }

    @Implementation
    protected static int GetOriginalRotation(long clip) {
        Clip c = get(clip, Clip.class);
        return c == null ? 0 : c.originalRotation;
    }

    @Implementation
    protected static void SetEnabled(long clip, boolean enabled) {
        Clip c = get(clip, Clip.class);
        if (c != null) {
            c.enabled = enabled;
        }
    }

    @Implementation
    protected static void SetClipEnabled(long program, long clip, boolean enabled) {
        SetEnabled(clip, enabled);
    }

    @Implementation
    protected static boolean IsEnabled(long clip) {
        Clip c = get(clip, Clip.class);
        return c != null && c.enabled;
    }

    /** A video clip's sound is a clip of its own, made on first ask; 0 for clips without sound of their own. */
    @Implementation
    protected static long GetAudioClip(long clip) {
        Clip c = get(clip, Clip.class);
        if (c == null || c.type != 0x10101) {
            return 0;
        }
        // The companion is made at most once and cached in c.audio, so repeated calls return the
        // same handle; it shares the clip's path and original length.
        if (c.audio == 0) {
            Clip a = new Clip();
            a.path = c.path;
            a.type = 0x20101;
            a.originalDuration = a.duration = c.originalDuration;
            c.audio = add(a);
        }
        return c.audio;
    }

    @Implementation
    protected static int IsMuted(long clip) {
        // Asking this makes the companion for a 0x10101 clip as a side effect. The answer is 1
        // only when that companion has been turned off through SetEnabled.
        Clip a = get(GetAudioClip(clip), Clip.class);
        return a != null && !a.enabled ? 1 : 0;
    }

    @Implementation
    protected static void SetVolume(long clip, float volume) {
        Clip c = get(clip, Clip.class);
        if (c != null) {
            c.volume = volume;
        }
    }

    @Implementation
    protected static void SetClipVolume(long program, long clip, float volume) {
        SetVolume(clip, volume);
    }

    @Implementation
    protected static void SetPropertyWithName(long clip, String name, Object value) {
        Clip c = get(clip, Clip.class);
        if (c != null) {
            c.properties.put(name, value);
        }
    }

    @Implementation
    protected static void SetClipPropertyWithName(long program, long clip, String name, Object value) {
        SetPropertyWithName(clip, name, value);
    }

    /** "Width" and "Height" of the media, else a number property of that name; 0 when there is none. */
    @Implementation
    protected static int getSizeWithName(long clip, String name) {
        Clip c = get(clip, Clip.class);
        if (c == null) {
            return 0;
        }
        // A number property set through SetPropertyWithName wins over the media size: with "Width"
        // set to 640, a 1280-wide clip answers 640. A value under that name that isn't a number is
        // passed over.
        Object value = c.properties.get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return "Width".equals(name) ? c.width : "Height".equals(name) ? c.height : 0;
    }

    @Implementation
    protected static int getClipSizeWithName(long program, long clip, String name) {
        return getSizeWithName(clip, name);
    }

    // ---- thumbnails and export ----

    private static byte[] frame(Program p) {
        // The program's resolution comes first; only when its width is 0 does the first 0x10101
        // clip with a nonzero width supply the size.
        int w = p.width, h = p.height;
        for (Clip c : clips(p)) {
            if (w == 0 && c.type == 0x10101) {
                w = c.width;
                h = c.height;
            }
        }
        // Four zero bytes per pixel: 1280×720 gives 3,686,400 bytes, and the max keeps the length
        // from going below 0.
        return new byte[Math.max(0, w * h * 4)];
    }

    @Implementation
    protected static byte[] GetSingleThumbnail(long program, double pos) {
        Program p = get(program, Program.class);
        // An unknown program gives null; the position plays no part, since every frame is blank.
        return p == null ? null : frame(p);
    }

    /** Hands the program's delegate requested_count blank frames, then the end code. */
    @Implementation
    protected static void GenerateThumbs(long program, final int count, double duration) {
        final Program p = get(program, Program.class);
        final YKVideoEditorProgram.YKVideoEditorProgramDelegate d = p == null ? null : get(p.delegate, YKVideoEditorProgram.YKVideoEditorProgramDelegate.class);
        // Without a live delegate stored by SetExportDelegate nothing is posted, and the caller
        // hears nothing at all.
        if (d == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                // Frames carry indices 0 to count-1 and the program's own width and height, even
                // when frame took a clip's size. For count 3 the calls get 0, 1 and 2, then index
                // 3 with null and GEN_THUMBNAIL_END; count 0 sends only that last call.
                for (int i = 0; i < count; i++) {
                    byte[] frame = frame(p);
                    d.programImageGeneratorGetThumb(p.width, p.height, i, frame, 0);
                }
                d.programImageGeneratorGetThumb(p.width, p.height, count, null, GEN_THUMBNAIL_END);
            }
        });
    }

    @Implementation
    protected static long SetProgramDelegate(YKVideoEditorProgram.YKVideoEditorProgramDelegate delegate) {
        // The delegate object itself becomes the handle; SetExportDelegate attaches it to a
        // program.
        return add(delegate);
    }

    @Implementation
    protected static void SetExportDelegate(long program, long delegate) {
        Program p = get(program, Program.class);
        if (p != null) {
            p.delegate = delegate;
        }
    }

    /** Starts an export: the delegate hears it begin, then (on the main looper) progress and the end, when the file is written. */
    @Implementation
    protected static int Export(long program, final String path) {
        final Program p = get(program, Program.class);
        // Gives 0 for an unknown program or while an export of it is still pending, and 1 once one
        // is scheduled.
        if (p == null || p.export != null) {
            return 0;
        }
        final YKVideoEditorProgram.YKVideoEditorProgramDelegate d = get(p.delegate, YKVideoEditorProgram.YKVideoEditorProgramDelegate.class);
        if (d != null) {
            // Heard at once, inside this call; the rest comes later from the main looper.
            d.programWillExportTo(path);
        }
        p.export = new Runnable() {
            @Override
            public void run() {
                // Cleared first so the delegate callbacks can start a new Export, and so a later
                // CancelExport finds nothing to stop.
                p.export = null;
                int code = 0;
                try (FileOutputStream out = new FileOutputStream(path)) {
                    // The length goes in milliseconds, so a program of 4.2 s writes 4200; width
                    // and height are the SetResolution values.
                    out.write(Mp4Header.of(Math.round(GetPrgDuration(program) * 1000), p.width, p.height));
                } catch (IOException e) {
                    // A failed write reports 0x402 to the delegate in place of 0.
                    code = 0x402;
                }
                if (d != null) {
                    // Progress is reported once, at 1, just before the end.
                    d.programIsExportingTo(path, 1f);
                    d.programDidExportTo(path, code);
                }
            }
        };
        // The file appears 500 ms of main-looper time after the call, the window in which
        // CancelExport can still stop it.
        main.postDelayed(p.export, 500);
        return 1;
    }

    @Implementation
    protected static void CancelExport(long program) {
        Program p = get(program, Program.class);
        // With nothing pending this does nothing; otherwise the delegate hears the end with a null
        // path.
        if (p != null && p.export != null) {
            main.removeCallbacks(p.export);
            p.export = null;
            YKVideoEditorProgram.YKVideoEditorProgramDelegate d = get(p.delegate, YKVideoEditorProgram.YKVideoEditorProgramDelegate.class);
            if (d != null) {
                d.programDidExportTo(null, CANCEL_EXPORT);
            }
        }
    }

    // ---- player ----

    @Implementation
    protected static long CreateCYKVideoEditorPlayer(long program, Surface surface) {
        // The surface is ignored and the program handle goes unchecked; an unknown program yields
        // a player whose length is 0.
        Player player = new Player();
        player.program = program;
        return add(player);
    }

    @Implementation
    protected static long SetPlayerDelegate(YKVideoEditorPlayer.YKVideoEditorPlayerDelegate delegate) {
        return add(delegate);
    }

    @Implementation
    protected static long SetDelegate(long player, long delegate) {
        Player p = get(player, Player.class);
        if (p != null) {
            p.delegate = delegate;
        }
        // Returns its argument whatever the player handle was.
        return delegate;
    }

    private static YKVideoEditorPlayer.YKVideoEditorPlayerDelegate delegate(Player p) {
        return get(p.delegate, YKVideoEditorPlayer.YKVideoEditorPlayerDelegate.class);
    }

    private static void tell(final Player p, final String what, final double arg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The delegate is looked up when the post runs, not when tell is called. One
                // attached after the call still hears it, a freed one hears nothing, and an
                // unknown event name is dropped.
                YKVideoEditorPlayer.YKVideoEditorPlayerDelegate d = delegate(p);
                if (d == null) {
                    return;
                }
                if (what.equals("prepared")) {
                    d.mediaPlayOnPrepared();
                } else if (what.equals("seek")) {
                    d.mediaPlaySeekDone(arg);
                } else if (what.equals("paused")) {
                    d.mediaPlayDidPaused();
                } else if (what.equals("started")) {
                    d.mediaPlayDidStarted();
                }
            }
        });
    }

    /** Stops the clock at the current position, and with it the end and the progress reports. */
    private static void hold(Player p) {
        // position must be read before playingSince is cleared, because it adds elapsed time only
        // while the clock runs.
        p.position = position(p);
        p.playingSince = -1;
        if (p.end != null) {
            main.removeCallbacks(p.end);
            p.end = null;
        }
        main.removeCallbacks(p.progress);
    }

    private static double position(Player p) {
        // Example: position 2.0 with the clock started at uptime 1000 ms and now 2500 ms gives 3.5
        // s.
        double pos = p.position;
        if (p.playingSince >= 0) {
            pos += (SystemClock.uptimeMillis() - p.playingSince) / 1000.0;
        }
        // The cap keeps the answer at the end once the time runs out, even before the end runnable
        // has run.
        return Math.min(pos, GetPrgDuration(p.program));
    }

    @Implementation
    protected static void Prepare(long player) {
        Player p = get(player, Player.class);
        if (p != null) {
            // Reports ready without moving the position or touching the clock.
            tell(p, "prepared", 0);
        }
    }

    @Implementation
    protected static void PrepareToPos(long player, double pos) {
        Player p = get(player, Player.class);
        if (p != null) {
            // Holding first drops a running clock and its pending end and progress before the
            // position jumps. The new position isn't clamped, unlike Seek.
            hold(p);
            p.position = pos;
            tell(p, "prepared", 0);
        }
    }

    @Implementation
    protected static void Play(long player) {
        final Player p = get(player, Player.class);
        // A Play while the clock runs is ignored, so end and progress are never posted twice.
        if (p == null || p.playingSince >= 0) {
            return;
        }
        double duration = GetPrgDuration(p.program);
        // At or past the end, playing starts again from 0.
        if (p.position >= duration) {
            p.position = 0;
        }
        p.playingSince = SystemClock.uptimeMillis();
        p.end = new Runnable() {
            @Override
            public void run() {
                // hold also stops progress; pinning the position to the length then makes the next
                // Play start from 0.
                hold(p);
                p.position = GetPrgDuration(p.program);
                YKVideoEditorPlayer.YKVideoEditorPlayerDelegate d = delegate(p);
                if (d != null) {
                    d.mediaPlayDidEndWithError(0);
                }
            }
        };
        // The delay is the time left: a 10 s program played from 4 s ends after 6000 ms.
        main.postDelayed(p.end, Math.round((duration - p.position) * 1000));
        p.progress = new Runnable() {
            @Override
            public void run() {
                YKVideoEditorPlayer.YKVideoEditorPlayerDelegate d = delegate(p);
                if (d != null) {
                    // The fraction of the length: 3.5 s of 10 s reports 0.35.
                    d.mediaPlayInProgress((float) (position(p) / GetPrgDuration(p.program)));
                }
                // Reposts itself every 100 ms until hold removes it.
                main.postDelayed(this, 100);
            }
        };
        main.postDelayed(p.progress, 100);
        tell(p, "started", 0);
    }

    @Implementation
    protected static void Pause(long player) {
        Player p = get(player, Player.class);
        // Only a running clock is paused and reported; otherwise nothing happens.
        if (p != null && p.playingSince >= 0) {
            hold(p);
            tell(p, "paused", 0);
        }
    }

    @Implementation
    protected static void Seek(long player, double time) {
        Player p = get(player, Player.class);
        if (p != null) {
            boolean playing = p.playingSince >= 0;
            hold(p);
            // Clamped to the program: 12 with a length of 10 gives 10, and -1 gives 0.
            p.position = Math.max(0, Math.min(time, GetPrgDuration(p.program)));
            if (playing) {
                // A running player is restarted through Play, which posts end and progress afresh.
                Play(player);
            }
            // The report carries p.position as it stands after Play.
            tell(p, "seek", p.position);
        }
    }

    @Implementation
    protected static double GetCurrentTime(long player) {
        Player p = get(player, Player.class);
        return p == null ? 0 : position(p);
    }

    @Implementation
    protected static double PlayerGetDuration(long player) {
        Player p = get(player, Player.class);
        return p == null ? 0 : GetPrgDuration(p.program);
    }

    @Implementation
    protected static SurfaceTexture[] GetSurfaceTextures(long player) {
        // Always an empty array, never null.
        return new SurfaceTexture[0];
    }

    /** Frees a handle of any kind; a player stops first. */
    @Implementation
    protected static void ReleaseResource(long resource, String name) {
        // Each kind is checked on the same handle. A player's timers stop, and a program's pending
        // export is dropped without telling its delegate. The handle then leaves the table, and
        // clips() skips it where a program still lists it.
        Player p = get(resource, Player.class);
        if (p != null) {
            hold(p);
        }
        Program prg = get(resource, Program.class);
        if (prg != null && prg.export != null) {
            main.removeCallbacks(prg.export);
        }
        synchronized (ShadowYKVideoEditorNativeLib.class) {
            handles.remove(resource);
        }
    }

    // ---- media files ----

    /** Length, size and rotation of the media at c.path. */
    static void readMedia(Clip c) {
        File file = new File(c.path);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // At most 64 KiB of the head is read; a shorter file is read whole, and an empty one
            // gives an empty head.
            byte[] head = new byte[(int) Math.min(file.length(), 1 << 16)];
            in.readFully(head);
            if (readMp4(head, c)) {
                return;
            }
        } catch (IOException e) {
            // A file that can't be read leaves every field at 0.
            return;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the bounds are decoded; a file that isn't a picture leaves
        // outWidth not positive.
        BitmapFactory.decodeFile(c.path, o);
        if (o.outWidth > 0) {
            c.width = o.outWidth;
            c.height = o.outHeight;
        } else {
            // The bytes count as PCM at 44100 samples × 2 bytes, 88200 bytes a second: 441000
            // bytes give 5.0 s.
            c.originalDuration = file.length() / 88200.0;
        }
    }

    /** Length, size and rotation from the head of an MP4 file; false when the bytes are no MP4. */
    static boolean readMp4(byte[] head, Clip c) {
        ByteBuffer b = ByteBuffer.wrap(head);
        // Fewer than 8 bytes can't hold a box header. Phone.media uses this too, on the first 64
        // KiB of a stream.
        if (head.length < 8 || b.getInt(4) != 0x66747970) { // "ftyp"
            return false;
        }
        // True even when the head holds no mvhd or tkhd, which leaves the fields as they were.
        boxes(b, 0, head.length, c);
        return true;
    }

    private static void boxes(ByteBuffer b, int from, int to, Clip c) {
        while (from + 8 <= to) {
            // Each box starts with a 4-byte big-endian size that counts its own 8-byte header,
            // then a 4-byte type; ByteBuffer reads big-endian by default.
            int size = b.getInt(from), type = b.getInt(from + 4);
            // A size under 8, which includes the 0 and 1 forms for to-the-end and 64-bit sizes, or
            // one running past the range ends this level's walk.
            if (size < 8 || from + size > to) {
                return;
            }
            int body = from + 8;
            if (type == 0x6d6f6f76 || type == 0x7472616b) { // moov, trak
                // moov and trak hold other boxes, so their bodies are walked as a nested range.
                boxes(b, body, from + size, c);
            } else if (type == 0x6d766864) { // mvhd
                boolean v1 = b.get(body) == 1;
                // Version 0 has 4-byte creation and modification times after the 4 bytes of
                // version and flags, putting the timescale at 12 and the duration at 16. Version 1
                // widens those times to 8 bytes, putting them at 20 and 24. Example: timescale
                // 1000 and duration 4200 give 4.2 s.
                long scale = b.getInt(body + (v1 ? 20 : 12)) & 0xffffffffL;
                long length = v1 ? b.getLong(body + 24) : b.getInt(body + 16) & 0xffffffffL;
                c.originalDuration = scale == 0 ? 0 : (double) length / scale;
            } else if (type == 0x746b6864) { // tkhd
                // The matrix follows version and flags, the times, track id, 4 reserved bytes, the
                // duration, 8 reserved bytes and 8 bytes of layer, group, volume and padding. That
                // puts it at 40 for version 0 and at 52 for version 1, where the times and
                // duration are 8 bytes.
                int matrix = body + (b.get(body) == 1 ? 52 : 40);
                // Width and height follow the 36-byte matrix of nine ints as 16.16 fixed point, so
                // the shift keeps the whole part: 0x05000000 >>> 16 is 1280.
                int width = b.getInt(matrix + 36) >>> 16, height = b.getInt(matrix + 40) >>> 16;
                // A track with no width is passed over; a later track with one overwrites an
                // earlier one.
                if (width > 0) {
                    c.width = width;
                    c.height = height;
                    int a = b.getInt(matrix), bb = b.getInt(matrix + 4);
                    // The matrix's first two entries decide rotation: a = 0 with b = 0x10000 (1.0)
                    // gives 90, a = 0 with b not positive gives 270, a negative a gives 180, and
                    // anything else gives 0.
                    c.originalRotation = a == 0 ? (bb > 0 ? 90 : 270) : (a < 0 ? 180 : 0);
                }
            }
            from += size;
        }
    }
}
