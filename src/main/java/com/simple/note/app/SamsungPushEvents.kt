/*
 * Holds a weak reference to the React context, set only on Samsung devices, so push callbacks can
 * send events to JS without keeping the context alive. Each event goes out as
 * receiveRemoteNotification with a type field plus whatever fields the caller fills in.
 */
package com.simple.note.app

import android.os.Build
import android.util.Log

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import java.lang.ref.WeakReference

internal object SamsungPushEvents {
    @Volatile private var reactContext: WeakReference<ReactApplicationContext> = WeakReference(null)

    fun attach(context: ReactApplicationContext) {
        if (isSamsungPushDevice(Build.MANUFACTURER)) reactContext = WeakReference(context)
    }

    fun ready(): Boolean = reactContext.get()?.hasActiveReactInstance() == true

    fun emit(type: String, fill: (WritableMap) -> Unit) {
        // With no attached or active React instance, the event is dropped silently.
        val context = reactContext.get()?.takeIf { it.hasActiveReactInstance() } ?: return
        try {
            val event = Arguments.createMap().also { map ->
                map.putString("type", type)
                fill(map)
            }
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("receiveRemoteNotification", event)
        } catch (error: Exception) {
            // Errors while building or emitting the event are logged and swallowed.
            Log.i("TanNotePush", "samsung_js_event=unavailable")
        }
    }
}
