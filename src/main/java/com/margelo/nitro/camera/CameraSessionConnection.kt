/*
 * Carries what a camera session connection needs: the input device, its output configurations,
 * constraints, optional initial zoom and exposure bias, and an optional callback that takes a
 * HybridCameraSessionConfigSpec. Instances come from three places: the primary constructor, which
 * takes the callback already wrapped; a secondary constructor, which wraps a Kotlin lambda; and
 * the static fromCpp factory. Equality and hashing are overridden so that they look into array
 * contents.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class CameraSessionConnection(
  val input: HybridCameraDeviceSpec,
  val outputs: Array<CameraOutputConfiguration>,
  val constraints: Array<Constraint>,
  val initialZoom: Double?,
  val initialExposureBias: Double?,
  val onSessionConfigSelected: Func_void_std__shared_ptr_HybridCameraSessionConfigSpec_?
) {
  /**
   * Wraps a plain Kotlin lambda in Func_void_std__shared_ptr_HybridCameraSessionConfigSpec__java
   * so callers need not build the wrapper themselves, and a null lambda stays null.
   */
  @DoNotStrip
  @Keep
  @Suppress("unused")
  constructor(
    input: HybridCameraDeviceSpec,
    outputs: Array<CameraOutputConfiguration>,
    constraints: Array<Constraint>,
    initialZoom: Double?,
    initialExposureBias: Double?,
    onSessionConfigSelected: ((HybridCameraSessionConfigSpec) -> Unit)?) : this(input, outputs, constraints, initialZoom, initialExposureBias, onSessionConfigSelected?.let { Func_void_std__shared_ptr_HybridCameraSessionConfigSpec__java(it) })

  // Arrays are compared and hashed by content
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CameraSessionConnection) return false
    // The generated data-class equality would compare the arrays by reference, so
    // Objects.deepEquals is applied to every field; for non-array fields such as input it falls
    // back to their own equals.
    return Objects.deepEquals(input, other.input) &&
      Objects.deepEquals(outputs, other.outputs) &&
      Objects.deepEquals(constraints, other.constraints) &&
      Objects.deepEquals(initialZoom, other.initialZoom) &&
      Objects.deepEquals(initialExposureBias, other.initialExposureBias) &&
      Objects.deepEquals(onSessionConfigSelected, other.onSessionConfigSelected)
  }

  override fun hashCode(): Int {
    // contentDeepHashCode hashes nested arrays by content, so two instances holding separately
    // allocated but equal outputs arrays get the same hash, which keeps hashing consistent with
    // equals.
    return arrayOf<Any?>(input, outputs, constraints, initialZoom, initialExposureBias, onSessionConfigSelected).contentDeepHashCode()
  }

  companion object {
    @DoNotStrip
    @Keep
    @Suppress("unused")
    @JvmStatic
    private fun fromCpp(
      input: HybridCameraDeviceSpec,
      outputs: Array<CameraOutputConfiguration>,
      constraints: Array<Constraint>,
      initialZoom: Double?,
      initialExposureBias: Double?,
      onSessionConfigSelected: Func_void_std__shared_ptr_HybridCameraSessionConfigSpec_?): CameraSessionConnection {
      return CameraSessionConnection(input, outputs, constraints, initialZoom, initialExposureBias, onSessionConfigSelected)
    }
  }
}
