// Stand-in for React Native's ReactApplication.
package com.facebook.react

interface ReactApplication {
  val reactHost: ReactHost

  val reactNativeHost: ReactNativeHost
    get() = throw UnsupportedOperationException("ReactNativeHost is not used with the new architecture")
}
