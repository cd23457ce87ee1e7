/*
 * Posts parsed push messages as high-priority notifications and reports when the user has blocked
 * them. blockingReason checks app-level permission first. On Android O and later it then creates
 * the channel that post's builder names and reads back that channel's importance, so post depends
 * on that channel existing. Each notification opens MainActivity and carries the message payload.
 */
package com.simple.note.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

internal class NotificationSamsungPushSink(private val app: Context) : SamsungPushSink {
    override fun blockingReason(): String? {
        if (!NotificationManagerCompat.from(app).areNotificationsEnabled()) return "permission_denied"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = app.getSystemService(NotificationManager::class.java)
            // Creating a channel that already exists keeps the user's importance setting, so the
            // lookup below reads what the user chose.
            manager.createNotificationChannel(
                NotificationChannel(
                    "tannote_notes",
                    "\u7eb8\u6761\u6d88\u606f",
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
            val channel = manager.getNotificationChannel("tannote_notes")
            if (channel?.importance == NotificationManager.IMPORTANCE_NONE) return "channel_disabled"
        }
        return null
    }

    override fun post(message: SamsungPushMessage) {
        val open = Intent(app, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("tannote_push_payload", message.payload)
            // A distinct data URI for each key keeps PendingIntents for different messages from
            // matching, so FLAG_UPDATE_CURRENT with the shared request code 0 doesn't overwrite
            // another notification's payload.
            data = Uri.parse("tannote-internal://notification/${message.key}")
        }
        val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val content = PendingIntent.getActivity(app, 0, open, pendingFlags)
        val notification = NotificationCompat.Builder(app, "tannote_notes")
            .setSmallIcon(R.drawable.ic_push_note)
            .setContentTitle(message.title)
            .setContentText(message.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message.body))
            .setContentIntent(content)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        // The tag is the message key and the id is fixed at 1, so a repeat of the same key
        // replaces its notification, and setOnlyAlertOnce keeps it from alerting again.
        NotificationManagerCompat.from(app).notify(message.key, 1, notification)
    }
}
