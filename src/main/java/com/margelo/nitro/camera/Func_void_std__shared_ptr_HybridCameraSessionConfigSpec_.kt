package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A callback taking the selected session config.
 */
@DoNotStrip
@Keep
interface Func_void_std__shared_ptr_HybridCameraSessionConfigSpec_ : (HybridCameraSessionConfigSpec) -> Unit

/**
 * The callback made from a plain Kotlin lambda.
 */
class Func_void_std__shared_ptr_HybridCameraSessionConfigSpec__java(
  private val function: (HybridCameraSessionConfigSpec) -> Unit
) : Func_void_std__shared_ptr_HybridCameraSessionConfigSpec_ {
  override fun invoke(config: HybridCameraSessionConfigSpec) = function(config)
}
