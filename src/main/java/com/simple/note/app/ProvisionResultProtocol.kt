/*
 * Builds the versioned JSON request for the provisioning result and validates the device's JSON
 * reply into a ProvisionResult. parseProvisionResult checks, in order, JSON syntax, integral
 * version, type, state, stage, error code and retry flag. It throws ProvisionResultException at
 * the first failure. Some fields have fallbacks: state may come from "status", stage may be
 * derived from state, and the error code may come from one of three keys.
 */
package com.simple.note.app

import org.json.JSONObject
import java.nio.charset.StandardCharsets

const val PROVISION_RESULT_ENDPOINT = "tanpaper-provision-result"
const val PROVISION_RESULT_PROTOCOL_VERSION = 1
const val PROVISION_RESULT_TYPE = "provision_result"

val PROVISION_RESULT_STATES = setOf(
  "starting",
  "waiting_for_app",
  "connecting",
  "checking_backend",
  "online",
  "failed"
)

val PROVISION_RESULT_STAGES = setOf(
  "none",
  "wifi",
  "mqtt",
  "backend",
  "ble",
  "provisioning",
  "app",
  "binding"
)

fun provisionResultRequestBytes(): ByteArray {
  return JSONObject()
    .put("version", PROVISION_RESULT_PROTOCOL_VERSION)
    .put("type", "get_provision_result")
    .toString()
    .toByteArray(StandardCharsets.UTF_8)
}

fun parseProvisionResult(response: ByteArray): ProvisionResult {
  val root = try {
    JSONObject(response.toString(StandardCharsets.UTF_8))
  } catch (_: Exception) {
    throw ProvisionResultException("INVALID_PROVISION_RESULT", "Provision result is not valid JSON")
  }

  val versionValue = root.opt("version")
  // Accepts only JSON numbers with an integral value, so 1 and 1.0 both give 1, while 1.5 or the
  // string "1" count as missing.
  val version = (versionValue as? Number)
    ?.takeIf { it.toDouble() == it.toInt().toDouble() }
    ?.toInt()
    ?: throw ProvisionResultException("INVALID_PROVISION_RESULT", "Provision result version is missing")

  if (version != PROVISION_RESULT_PROTOCOL_VERSION) {
    throw ProvisionResultException(
      "UNSUPPORTED_PROVISION_RESULT_VERSION",
      "Provision result version is unsupported"
    )
  }

  val type = root.optString("type").trim()
  if (type != PROVISION_RESULT_TYPE) {
    throw ProvisionResultException("INVALID_PROVISION_RESULT", "Provision result type is invalid")
  }

  // An empty or absent "state" falls back to the "status" key, and the result must still be one of
  // PROVISION_RESULT_STATES.
  val state = root.optString("state").trim().ifEmpty { root.optString("status").trim() }
  if (state !in PROVISION_RESULT_STATES) {
    throw ProvisionResultException("INVALID_PROVISION_RESULT", "Provision result state is invalid")
  }

  val stage = normalizeProvisionResultStage(root.optString("stage").trim(), state)
  if (stage !in PROVISION_RESULT_STAGES) {
    throw ProvisionResultException("INVALID_PROVISION_RESULT", "Provision result stage is invalid")
  }

  // Keys are tried in the order code, error_code, error, skipping any that are absent or JSON
  // null. When none is present, the placeholder "none" is used.
  val codeValue = when {
    root.has("code") && !root.isNull("code") -> root.optString("code").trim()
    root.has("error_code") && !root.isNull("error_code") -> root.optString("error_code").trim()
    root.has("error") && !root.isNull("error") -> root.optString("error").trim()
    else -> "none"
  }
  // An empty code or "none" in any case becomes null, so a failed result that only carries "none"
  // is rejected below.
  val code = codeValue.takeIf { it.isNotEmpty() && !it.equals("none", ignoreCase = true) }

  // A present flag must be a JSON boolean, so even null is rejected. When the flag is absent, only
  // failed results default to retryable.
  val retryable = if (root.has("retryable")) {
    root.opt("retryable") as? Boolean
      ?: throw ProvisionResultException(
        "INVALID_PROVISION_RESULT",
        "Provision result retryable flag is invalid"
      )
  } else {
    state == "failed"
  }

  if (state == "failed" && code.isNullOrBlank()) {
    throw ProvisionResultException("INVALID_PROVISION_RESULT", "Failed result is missing an error code")
  }

  return ProvisionResult(
    version = version,
    type = type,
    status = state,
    stage = stage,
    errorCode = code,
    retryable = retryable
  )
}

// Unknown or missing stages are derived from the reported state.
private fun normalizeProvisionResultStage(rawStage: String, state: String): String {
  if (rawStage in PROVISION_RESULT_STAGES) return rawStage
  // A missing stage is derived from the state: stage "" with state "connecting" gives "wifi". An
  // unknown non-empty stage falls through to else unchanged and is then rejected by the caller.
  return when (rawStage.ifEmpty { state }) {
    "failed", "starting", "waiting_for_app" -> "provisioning"
    "connecting" -> "wifi"
    "checking_backend" -> "backend"
    "online" -> "none"
    else -> rawStage
  }
}
