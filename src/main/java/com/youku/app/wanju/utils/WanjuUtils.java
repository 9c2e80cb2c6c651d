package com.youku.app.wanju.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.youku.app.wanju.activity.HomePageActivity;

public class WanjuUtils {

    public static void goBackActivity(Activity activity) {
        goBackActivity(activity, null);
    }

    /**
     * Finishes the activity; when nothing lies under it in its task, the home page is opened
     * (with the given extras) so that back does not leave the app.
     */
    public static void goBackActivity(Activity activity, Bundle extras) {
        if (activity.isTaskRoot() && !(activity instanceof HomePageActivity)) {
            Intent intent = new Intent(activity, HomePageActivity.class);
            if (extras != null) {
                intent.putExtras(extras);
            }
            activity.startActivity(intent);
        }
        activity.finish();
    }

    public static void jumpToBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
