package com.margelo.nitro.camera

/**
 * A constraint that a camera session's configuration must meet.
 */
class Constraint
