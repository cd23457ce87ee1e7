// Stand-in for React Native's DeviceEventManagerModule: only its emitter interface is used.
package com.facebook.react.modules.core

class DeviceEventManagerModule {
  interface RCTDeviceEventEmitter {
    fun emit(eventName: String, data: Any?)
  }
}
