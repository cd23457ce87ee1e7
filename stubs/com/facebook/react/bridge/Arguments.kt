// Stand-in for React Native's Arguments.
package com.facebook.react.bridge

object Arguments {
  /**
   * Unlike React Native's Arguments, which gives a WritableNativeMap, this gives a JavaOnlyMap.
   */
  @JvmStatic
  fun createMap(): WritableMap = JavaOnlyMap()

  @JvmStatic
  fun createArray(): WritableArray = JavaOnlyArray()

  @JvmStatic
  fun makeNativeMap(map: Map<String, Any?>): WritableMap =
    JavaOnlyMap().apply { map.forEach { (key, value) -> put(key, value) } }
}
