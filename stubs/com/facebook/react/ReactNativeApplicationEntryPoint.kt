// Stand-in for the entry point React Native's Gradle plugin generates: there are no native
// libraries to load on a JVM, so it only turns on the new architecture's flags.
package com.facebook.react

import android.content.Context
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

object ReactNativeApplicationEntryPoint {
  @JvmStatic
  fun loadReactNative(@Suppress("UNUSED_PARAMETER") context: Context) {
    DefaultNewArchitectureEntryPoint.load()
  }
}
