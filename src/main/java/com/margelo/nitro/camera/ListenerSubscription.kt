package com.margelo.nitro.camera

/**
 * Returned when a listener is added; remove() takes the listener off again.
 */
data class ListenerSubscription(val remove: () -> Unit)
