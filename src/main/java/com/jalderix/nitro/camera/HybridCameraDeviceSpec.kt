package com.jalderix.nitro.camera

import com.jalderix.nitro.core.HybridObject

/**
 * A camera device.
 */
abstract class HybridCameraDeviceSpec : HybridObject()
