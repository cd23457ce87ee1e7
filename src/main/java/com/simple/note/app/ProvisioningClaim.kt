/*
 * Builds the claim request for a device and strictly validates its JSON reply into a
 * ProvisioningClaimResponse. Each failure throws ProvisioningClaimException with its own code. The
 * checks run in order: JSON syntax, exact key set, version, acceptance, device match, binding
 * state and lifetime.
 */
package com.simple.note.app

import org.json.JSONObject
import java.nio.charset.StandardCharsets
import java.util.Locale

const val TANPAPER_CLAIM_ENDPOINT = "tanpaper-claim"
const val TANPAPER_CLAIM_PROTOCOL_VERSION = 2

private val CLAIM_RESPONSE_KEYS = setOf(
  "version",
  "accepted",
  "device_id",
  "binding_state",
  "claim_expires_in_s"
)

private val CLAIM_UUID_PATTERN = Regex(
  "^[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$"
)

/**
 * The id is trimmed and lowercased before matching, so an uppercase UUID is accepted and sent in
 * lowercase. Only version digits 1–5 and variant digits 8–b pass.
 */
fun claimRequestBytes(claimId: String): ByteArray {
  val normalizedClaimId = claimId.trim().lowercase(Locale.ROOT)
  if (!CLAIM_UUID_PATTERN.matches(normalizedClaimId)) {
    throw ProvisioningClaimException("CLAIM_ID_INVALID", "设备绑定凭证格式不正确")
  }
  return JSONObject()
    .put("version", TANPAPER_CLAIM_PROTOCOL_VERSION)
    .put("claim_id", normalizedClaimId)
    .toString()
    .toByteArray(StandardCharsets.UTF_8)
}

fun parseClaimResponse(response: ByteArray, expectedDeviceId: String): ProvisioningClaimResponse {
  val root = try {
    JSONObject(response.toString(StandardCharsets.UTF_8))
  } catch (_: Exception) {
    throw ProvisioningClaimException("CLAIM_RESPONSE_INVALID", "Claim 响应不是有效 JSON")
  }

  val keys = root.keys().asSequence().toSet()
  // The reply must have exactly these five keys, no more and no fewer. This also ensures that get
  // in the require helpers never fails on a missing key.
  if (keys != CLAIM_RESPONSE_KEYS) {
    throw ProvisioningClaimException("CLAIM_RESPONSE_INVALID", "Claim 响应字段不符合冻结合同")
  }

  val version = root.requireInt("version")
  if (version != TANPAPER_CLAIM_PROTOCOL_VERSION) {
    throw ProvisioningClaimException("CLAIM_VERSION_UNSUPPORTED", "Claim 响应版本不受支持")
  }

  val accepted = root.requireBoolean("accepted")
  if (!accepted) throw ProvisioningClaimException("CLAIM_REJECTED", "设备拒绝了 Claim")

  val deviceId = root.requireString("device_id").trim()
  // Both ids are trimmed before comparing, so surrounding whitespace on either side does not cause
  // a mismatch.
  if (deviceId != expectedDeviceId.trim()) {
    throw ProvisioningClaimException("CLAIM_DEVICE_MISMATCH", "Claim 响应设备与当前设备不一致")
  }

  val bindingState = root.requireString("binding_state").trim()
  if (bindingState != "pending") {
    throw ProvisioningClaimException("CLAIM_STATE_INVALID", "Claim 响应绑定状态不是 pending")
  }

  val expiresIn = root.requireInt("claim_expires_in_s")
  // Valid lifetimes are 1 to 300 seconds inclusive, so 0 or 301 is rejected.
  if (expiresIn !in 1..300) {
    throw ProvisioningClaimException("CLAIM_TTL_INVALID", "Claim 剩余有效期不合法")
  }

  return ProvisioningClaimResponse(
    version = version,
    accepted = accepted,
    deviceId = deviceId,
    bindingState = bindingState,
    claimExpiresInSeconds = expiresIn
  )
}

private fun JSONObject.requireInt(key: String): Int {
  // Only values that org.json parsed as Int pass, so a value like 5.0, parsed as Double, is
  // rejected as a wrong type.
  return get(key) as? Int
    ?: throw ProvisioningClaimException("CLAIM_RESPONSE_INVALID", "Claim 响应字段类型不合法")
}

private fun JSONObject.requireBoolean(key: String): Boolean {
  return get(key) as? Boolean
    ?: throw ProvisioningClaimException("CLAIM_RESPONSE_INVALID", "Claim 响应字段类型不合法")
}

private fun JSONObject.requireString(key: String): String {
  return get(key) as? String
    ?: throw ProvisioningClaimException("CLAIM_RESPONSE_INVALID", "Claim 响应字段类型不合法")
}
