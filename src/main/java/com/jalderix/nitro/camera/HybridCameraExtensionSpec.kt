package com.jalderix.nitro.camera

import com.jalderix.nitro.core.HybridObject

/**
 * A vendor extension of a camera device.
 */
abstract class HybridCameraExtensionSpec : HybridObject()
