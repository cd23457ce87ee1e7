package com.jalderix.nitro.camera

import com.jalderix.nitro.core.HybridObject

/**
 * A configuration that a camera session was built with.
 */
abstract class HybridCameraSessionConfigSpec : HybridObject()
