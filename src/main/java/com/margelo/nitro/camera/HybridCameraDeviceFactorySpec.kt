/*
 * Declares the abstract contract that a camera device factory implements: the current device list,
 * supported multi-camera combinations, a user-preferred camera, lookups by id or by position, an
 * asynchronous extension query and registration of device-change listeners. A private bridge
 * method adapts the native callback type to the listener method. createCxxPart pairs each instance
 * with a CxxPart whose initHybrid is implemented in native code.
 */
package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.margelo.nitro.core.HybridObject
import com.margelo.nitro.core.Promise

/**
 * A CameraDeviceFactory can be used to obtain a list of Camera Devices.
 * It listens to camera connects/disconnects.
 */
@DoNotStrip
@Keep
@Suppress("KotlinJniMissingFunction", "PropertyName", "RedundantVisibilityModifier", "RedundantUnitReturnType", "unused")
abstract class HybridCameraDeviceFactorySpec: HybridObject() {
  // Properties
  abstract var userPreferredCamera: HybridCameraDeviceSpec
  abstract val cameraDevices: Array<HybridCameraDeviceSpec>
  abstract val supportedMultiCamDeviceCombinations: Array<Array<HybridCameraDeviceSpec>>

  // Methods
  abstract fun getCameraForId(id: String): HybridCameraDeviceSpec
  abstract fun getDefaultCamera(position: CameraPosition): HybridCameraDeviceSpec
  abstract fun getSupportedExtensions(camera: HybridCameraDeviceSpec): Promise<Array<HybridCameraExtensionSpec>>
  abstract fun addOnCameraDevicesChangedListener(listener: (devices: Array<HybridCameraDeviceSpec>) -> Unit): ListenerSubscription

  /**
   * Passes the native-typed callback straight to the abstract method, which compiles only because
   * that callback type is assignable to the Kotlin function type the method expects.
   */
  private fun addOnCameraDevicesChangedListener_cxx(listener: Func_void_std__vector_std__shared_ptr_HybridCameraDeviceSpec__): ListenerSubscription {
    val __result = addOnCameraDevicesChangedListener(listener)
    return __result
  }

  // Metadata

  companion object {
    protected const val TAG = "HybridCameraDeviceFactorySpec"
  }

  override fun toString(): String {
    return "[HybridObject CameraDeviceFactory]"
  }

  /**
   * Each call builds a new CxxPart bound to this instance.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  protected open class CxxPart: HybridObject.CxxPart {
    protected external override fun initHybrid(): HybridData
    constructor(javaPart: HybridCameraDeviceFactorySpec): super(javaPart as HybridObject) {}
  }
}
