package com.margelo.nitro.camera

import com.margelo.nitro.core.HybridObject

/**
 * A vendor extension of a camera device.
 */
abstract class HybridCameraExtensionSpec : HybridObject()
