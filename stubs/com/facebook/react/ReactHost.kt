// Stand-in for React Native's ReactHost: one React context and the native modules of a package list.
package com.facebook.react

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

interface ReactHost {
  val currentReactContext: ReactApplicationContext?
  val nativeModules: List<NativeModule>

  fun start()

  fun onHostResume(activity: Activity)

  fun onHostPause(activity: Activity)

  fun onHostDestroy(activity: Activity)

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)

  fun onNewIntent(intent: Intent)

  fun destroy()
}
