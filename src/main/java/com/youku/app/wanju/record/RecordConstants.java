/*
 * Shared recording constants: the path of the face mask image, an error result code, a wait time
 * for the first frame and a subtitle scale.
 */
package com.youku.app.wanju.record;

import com.youku.app.wanju.utils.Constants;

public class RecordConstants {
    /**
     * MASK_NAME is a compile-time constant, so this forward reference already sees its value.
     */
    public static final String MASK_PATH = Constants.ROOT_DIRECTORY + "record/mask/" + RecordConstants.MASK_NAME;

    public static final int RECORD_RESULT_MATERIAL_ERROR = 0x101;

    public static final String MASK_NAME = "head_shot_mask.png";  //人脸遮罩图片

    public static final int FIRST_FRAME_TIME = 1000;//第一帧等待时间

    public static final int SUBTITLE_SCALE = 24;    //字幕字体缩放（1280*720）

}
