package com.simple.note.app

/**
 * Carries the code that is passed on to JavaScript as the promise rejection code.
 */
class ProvisionDeviceInfoException(val code: String, message: String) : Exception(message)
