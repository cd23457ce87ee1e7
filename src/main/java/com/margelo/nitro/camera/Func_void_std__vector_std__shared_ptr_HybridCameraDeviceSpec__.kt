package com.margelo.nitro.camera

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A callback taking the current camera devices; usable wherever a
 * `(Array<HybridCameraDeviceSpec>) -> Unit` is expected.
 */
@DoNotStrip
@Keep
interface Func_void_std__vector_std__shared_ptr_HybridCameraDeviceSpec__ : (Array<HybridCameraDeviceSpec>) -> Unit
