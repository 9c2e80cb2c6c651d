/*
 * Checks that a pushed message becomes one system notification and that tapping it leads through
 * HomePageActivity to VideoDetailsActivity. The static singletons of PushManager and PushAgent are
 * first cleared by reflection, because Robolectric gives each test a new application while static
 * fields keep objects tied to the old one. The message is handed straight to the agent's deliver
 * method. The notification is then read back, and its PendingIntent is sent by hand.
 */
package com.youku.app.wanju.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.activity.HomePageActivity;
import com.youku.app.wanju.activity.VideoDetailsActivity;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    /** The manager and the agent live in static fields, which outlive an earlier test's application: start afresh. */
    private static void fresh(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // For a static field, null is passed as the target object.
        f.set(null, null);
    }

    @Test
    public void aMessageShowsANotificationWhoseTapOpensTheScreenItNames() throws Exception {
        fresh(PushManager.class, "pushManager");
        fresh(PushAgent.class, "instance");
        Application app = RuntimeEnvironment.getApplication();
        // initPush runs before the message is delivered, since the agent it sets up is what turns
        // the message into a notification.
        PushManager.getInstance().initPush(app);
        AppDriver.next(AppDriver.launch(), 100);

        UMessage msg = new UMessage();
        msg.display_type = "notification";
        msg.title = "你关注的人有新作品";
        msg.text = "快来看看";
        // The jump_url extra points at the video screen; the final assertion expects the tap to
        // end up there.
        msg.extra = Collections.singletonMap("jump_url", "iwanju://page.wj/video?id=1001");
        PushAgent.getInstance(app).deliver(msg);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("你关注的人有新作品", shadowOf(shown.get(0)).getContentTitle());
        shown.get(0).contentIntent.send();
        // Sending the PendingIntent only posts work; idling the main looper lets the activity
        // start be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), tapped.getComponent().getClassName());
        // The tapped intent opens HomePageActivity, which must then go on to VideoDetailsActivity
        // from what the message carried.
        assertTrue(AppDriver.next(AppDriver.start(tapped), 50) instanceof VideoDetailsActivity);
    }
}
