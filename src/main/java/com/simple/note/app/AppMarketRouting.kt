/*
 * Decides which app stores to try for a device and in what order, then launches them one at a
 * time. marketTargets maps maker and brand text to store packages and appends a target with no
 * package. launchFirstMarket stops at the first launch the caller reports as successful.
 */
package com.simple.note.app

fun marketTargets(manufacturer: String, brandName: String, appId: String): List<MarketTarget> {
  val signal = "$manufacturer $brandName".lowercase()
  val packages =
    when {
      signal.contains("honor") -> listOf("com.hihonor.appmarket", "com.huawei.appmarket")
      signal.contains("huawei") -> listOf("com.huawei.appmarket")
      signal.contains("xiaomi") || signal.contains("redmi") || signal.contains("poco") -> listOf("com.xiaomi.market")
      signal.contains("oppo") || signal.contains("realme") || signal.contains("oneplus") -> listOf("com.heytap.market", "com.oppo.market")
      signal.contains("vivo") || signal.contains("iqoo") -> listOf("com.bbk.appstore")
      signal.contains("samsung") -> listOf("com.sec.android.app.samsungapps")
      signal.contains("google") -> listOf("com.android.vending")
      else -> emptyList()
    }

  // The trailing null target lets any app that handles market links open the page.
  return (packages + null).map { packageName ->
    val uri =
      if (packageName == "com.sec.android.app.samsungapps") {
        "samsungapps://ProductDetail/$appId"
      } else {
        "market://details?id=$appId"
      }
    MarketTarget(packageName, uri)
  }
}

fun launchFirstMarket(targets: List<MarketTarget>, launch: (MarketTarget) -> Boolean): Boolean {
  for (target in targets) {
    if (launch(target)) return true
  }
  return false
}
