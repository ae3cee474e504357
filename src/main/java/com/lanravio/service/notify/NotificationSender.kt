/*
 * Schedules notifications and posts them later. start builds one broadcast Intent per config and
 * sets one alarm per delay. AlarmReceiver reads the Intent's extras and posts the notification
 * with the config's id.
 */
package com.lanravio.service.notify

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.fanstracker.like.follower.fans.app.R

/**
 * Schedules notifications with AlarmManager; AlarmReceiver posts each one when its alarm fires.
 */
object NotificationSender {
    private const val CHANNEL_ID = "daily"
    /**
     * FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent with the newest ones.
     * FLAG_IMMUTABLE stops the receiver from changing them.
     */
    private const val FLAGS = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

    /**
     * One alarm per delay of each config. The text is "$count $countText", or noCountText when
     * count <= 0.
     */
    fun start(context: Context, configs: HashMap<Int, NotificationConfig>, count: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Each delay gets its own request code, so alarms that share one Intent still get separate
        // PendingIntents. The count restarts at 0 on every start call.
        var requestCode = 0
        for (config in configs.values) {
            val intent = Intent(context, AlarmReceiver::class.java)
                .putExtra("cls", config.cls?.name)
                .putExtra("id", config.id)
                .putExtra("smallIcon", config.smallIcon)
                .putExtra("title", config.title)
                .putExtra("text", if (count > 0) "$count ${config.countText}" else config.noCountText)
            for (delay in config.delays) {
                val operation = PendingIntent.getBroadcast(context, requestCode++, intent, FLAGS)
                // RTC is wall-clock time and does not wake the device. A delay of 3600000 fires
                // about one hour after start.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, operation)
            }
        }
    }

    class AlarmReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later a notification must use an existing channel, so the channel
                // is created before each post.
                manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.notify_channel_name), NotificationManager.IMPORTANCE_DEFAULT))
            }
            val id = intent.getIntExtra("id", 0)
            // The class name stored by start becomes the screen that tapping the notification
            // opens. NEW_TASK is needed because a receiver has no activity task.
            val open = Intent().setClassName(context, intent.getStringExtra("cls")!!)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(intent.getIntExtra("smallIcon", 0))
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setContentIntent(PendingIntent.getActivity(context, id, open, FLAGS))
                .setAutoCancel(true)
                .build()
            // All delays of one config share this id, so a later alarm replaces that config's
            // earlier notification.
            manager.notify(id, notification)
        }
    }
}
