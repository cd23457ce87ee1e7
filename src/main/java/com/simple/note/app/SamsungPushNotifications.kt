/*
 * Shows a push on devices accepted by isSamsungPushDevice. attach registers the lifecycle
 * callbacks, which track resumed activities for the foreground check. show checks the user's
 * enable switch, works out whether the app is in the foreground, and hands the raw string to
 * SamsungPushDelivery together with a SharedPreferences history and a notification sink. show
 * returns a short status string that is also logged, and any exception during delivery becomes
 * failed.
 */
package com.simple.note.app

import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Log

object SamsungPushNotifications : Application.ActivityLifecycleCallbacks {
    /**
     * Volatile so that a read from another thread sees the latest value written by the callbacks.
     */
    @Volatile private var hasResumedActivity = false
    private val delivery = SamsungPushDelivery()
    /**
     * A set rather than a counter, so a duplicate resume or a destroy after a pause can't skew the
     * foreground state.
     */
    private val resumed = mutableSetOf<Activity>()

    fun attach(application: Application) {
        if (!isSamsungPushDevice(Build.MANUFACTURER)) return
        application.registerActivityLifecycleCallbacks(this)
    }

    fun show(context: Context, raw: String): String {
        if (!isSamsungPushDevice(Build.MANUFACTURER)) return "not_applicable"
        val app = context.applicationContext
        val enabled = app.getSharedPreferences("push_notification_settings", Context.MODE_PRIVATE)
            .getBoolean("enabled", true)
        if (!enabled) {
            Log.i("TanNotePush", "samsung_display=app_disabled")
            return "app_disabled"
        }
        return try {
            // Foreground also needs the screen on and unlocked, so a resumed activity behind the
            // lock screen counts as background.
            val appForeground = hasResumedActivity &&
                app.getSystemService(PowerManager::class.java).isInteractive &&
                !app.getSystemService(KeyguardManager::class.java).isKeyguardLocked
            val store = app.getSharedPreferences("push_display_dedupe", Context.MODE_PRIVATE)
            delivery.deliver(
                manufacturer = Build.MANUFACTURER,
                raw = raw,
                foreground = appForeground,
                now = System.currentTimeMillis(),
                history = DedupeSamsungPushHistory(store),
                sink = NotificationSamsungPushSink(app),
            ).also { Log.i("TanNotePush", "samsung_display=$it") }
        } catch (error: Exception) {
            Log.w("TanNotePush", "samsung_display=failed type=${error.javaClass.simpleName}")
            "failed"
        }
    }

    override fun onActivityResumed(activity: Activity) {
        resumed.add(activity)
        hasResumedActivity = resumed.isNotEmpty()
    }
    override fun onActivityPaused(activity: Activity) {
        resumed.remove(activity)
        hasResumedActivity = resumed.isNotEmpty()
    }
    override fun onActivityDestroyed(activity: Activity) {
        resumed.remove(activity)
        hasResumedActivity = resumed.isNotEmpty()
    }
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
