package com.simple.note.app

/**
 * An error answer from the printer in print mode.
 */
data class PrintModeRemoteError(val code: String, val message: String)
