package com.simple.note.app

/**
 * 短暂 delay 后重试 getDeviceInfo 的退避序列（毫秒）。
 */
internal val DEVICE_INFO_RETRY_DELAYS_MS: LongArray = longArrayOf(120L, 250L, 400L)

/**
 * device info 重试总预算（毫秒）。
 */
internal const val DEVICE_INFO_RETRY_BUDGET_MS: Long = 2_000L

/**
 * 判断一次错误是否属于 BLE 写冲突。
 *
 * 这里只识别写冲突字符串子串，不做更宽泛的 legacy / timeout 判定。
 */
internal fun isTransientBleWriteCollision(message: String?): Boolean {
    val normalized = message?.trim().orEmpty()
    // Null, empty and whitespace-only messages never count as a write collision.
    if (normalized.isEmpty()) return false
    return normalized.contains("Write to BLE failed") ||
        normalized.contains("Characteristic is not available")
}

/**
 * 给定当前 0-based 重试次数，返回下一次重试前应等待的毫秒数；
 * 返回 null 代表重试次数已用尽。
 */
internal fun deviceInfoRetryDelayFor(attempt: Int): Long? {
    // Negative attempts and any attempt at or past the array size (3) give null, so attempt 2 is
    // the last one that waits (400 ms).
    if (attempt < 0 || attempt >= DEVICE_INFO_RETRY_DELAYS_MS.size) {
        return null
    }
    return DEVICE_INFO_RETRY_DELAYS_MS[attempt]
}

/**
 * Worst-case wait across the whole schedule, 120 + 250 + 400 = 770 ms, which stays under the 2,000
 * ms budget.
 */
internal fun deviceInfoRetryScheduleTotalMs(): Long {
    return DEVICE_INFO_RETRY_DELAYS_MS.sum()
}
