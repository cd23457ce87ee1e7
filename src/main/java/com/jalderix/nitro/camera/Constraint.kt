package com.jalderix.nitro.camera

/**
 * A constraint that a camera session's configuration must meet.
 */
class Constraint
