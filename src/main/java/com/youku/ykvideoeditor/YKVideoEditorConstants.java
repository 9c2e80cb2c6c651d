/*
 * Shared codes for the editor wrappers: status and error ints, names that tell ReleaseResource
 * what kind of handle it frees, track and clip type IDs, and property names passed to
 * setClipPropertyWithName and getClipSizeWithName.
 */
package com.youku.ykvideoeditor;

public class YKVideoEditorConstants {
  //Error code
  public static final int YKVideoEditorError_NoError = 0;
  /**
   * Thumbnail codes sit in the 0x300 range and export codes in the 0x400 range.
   */
  public static final int YKVideoEditorError_GenThumbnailEnd = 0x302;
  public static final int YKVideoEditorError_GenThumbnailFailed = 0x301;
  // export errors
  public static final int YKVideoEditorError_CancelExport = 0x401;
  public static final int YKVideoEditorError_CreateEncoderFailed = 0x402;
  public static final int YKVideoEditorFrameGenerateEnd = 0x10;

  // Player
  public static final String YKVideoEditorPlayerRelease = "player_release";
  /**
   * Passed as the name argument of ReleaseResource by YKVideoEditorPlayer, for the player handle
   * and its delegate handle.
   */
  public static final String YKVideoEditorPlayerDelegateRelease = "player_delegate_release";

  // Program
  public static final String YKVideoEditorProgramRelease = "program_release";
  public static final String YKVideoEditorProgramDelegateRelease = "program_delegate_release";


  //Track type
  public static final int YKVideoEditorTrackGroupVideo = 0x10000;
  public static final int YKVideoEditorTrackVideo = 0x10100;
  public static final int YKVideoEditorTrackSubtitle = 0x10200;
  public static final int YKVideoEditorTrackElement = 0x10400;
  public static final int YKVideoEditorTrackOverlay = 0x10800;

  public static final int YKVideoEditorTrackGroupAudio = 0x20000;
  public static final int YKVideoEditorTrackAudio = 0x20100;
  public static final int YKVideoEditorTrackBgm = 0x20200;
  public static final int YKVideoEditorTrackDubbing = 0x20400;

  //Clip type
  public static final int YKVideoEditorClipVideo = 0x10101;
  public static final int YKVideoEditorClipImage = 0x10102;
  public static final int YKVideoEditorClipSubtitle = 0x10201;
  public static final int YKVideoEditorClipElement = 0x10401;
  public static final int YKVideoEditorClipOverlay = 0x10801;

  public static final int YKVideoEditorClipAudio = 0x20101;
  public static final int YKVideoEditorClipBgm = 0x20201;
  public static final int YKVideoEditorClipDubbing = 0x20401;

  //ClipProperty
  public static final String YKVideoEditorClipPropertyPosition = "Position";
  public static final String YKVideoEditorClipPropertyVolume = "Volume";
  public static final String YKVideoEditorClipPropertyDuration = "Duration";
  public static final String YKVideoEditorClipPropertyStartTime = "StartTime";
  public static final String YKVideoEditorClipPropertyEnabled = "Enabled";
  public static final String YKVideoEditorClipPropertyMatrixData = "Element-Matrix-Data";
  public static final String YKVideoEditorClipPropertyLookupTable = "Lookup-Table";
  public static final String YKVideoEditorClipElementMirror = "Element-clip-mirror";
  public static final String YKVideoEditorClipPropertyElementMaskImage = "Element-Mask";
  public static final String YKVideoEditorClipPropertyElementMaskOverlayImage = "Element-Overlay";
  public static final String YKVideoEditorClipPropertySubtitleStyle = "Subtitle-Attributes";
  // overlay property
  public static final String YKVideoEditorClipPropertyHeight = "Height";
  public static final String YKVideoEditorClipPropertyWidth = "Width";


  public static final String TAG = "YKVideoProgram_java";
}
