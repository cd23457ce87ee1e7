// Stand-in for React Native's DefaultReactHost and its ReactHost: one React context, whose native
// modules are created from the package list when the host starts.
package com.facebook.react.defaults

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

object DefaultReactHost {
  /**
   * Each call makes a new host, while React Native keeps one host and returns it on later calls.
   */
  @JvmStatic
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
    DefaultHost(context, packageList)

  private class DefaultHost(
    private val context: Context,
    private val packages: List<ReactPackage>,
  ) : ReactHost {
    override var currentReactContext: ReactApplicationContext? = null
    override var nativeModules: List<NativeModule> = emptyList()

    // This builds the context and modules at once on the calling thread, while React Native's host
    // starts asynchronously and returns a task.
    override fun start() {
      if (currentReactContext != null) return
      val reactContext = ReactApplicationContext(context)
      currentReactContext = reactContext
      nativeModules = packages.flatMap { it.createNativeModules(reactContext) }
      reactContext.setActiveReactInstance(true)
    }

    override fun onHostResume(activity: Activity) {
      currentReactContext?.onHostResume(activity)
    }

    override fun onHostPause(activity: Activity) {
      currentReactContext?.onHostPause()
    }

    override fun onHostDestroy(activity: Activity) {
      currentReactContext?.onHostDestroy()
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
      currentReactContext?.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
      val reactContext = currentReactContext ?: return
      reactContext.currentActivity?.let { reactContext.onNewIntent(it, intent) }
    }

    override fun destroy() {
      val reactContext = currentReactContext ?: return
      reactContext.setActiveReactInstance(false)
      nativeModules.forEach { it.invalidate() }
      nativeModules = emptyList()
      currentReactContext = null
    }
  }
}
