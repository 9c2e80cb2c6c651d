/*
 * A badge with a numeric type and a string value.
 */
package com.youku.app.wanju.vo;

import android.text.TextUtils;

public class RedPoint {

    public int type;
    public String value;

    public boolean isActive() {
        // Null, empty and "0" all mean no badge; values such as "00" or "new" still count as
        // active.
        return !TextUtils.isEmpty(value) && !"0".equals(value);
    }

    public boolean isNumber() {
        // True only for an active value made of digits: "5" and "12" qualify, "new" does not.
        return isActive() && TextUtils.isDigitsOnly(value);
    }
}
