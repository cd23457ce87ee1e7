package com.margelo.nitro.camera

/**
 * One output of a camera session.
 */
class CameraOutputConfiguration
