@file:JvmName("SamsungPushDeliveryKt")

package com.simple.note.app

/**
 * Trims whitespace and ignores case when matching the manufacturer.
 */
internal fun isSamsungPushDevice(manufacturer: String): Boolean =
    manufacturer.trim().equals("samsung", ignoreCase = true)
