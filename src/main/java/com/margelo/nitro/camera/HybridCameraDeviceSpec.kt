package com.margelo.nitro.camera

import com.margelo.nitro.core.HybridObject

/**
 * A camera device.
 */
abstract class HybridCameraDeviceSpec : HybridObject()
