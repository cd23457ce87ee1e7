// Stand-in for React Native's ReactActivityDelegate: starts the application's ReactHost and forwards
// the activity's lifecycle, results and new intents to it.
package com.facebook.react

import android.app.Activity
import android.content.Intent

open class ReactActivityDelegate(
  private val activity: Activity,
  val mainComponentName: String?,
) {
  val reactHost: ReactHost
    get() = (activity.application as ReactApplication).reactHost

  /**
   * Unlike React Native, this renders no component.
   */
  open fun onCreate() = reactHost.start()

  open fun onResume() = reactHost.onHostResume(activity)

  open fun onPause() = reactHost.onHostPause(activity)

  open fun onDestroy() = reactHost.onHostDestroy(activity)

  open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
    reactHost.onActivityResult(activity, requestCode, resultCode, data)

  open fun onNewIntent(intent: Intent) = reactHost.onNewIntent(intent)
}
