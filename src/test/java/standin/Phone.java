// Device: the phone every run stands on, set up as each run's application starts. It has a front camera (for the old
// camera API and for camera2), and its media player knows a source's length from the media itself, as a phone's decoder
// does: an MP4's header, read from the file or fetched from the stand-in host, the way the video editor stand-in reads
// it. A source that is no MP4 fails when it plays.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.util.Size;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public final class Phone {

    public static void setUp(Context context) {
        ShadowMediaPlayer.setMediaInfoProvider(Phone::media);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(front).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.PRIVATE, new Size(1280, 720)).build());
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
    }

    static ShadowMediaPlayer.MediaInfo media(DataSource source) {
        String where = ReflectionHelpers.getField(source, "dataSource");
        ShadowYKVideoEditorNativeLib.Clip clip = new ShadowYKVideoEditorNativeLib.Clip();
        try (InputStream in = where.startsWith("http") ? new URL(where).openStream() : new FileInputStream(where.replaceFirst("^file://", ""))) {
            if (ShadowYKVideoEditorNativeLib.readMp4(in.readNBytes(1 << 16), clip)) {
                return new ShadowMediaPlayer.MediaInfo((int) Math.round(clip.originalDuration * 1000), 100);
            }
        } catch (IOException e) {
            // read as no media
        }
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(0, 100);
        broken.scheduleErrorAtOffset(0, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        return broken;
    }
}
