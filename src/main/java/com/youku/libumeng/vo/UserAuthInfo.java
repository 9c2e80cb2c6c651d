/*
 * Serializable holder for a captcha key and its image data, as public fields.
 */
package com.youku.libumeng.vo;

import java.io.Serializable;

public class UserAuthInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String captcha_key;
    public String captcha_data;// Base64 图片
}
