package com.jalderix.nitro.camera

/**
 * One output of a camera session.
 */
class CameraOutputConfiguration
