// Stand-in for React Native's ReactApplicationContext: the application context as the modules see
// it, with the host activity's state, activity events and the JavaScript side's event emitter.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

open class ReactApplicationContext(base: Context) : ContextWrapper(base) {
  private val activityEventListeners = CopyOnWriteArrayList<ActivityEventListener>()
  private val uiHandler = Handler(Looper.getMainLooper())
  private var activity = WeakReference<Activity>(null)
  @Volatile private var activeInstance = false

  /** Where events emitted to JavaScript go; none are delivered while it is null. */
  @Volatile var jsEventListener: ((eventName: String, data: Any?) -> Unit)? = null

  var lifecycleState: LifecycleState = LifecycleState.BEFORE_CREATE
    private set

  val currentActivity: Activity?
    get() = activity.get()

  fun hasActiveReactInstance(): Boolean = activeInstance

  fun setActiveReactInstance(active: Boolean) {
    activeInstance = active
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> getJSModule(moduleInterface: Class<T>): T {
    // Only the device event emitter is served and any other interface throws, while React Native
    // gives a proxy for each registered JavaScript module.
    require(moduleInterface == DeviceEventManagerModule.RCTDeviceEventEmitter::class.java) {
      "No JavaScript module ${moduleInterface.name}"
    }
    return object : DeviceEventManagerModule.RCTDeviceEventEmitter {
      override fun emit(eventName: String, data: Any?) {
        jsEventListener?.invoke(eventName, data)
      }
    } as T
  }

  fun addActivityEventListener(listener: ActivityEventListener) {
    activityEventListeners += listener
  }

  fun removeActivityEventListener(listener: ActivityEventListener) {
    activityEventListeners -= listener
  }

  fun runOnUiQueueThread(runnable: Runnable) {
    uiHandler.post(runnable)
  }

  /**
   * React Native also calls each lifecycle event listener here, but this stub keeps none.
   */
  fun onHostResume(activity: Activity) {
    this.activity = WeakReference(activity)
    lifecycleState = LifecycleState.RESUMED
  }

  fun onHostPause() {
    lifecycleState = LifecycleState.BEFORE_RESUME
  }

  fun onHostDestroy() {
    activity.clear()
    lifecycleState = LifecycleState.BEFORE_CREATE
  }

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    activityEventListeners.forEach { it.onActivityResult(activity, requestCode, resultCode, data) }
  }

  fun onNewIntent(activity: Activity, intent: Intent) {
    this.activity = WeakReference(activity)
    activityEventListeners.forEach { it.onNewIntent(intent) }
  }
}
