/*
 * The native AR camera needs API level 28 or higher plus the AR camera feature.
 */
package com.simple.note.app

object ArCapabilityPolicy {
  fun supportsNativeArCamera(apiLevel: Int, hasCameraArFeature: Boolean): Boolean {
    return apiLevel >= 28 && hasCameraArFeature
  }
}
