// Stand-in for React Native's ReactContextBaseJavaModule.
package com.facebook.react.bridge

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule {
  open fun getConstants(): MutableMap<String, Any>? = null

  override fun invalidate() = Unit
}
