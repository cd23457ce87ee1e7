/*
 * Builds the request that asks a device for its identity and turns the byte response into a
 * validated ProvisionDeviceInfo, which toWritableMap hands to React Native as a map.
 * parseProvisionDeviceInfo decodes the bytes as JSON, checks the protocol version, validates
 * device_id and the product key with a shared token pattern, and reconciles the reported BLE name
 * with the one the caller selected. Each rejected field throws ProvisionDeviceInfoException with a
 * code string and a message. The helpers keep no state beyond the two precompiled patterns.
 */
package com.simple.note.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import org.json.JSONObject
import kotlin.text.Regex

internal data class ProvisionDeviceInfo(
  val protocolVersion: Int,
  val deviceId: String,
  val productKey: String,
  val bleName: String,
  val deviceModel: String,
  val hardwareVersion: String
) {
  /**
   * Exposes the fields under camelCase keys, not the snake_case keys read from the device
   * response.
   */
  fun toWritableMap(): WritableMap = Arguments.createMap().apply {
    putInt("protocolVersion", protocolVersion)
    putString("deviceId", deviceId)
    putString("productKey", productKey)
    putString("bleName", bleName)
    putString("deviceModel", deviceModel)
    putString("hardwareVersion", hardwareVersion)
  }
}

/**
 * One leading letter or digit plus 2 to 63 letters, digits, underscores or hyphens, so 3 to 64
 * characters in total; "ab" fails, "ab-" passes.
 */
private val MQTT_IDENTITY_TOKEN_PATTERN = Regex("^[A-Za-z0-9][A-Za-z0-9_-]{2,63}$")
/**
 * Requires exactly six uppercase hex digits after the fixed prefix, so a lowercase suffix is
 * rejected.
 */
private val PROVISIONING_BLE_NAME_PATTERN = Regex("^thermal_printer_[0-9A-F]{6}$")

internal const val DEVICE_INFO_ENDPOINT = "device-info"
internal const val DEVICE_INFO_PROTOCOL_VERSION = 1
internal const val DEFAULT_PROVISIONING_PRODUCT_KEY = "thermal_printer_2_0"

/**
 * Serialises a JSON object with version and type fields to UTF-8 bytes.
 */
internal fun deviceInfoRequestBytes(): ByteArray = JSONObject()
  .put("version", DEVICE_INFO_PROTOCOL_VERSION)
  .put("type", "get_device_info")
  .toString()
  .toByteArray()

/**
 * Trims surrounding whitespace before matching and returns the trimmed token; field only names the
 * offending key in the error message.
 */
internal fun validateProvisioningIdentityToken(value: String, field: String): String {
  val normalized = value.trim()
  if (!MQTT_IDENTITY_TOKEN_PATTERN.matches(normalized)) {
    throw ProvisionDeviceInfoException(
      "INVALID_DEVICE_INFO",
      "$field 只能包含字母、数字、下划线或连字符，长度必须为 3 到 64 个字符"
    )
  }
  return normalized
}

/**
 * When `product_key` is absent, devices whose id starts with `N-001-` fall back
 * to the default thermal printer product key; any other device is rejected.
 */
internal fun resolveProvisioningProductKey(root: JSONObject, deviceId: String): String {
  // A present but empty, null or malformed product_key throws rather than falling back to the
  // default.
  if (root.has("product_key")) {
    // A JSON null becomes an empty string, so it fails validation instead of being read as text.
    val productKey = if (root.isNull("product_key")) "" else root.optString("product_key")
    return validateProvisioningIdentityToken(productKey, "product_key")
  }
  if (deviceId.startsWith("N-001-")) return DEFAULT_PROVISIONING_PRODUCT_KEY
  throw ProvisionDeviceInfoException(
    "DEVICE_PRODUCT_KEY_REQUIRED",
    "设备身份缺少 product_key，无法确认产品类型"
  )
}

internal fun parseProvisionDeviceInfo(
  response: ByteArray,
  selectedBleName: String?
): ProvisionDeviceInfo {
  val root = try {
    // Any parse failure, including a top-level array, is reported as INVALID_DEVICE_INFO.
    JSONObject(String(response))
  } catch (_: Exception) {
    throw ProvisionDeviceInfoException("INVALID_DEVICE_INFO", "设备身份响应不是有效 JSON")
  }
  // The first key present wins in the order protocol_version, schema_version, version; a
  // non-numeric value reads as 0 and is rejected below.
  val protocolVersion = when {
    root.has("protocol_version") -> root.optInt("protocol_version")
    root.has("schema_version") -> root.optInt("schema_version")
    else -> root.optInt("version")
  }
  if (protocolVersion != DEVICE_INFO_PROTOCOL_VERSION) {
    throw ProvisionDeviceInfoException("UNSUPPORTED_DEVICE_INFO_VERSION", "设备身份协议版本不受支持")
  }
  // A missing device_id reads as an empty string and fails the pattern, so device_id is mandatory.
  val deviceId = validateProvisioningIdentityToken(root.optString("device_id"), "device_id")
  // Resolved after device_id because the fallback depends on the validated id's prefix.
  val productKey = resolveProvisioningProductKey(root, deviceId)

  // A null or blank selection collapses to an empty string, meaning there is nothing to compare
  // against.
  val selected = selectedBleName?.trim().orEmpty()
  val embeddedBleName = root.optString("ble_name").trim()
  // A reported name must match the naming pattern and, if the caller selected one, equal it
  // exactly; reported thermal_printer_0A1B2C with selected thermal_printer_0A1B2D raises
  // DEVICE_IDENTITY_MISMATCH.
  val bleName = if (embeddedBleName.isNotEmpty()) {
    if (!PROVISIONING_BLE_NAME_PATTERN.matches(embeddedBleName)) {
      throw ProvisionDeviceInfoException("INVALID_DEVICE_INFO", "ble_name 不符合配网设备命名规则")
    }
    if (selected.isNotEmpty() && embeddedBleName != selected) {
      throw ProvisionDeviceInfoException("DEVICE_IDENTITY_MISMATCH", "设备身份中的 BLE 名称与当前连接不一致")
    }
    embeddedBleName
  } else {
    // Without a reported name, the caller's selection is used unchecked against the pattern and
    // may be empty.
    selected
  }
  return ProvisionDeviceInfo(
    protocolVersion = protocolVersion,
    deviceId = deviceId,
    productKey = productKey,
    bleName = bleName,
    deviceModel = root.optString("device_model").trim(),
    hardwareVersion = root.optString("hardware_version").trim()
  )
}
