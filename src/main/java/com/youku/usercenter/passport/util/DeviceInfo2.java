package com.youku.usercenter.passport.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.fragment.RegionListFragment;

import java.util.UUID;

public class DeviceInfo2 {

    private static final String PREFS_NAME = "passport_device";

    /**
     * A random id made on first use and kept for this install.
     */
    public static synchronized String getUmid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String umid = prefs.getString("umid", null);
        if (umid == null) {
            umid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("umid", umid).commit();
        }
        return umid;
    }

    /**
     * The security token comes from a security component this build does not have, so there is
     * none to send.
     */
    public static String getWua(Context context) {
        return null;
    }

    /**
     * A mainland number must be 11 digits starting with 1, others just digits; a bad number is
     * reported by a toast.
     */
    public static boolean checkMobile(Context context, String mobile, RegionListFragment.RegionInfo region) {
        boolean valid;
        if (TextUtils.isEmpty(mobile)) {
            valid = false;
        } else if (region == null || "CN".equals(region.regionCode)) {
            valid = mobile.matches("1\\d{10}");
        } else {
            valid = mobile.matches("\\d+");
        }
        if (!valid) {
            ToastUtils.showToast(context, context.getString(R.string.passport_msg_mobile_error));
        }
        return valid;
    }

    /**
     * The given background, drawn dimmed while pressed or disabled.
     */
    public static Drawable createStateListDrawable(GradientDrawable normal) {
        Drawable dimmed = normal.getConstantState().newDrawable().mutate();
        dimmed.setAlpha(154);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, dimmed);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, dimmed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    public static Drawable createButtonBackground(GradientDrawable normal) {
        return createStateListDrawable(normal);
    }

    public static Drawable createPressedDrawable(GradientDrawable normal) {
        return createStateListDrawable(normal);
    }
}
