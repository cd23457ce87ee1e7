// Stand-in for React Native's WritableMap, WritableArray and their Java-only implementations,
// which hold the values in order.
package com.facebook.react.bridge

interface WritableMap {
  fun putString(key: String, value: String?)

  fun putInt(key: String, value: Int)

  fun putBoolean(key: String, value: Boolean)

  fun putMap(key: String, value: WritableMap?)

  fun toHashMap(): Map<String, Any?>
}

interface WritableArray {
  fun pushMap(value: WritableMap?)

  fun toArrayList(): List<Any?>
}

class JavaOnlyMap : WritableMap {
  private val values = LinkedHashMap<String, Any?>()

  fun put(key: String, value: Any?) {
    values[key] = value
  }

  override fun putString(key: String, value: String?) = put(key, value)

  override fun putInt(key: String, value: Int) = put(key, value)

  override fun putBoolean(key: String, value: Boolean) = put(key, value)

  override fun putMap(key: String, value: WritableMap?) = put(key, value)

  /**
   * This returns the live backing map, so later puts show through it, while React Native's
   * JavaOnlyMap returns a copy.
   */
  override fun toHashMap(): Map<String, Any?> = values
}

class JavaOnlyArray : WritableArray {
  private val values = ArrayList<Any?>()

  override fun pushMap(value: WritableMap?) {
    values += value
  }

  override fun toArrayList(): List<Any?> = values
}
