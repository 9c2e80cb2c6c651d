/*
 * Holds feature bit flags and a mutable mask that getSupportType returns; the mask starts as
 * PEIYIN | DATOUXIU = 0x1 | 0x2 = 3, and ALL_TYPE = -1 has every bit set.
 */
package com.youku;

public class OperationConfig {

    /**
     * 是否支持什么功能，对应的控制开关
     */
    public static int SUPPORT_TYPE = OperationConfig.PEIYIN | OperationConfig.DATOUXIU;

    /**
     * 是否支持配音
     */
    public static final int PEIYIN      = 0x1;

    /**
     * 是否支持大头秀
     */
    public static final int DATOUXIU    = 0x1 << 1;

    public static final int WANPINGJIE  = 0x1 << 2;

    /**
     * 是否支持全部
     */
    public static final int ALL_TYPE    = -1;


    public static int getSupportType(){
        return SUPPORT_TYPE;
    }
}
