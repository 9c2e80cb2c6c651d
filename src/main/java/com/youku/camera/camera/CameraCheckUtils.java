/*
 * Picks Camera2 on API 21 and above, unless Build.MODEL equals one of the listed models exactly;
 * those models fall back to the older camera API.
 */
package com.youku.camera.camera;

import android.os.Build;
import android.text.TextUtils;

public class CameraCheckUtils {

    /**
     * Compared with TextUtils.equals, so matching is exact and case-sensitive.
     */
    private static final String[] INGONE_MODEL = {"NX531J", "X900+", "Lenovo K50-t3s", "E6533", "SM-N9300"};

    /**
     * true: 使用camera2
     * false：不使用camera2
     */
    public static boolean isCamera2() {
        // android5.0 以上再使用camera2
        boolean useCameara2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // 部分机型在android高版本下还是使用camera1
        if (useCameara2) {
            String model = Build.MODEL;
            for (String ingoneModel : INGONE_MODEL) {
                if (TextUtils.equals(model, ingoneModel)) {
                    useCameara2 = false;
                    break;
                }
            }
        }
        return useCameara2;
    }
}
