/*
 * Carries out in-app jumps asked for by page links. Each public method takes the link's parsed
 * query parameters, reads "id" and/or "type", and forwards to an IH5JumpPageImpl built on the same
 * Activity, or opens an activity or dialog directly. Numeric parameters go through getInt, which
 * falls back to a per-page default when a value is missing or not a whole number.
 */
package com.youku.app.wanju.webview.api;

import android.app.Activity;
import android.content.DialogInterface;

import com.youku.app.wanju.activity.RecommendMixVoiceActivity;
import com.youku.app.wanju.manager.HomeModuleHandler;
import com.youku.app.wanju.widget.dialog.TaskSignInDialog;
import com.youku.base.observer.ObserverManager;

import java.util.Map;

public class WebAction {

    private Activity activity;
    /**
     * Built once in the constructor on the same Activity, so all jumps start from that Activity.
     */
    private IH5JumpPage jumpPage;

    public WebAction(Activity activity) {
        this.activity = activity;
        this.jumpPage = new IH5JumpPageImpl(activity);
    }

    // One method per page of "iwanju://page.wj/<page>?id=..&type=..", called by SchemaProtocolHandler.
    public void space(Map<String, String> params) {
        jumpPage.toUcenterPage(params.get("id"));
    }

    public void video(Map<String, String> params) {
        jumpPage.toVideoDetailPage(params.get("id"));
    }

    public void repository(Map<String, String> params) {
        // type defaults to 0 here; for example "type=abc" or no type at all gives 0.
        jumpPage.toRepositoryPage(params.get("id"), getInt(params, "type", 0));
    }

    public void store(Map<String, String> params) {
        // Here the default is -1, so a link without a usable type passes -1.
        jumpPage.toMaterialPage(getInt(params, "type", -1));
    }

    public void dubbingMaking(Map<String, String> params) {
        // The parameters are not read; the link only opens the dubbing screen.
        RecommendMixVoiceActivity.launchMixVoice(activity);
    }

    // Asked for by a tap, so the dialog shows even when the home page has shown it once already;
    // a success marks the home check-in icon done, and any result reloads the task list.
    public void checkIn(Map<String, String> params) {
        TaskSignInDialog.show(activity, new TaskSignInDialog.OnOperationListener() {
            @Override
            public void onCheckIn(DialogInterface dialog) {
            }

            @Override
            public void onCheckInResult(boolean success) {
                if (success) {
                    HomeModuleHandler.getInstance().updateCheckInStatus(true);
                }
                // Sent with a null payload after every result, success or not.
                ObserverManager.getInstance().dispatchEvent("EVENT_TASK_INFO_CHANGE", null);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Integer.parseInt throws NumberFormatException for a null string too, so a missing key also
     * yields defValue; "12" gives 12, while "", "3.5" or a value past the int range such as
     * "99999999999" give defValue.
     */
    private static int getInt(Map<String, String> params, String name, int defValue) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
