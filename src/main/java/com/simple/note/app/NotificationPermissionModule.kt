/*
 * Gives JavaScript the notification permission status and a way to open the app's notification
 * settings, falling back to the app details screen when the first screen cannot be started.
 */
package com.simple.note.app

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class NotificationPermissionModule(
  private val context: ReactApplicationContext
) : ReactContextBaseJavaModule(context) {
  override fun getName(): String = "TanNoteNotificationPermission"

  @ReactMethod
  fun getStatus(promise: Promise) {
    try {
      // Answers "granted" or "denied" from whether notifications are enabled, and "unknown" if the
      // check throws, so this call never rejects.
      promise.resolve(
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) "granted" else "denied"
      )
    } catch (_: Exception) {
      promise.resolve("unknown")
    }
  }

  @ReactMethod
  fun openNotificationSettings(promise: Promise) {
    try {
      // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from an application context, not
      // an activity.
      context.startActivity(
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
          .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      )
      promise.resolve(null)
    } catch (_: Exception) {
      try {
        context.startActivity(
          Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.parse("package:${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        promise.resolve(null)
      } catch (error: Exception) {
        // Rejects only when both screens fail, carrying the second error.
        promise.reject("notification_settings_unavailable", error)
      }
    }
  }
}
