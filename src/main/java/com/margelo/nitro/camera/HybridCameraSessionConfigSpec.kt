package com.margelo.nitro.camera

import com.margelo.nitro.core.HybridObject

/**
 * A configuration that a camera session was built with.
 */
abstract class HybridCameraSessionConfigSpec : HybridObject()
