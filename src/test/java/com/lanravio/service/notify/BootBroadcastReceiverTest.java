/*
 * Robolectric tests of BootBroadcastReceiver. A BOOT_COMPLETED broadcast must schedule exactly one
 * alarm about a day ahead. Firing that alarm must post the daily notification, whose tap opens
 * SplashV2Activity. A different action must schedule nothing.
 */
package com.lanravio.service.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanravio.service.main.SplashV2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's alarm service, used to inspect and fire the scheduled alarm.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void bootSchedulesTheDailyNotificationAndFiringItPostsIt() {
        long now = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 86,400,000 ms is 24 hours. The 5,000 ms tolerance covers the time between reading now
        // and the receiver's scheduling call.
        assertEquals(now + 86_400_000L, alarm.getTriggerAtMs(), 5_000);

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Looks the notification up by the id the firing alarm posts it under.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(17895697);
        assertEquals("Get More Followers Today", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("100 free followers already delivered, get free followers", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashV2Activity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anotherActionSchedulesNothing() {
        // The explicit component delivers the intent to the receiver whatever its filter says, so
        // the receiver itself must ignore the action.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)
                .setComponent(new ComponentName(app, BootBroadcastReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
