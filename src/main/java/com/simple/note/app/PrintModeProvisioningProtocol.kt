/*
 * Encodes and decodes the JSON messages exchanged with a BLE thermal printer while it is
 * provisioned: device info, claim request and ack, the provisioning-ready event, cancel request
 * and ack, and printer error frames. Each parser decodes the UTF-8 bytes through parsePrintJson,
 * checks a type tag and an exact version, then reads its fields through the requirePrint helpers,
 * which throw PrintModeProvisioningException carrying a caller-chosen code. Claim ids are passed
 * through normalizePrintClaimId on both sides before they are compared, so the id that goes into a
 * request is the one the matching ack and ready parsers expect back.
 */
package com.simple.note.app

import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * Each version constant is either written by a builder or compared for exact equality by a parser,
 * so a peer reporting any other number is rejected rather than handled in a compatibility mode.
 */
const val PRINT_PROTOCOL_VERSION = 3
const val PRINT_CLAIM_PROTOCOL_VERSION = 2
const val PRINT_PROVISIONING_FLOW_VERSION = 2
const val CANCEL_PROVISIONING_PROTOCOL_VERSION = 1
const val PRINT_PROVISIONING_READY_VERSION = 1
const val CANCEL_PROVISIONING_ACK_TYPE = "cancel_provisioning_ack"
const val PRINT_DEVICE_IDENTITY_VERSION = 1
const val PRINT_DEVICE_INFO_TYPE = "device_info"
const val PRINT_CLAIM_ACK_TYPE = "claim_ack"
const val PRINT_CLAIM_STARTING_STATE = "provisioning_starting"
const val PRINT_PROVISIONING_READY_TYPE = "provisioning_ready"
/**
 * isPrintProvisioningMtuReady accepts any negotiated MTU at or above this value: 247 or 517 pass,
 * 185 fails.
 */
const val PRINT_PROVISIONING_REQUESTED_MTU = 247

const val V2_PRINTER_CONTROL_UUID = "7b0f8f6e-2c3d-4c8a-9f64-4b4f4f505232"
const val V2_PRINTER_STATUS_UUID = "7b0f8f6e-2c3d-4c8a-9f64-4b4f4f505234"

/**
 * UUID.fromString runs when these top-level values are first initialized and throws
 * IllegalArgumentException for a malformed string.
 */
val V2_PRINTER_SERVICE_UUID_OBJ: UUID = UUID.fromString(V2_PRINTER_BLE_SERVICE_UUID)
val V2_PRINTER_CONTROL_UUID_OBJ: UUID = UUID.fromString(V2_PRINTER_CONTROL_UUID)
val V2_PRINTER_STATUS_UUID_OBJ: UUID = UUID.fromString(V2_PRINTER_STATUS_UUID)
/**
 * Requires exactly six uppercase hex digits after the prefix, so "thermal_printer_a1b2c3" fails
 * because the pattern has no IGNORE_CASE.
 */
private val PRINT_DEVICE_NAME_PATTERN = Regex("^thermal_printer_[0-9A-F]{6}$")
/**
 * Three dot-separated numeric parts with an optional suffix that starts with - or +: "1.4.2" and
 * "1.4.2-beta.1" match, "1.4" does not.
 */
private val PRINT_FIRMWARE_VERSION_PATTERN =
    Regex("^[0-9]+\\.[0-9]+\\.[0-9]+(?:[-+][A-Za-z0-9.-]+)?$")
/**
 * UUID layout with a version digit of 1 to 5 and a variant digit of 8, 9, a or b;
 * normalizePrintClaimId lowercases the input before matching anyway.
 */
private val PRINT_CLAIM_ID_PATTERN = Regex(
    "^[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$",
    RegexOption.IGNORE_CASE,
)
private val PRINT_BINDING_STATES = setOf("unbound", "pending", "bound")
private val PRINT_PROVISIONING_STATES = setOf("starting", "waiting_for_app", "connecting", "connected", "failed")
/**
 * The states an accepted claim ack may report. "failed" is not in the set, although
 * provisioningHandoffStateFromDeviceInfo can return it.
 */
val PRINT_CLAIM_ACK_STATES = setOf(
    "provisioning_starting",
    "provisioning_ready",
    "connecting",
    "checking_backend",
    "completed",
    "cancelling",
)

/**
 * Builds device info only when every required field is well formed and the payload agrees with the
 * name the printer advertised; any failure throws, and there is no partial result.
 */
fun parseProvisioningPrintDeviceInfo(
    response: ByteArray,
    advertisedBleName: String,
): ProvisioningPrintDeviceInfo {
    val root = parsePrintJson(response, "INVALID_PRINT_DEVICE_INFO", "Print device info is not valid JSON")
    // Both versions are compared as doubles, so JSON 1 and 1.0 pass while 1.5 or the string "1"
    // are rejected.
    val identityVersion = root.opt("identity_version")
    val protocolVersion = root.opt("print_protocol_version")
    if (
        root.optString("type").trim() != PRINT_DEVICE_INFO_TYPE ||
        identityVersion !is Number ||
        identityVersion.toDouble() != PRINT_DEVICE_IDENTITY_VERSION.toDouble() ||
        protocolVersion !is Number ||
        protocolVersion.toDouble() != PRINT_PROTOCOL_VERSION.toDouble()
    ) {
        throw PrintModeProvisioningException(
            "UNSUPPORTED_DEVICE_INFO_VERSION",
            "Print device identity version is unsupported",
        )
    }
    // An absent or JSON null provisioning_flow_version yields null. A value that is present must
    // be an integer equal to PRINT_PROVISIONING_FLOW_VERSION, and 2.5 fails inside
    // requirePrintInt.
    val provisioningFlowVersion =
        if (root.has("provisioning_flow_version") && !root.isNull("provisioning_flow_version")) {
            requirePrintInt(root, "provisioning_flow_version", "INVALID_PRINT_DEVICE_INFO").also { version ->
                if (version != PRINT_PROVISIONING_FLOW_VERSION) {
                    throw PrintModeProvisioningException(
                        "UNSUPPORTED_PROVISIONING_FLOW_VERSION",
                        "Provisioning flow version is unsupported",
                    )
                }
            }
        } else {
            null
        }
    // Errors from the shared identity validator are rethrown as this file's exception type with
    // INVALID_PRINT_DEVICE_INFO, keeping the validator's message.
    val deviceId = try {
        validateProvisioningIdentityToken(root.optString("device_id"), "device_id")
    } catch (error: ProvisionDeviceInfoException) {
        throw PrintModeProvisioningException("INVALID_PRINT_DEVICE_INFO", error.message ?: "Invalid device_id")
    }
    val productKey = try {
        // DEVICE_PRODUCT_KEY_REQUIRED is kept as the code; every other product key failure
        // collapses to INVALID_PRINT_DEVICE_INFO.
        resolveProvisioningProductKey(root, deviceId)
    } catch (error: ProvisionDeviceInfoException) {
        throw PrintModeProvisioningException(
            if (error.code == "DEVICE_PRODUCT_KEY_REQUIRED") error.code else "INVALID_PRINT_DEVICE_INFO",
            error.message ?: "Invalid product_key",
        )
    }
    // The advertised name is checked on its own first, so a malformed scan name rejects the device
    // even when the payload is otherwise valid.
    val expectedBleName = advertisedBleName.trim()
    if (!PRINT_DEVICE_NAME_PATTERN.matches(expectedBleName)) {
        throw PrintModeProvisioningException("INVALID_PRINT_DEVICE_INFO", "Advertised BLE name is invalid")
    }
    val rootBleName = root.optString("ble_name").trim()
    // ble_name is optional. When it is present it must match the pattern and equal the trimmed
    // advertised name exactly, otherwise DEVICE_IDENTITY_MISMATCH is thrown.
    if (rootBleName.isNotEmpty() && (!PRINT_DEVICE_NAME_PATTERN.matches(rootBleName) || rootBleName != expectedBleName)) {
        throw PrintModeProvisioningException(
            "DEVICE_IDENTITY_MISMATCH",
            "Print device BLE identity does not match the selected device",
        )
    }
    val firmwareVersion = requirePrintString(root, "firmware_version", "INVALID_PRINT_DEVICE_INFO")
    if (!PRINT_FIRMWARE_VERSION_PATTERN.matches(firmwareVersion)) {
        throw PrintModeProvisioningException("INVALID_PRINT_DEVICE_INFO", "Firmware version is invalid")
    }
    val communicationMode = requirePrintString(root, "communication_mode", "INVALID_PRINT_DEVICE_INFO")
    // Matching is case-sensitive, so "WiFi" is rejected.
    if (communicationMode !in setOf("bluetooth", "wifi")) {
        throw PrintModeProvisioningException("INVALID_PRINT_DEVICE_INFO", "Communication mode is invalid")
    }
    // Booleans must be real JSON booleans, so the string "true" throws.
    val wifiConfigured = requirePrintBoolean(root, "wifi_configured", "INVALID_PRINT_DEVICE_INFO")
    val wifiConnected = requirePrintBoolean(root, "wifi_connected", "INVALID_PRINT_DEVICE_INFO")
    val bindingState = requirePrintString(root, "binding_state", "INVALID_PRINT_DEVICE_INFO")
    if (bindingState !in PRINT_BINDING_STATES) {
        throw PrintModeProvisioningException("INVALID_PRINT_DEVICE_INFO", "Binding state is invalid")
    }
    val provisioningActive = requirePrintBoolean(root, "provisioning_active", "INVALID_PRINT_DEVICE_INFO")
    val provisioningState = requirePrintString(root, "provisioning_state", "INVALID_PRINT_DEVICE_INFO")
    if (provisioningState !in PRINT_PROVISIONING_STATES) {
        throw PrintModeProvisioningException("INVALID_PRINT_DEVICE_INFO", "Provisioning state is invalid")
    }
    // Absent or null claim ids become null. A blank one throws INVALID_PRINT_DEVICE_INFO, while a
    // non-blank but malformed one throws CLAIM_ID_INVALID from normalizePrintClaimId.
    val claimId = root.takeIf { it.has("claim_id") && !it.isNull("claim_id") }?.let { json ->
        normalizePrintClaimId(requirePrintString(json, "claim_id", "INVALID_PRINT_DEVICE_INFO"))
    }
    val lastProvisionClaimId =
        root.takeIf { it.has("last_provision_claim_id") && !it.isNull("last_provision_claim_id") }?.let { json ->
            normalizePrintClaimId(
                requirePrintString(json, "last_provision_claim_id", "INVALID_PRINT_DEVICE_INFO"),
            )
        }
    // protocolVersion receives the identity version, not the print protocol version. bleName falls
    // back to the advertised name, lastProvisionError falls back to "none" when missing or blank,
    // and deviceModel and hardwareVersion may be empty.
    return ProvisioningPrintDeviceInfo(
        protocolVersion = identityVersion.toInt(),
        printProtocolVersion = protocolVersion.toInt(),
        provisioningFlowVersion = provisioningFlowVersion,
        deviceId = deviceId,
        productKey = productKey,
        bleName = rootBleName.ifEmpty { expectedBleName },
        firmwareVersion = firmwareVersion,
        deviceModel = root.optString("device_model").trim(),
        hardwareVersion = root.optString("hardware_version").trim(),
        communicationMode = communicationMode,
        wifiConfigured = wifiConfigured,
        wifiConnected = wifiConnected,
        bindingState = bindingState,
        lastProvisionError = root.optString("last_provision_error", "none").trim().ifEmpty { "none" },
        lastProvisionClaimId = lastProvisionClaimId,
        provisioningActive = provisioningActive,
        provisioningState = provisioningState,
        claimId = claimId,
    )
}

/**
 * Maps the device's provisioning state onto the claim-ack state vocabulary, with null for
 * "starting" or an unknown state. "connected" with wifiConnected true and bindingState "bound"
 * gives "completed"; if either is missing it gives "checking_backend".
 */
fun provisioningHandoffStateFromDeviceInfo(info: ProvisioningPrintDeviceInfo): String? =
    when (info.provisioningState) {
        "starting" -> null
        "waiting_for_app" -> "provisioning_ready"
        "connecting" -> "connecting"
        "connected" -> if (info.wifiConnected && info.bindingState == "bound") "completed" else "checking_backend"
        "failed" -> "failed"
        else -> null
    }

/**
 * The claim id is normalized before serialization, so an invalid id throws CLAIM_ID_INVALID and no
 * bytes are produced.
 */
@Throws(PrintModeProvisioningException::class, JSONException::class)
fun printModeClaimRequestBytes(claimId: String): ByteArray =
    JSONObject()
        .put("type", "claim")
        .put("version", PRINT_CLAIM_PROTOCOL_VERSION)
        .put("claim_id", normalizePrintClaimId(claimId))
        .toString()
        .toByteArray(StandardCharsets.UTF_8)

@Throws(PrintModeProvisioningException::class)
fun parsePrintClaimAck(response: ByteArray, expectedClaimId: String): PrintClaimAck {
    val root = parsePrintJson(response, "CLAIM_ACK_INVALID", "Claim ACK is not valid JSON")
    if (root.optString("type").trim() != PRINT_CLAIM_ACK_TYPE) {
        throw PrintModeProvisioningException("CLAIM_ACK_INVALID", "Claim ACK type is invalid")
    }
    val version = requirePrintInt(root, "version", "CLAIM_ACK_INVALID")
    if (version != PRINT_CLAIM_PROTOCOL_VERSION) {
        throw PrintModeProvisioningException("CLAIM_VERSION_UNSUPPORTED", "Claim ACK version is unsupported")
    }
    val accepted = requirePrintBoolean(root, "accepted", "CLAIM_ACK_INVALID")
    val claimId = normalizePrintClaimId(requirePrintString(root, "claim_id", "CLAIM_ACK_INVALID"))
    if (claimId != normalizePrintClaimId(expectedClaimId)) {
        throw PrintModeProvisioningException("CLAIM_ID_MISMATCH", "Claim ACK does not match this request")
    }
    val state = requirePrintString(root, "state", "CLAIM_ACK_INVALID")
    // A rejection uses the printer's own code field as the exception code, falling back to
    // CLAIM_REJECTED when that field is blank or absent.
    if (!accepted) {
        throw PrintModeProvisioningException(
            root.optString("code").trim().ifEmpty { "CLAIM_REJECTED" },
            "Printer rejected the provisioning Claim",
        )
    }
    // The state is checked against the set only after acceptance, so unknown states matter only
    // for accepted acks.
    if (state !in PRINT_CLAIM_ACK_STATES) {
        throw PrintModeProvisioningException("CLAIM_STATE_INVALID", "Printer returned an unsupported Claim state")
    }
    return PrintClaimAck(version = version, accepted = accepted, claimId = claimId, state = state)
}

@Throws(PrintModeProvisioningException::class)
fun parsePrintProvisioningReady(response: ByteArray, expectedClaimId: String): PrintProvisioningReady {
    val root = parsePrintJson(
        response,
        "PROVISIONING_READY_INVALID",
        "Provisioning-ready event is not valid JSON",
    )
    if (root.optString("type").trim() != PRINT_PROVISIONING_READY_TYPE) {
        throw PrintModeProvisioningException(
            "PROVISIONING_READY_INVALID",
            "Provisioning-ready event type is invalid",
        )
    }
    val version = requirePrintInt(root, "version", "PROVISIONING_READY_INVALID")
    if (version != PRINT_PROVISIONING_READY_VERSION) {
        throw PrintModeProvisioningException(
            "PROVISIONING_READY_VERSION_UNSUPPORTED",
            "Provisioning-ready version is unsupported",
        )
    }
    val claimId = normalizePrintClaimId(requirePrintString(root, "claim_id", "PROVISIONING_READY_INVALID"))
    if (claimId != normalizePrintClaimId(expectedClaimId)) {
        throw PrintModeProvisioningException(
            "CLAIM_ID_MISMATCH",
            "Provisioning-ready event does not match this request",
        )
    }
    val security = requirePrintInt(root, "security", "PROVISIONING_READY_INVALID")
    val transport = requirePrintString(root, "transport", "PROVISIONING_READY_INVALID")
    if (security != 1 || transport != "ble") {
        throw PrintModeProvisioningException(
            "PROVISIONING_TRANSPORT_UNSUPPORTED",
            "Provisioning transport or security is unsupported",
        )
    }
    return PrintProvisioningReady(
        version = version,
        claimId = claimId,
        security = security,
        transport = transport,
    )
}

@Throws(PrintModeProvisioningException::class, JSONException::class)
fun cancelProvisioningRequestBytes(claimId: String): ByteArray =
    JSONObject()
        .put("type", "cancel_provisioning")
        .put("version", CANCEL_PROVISIONING_PROTOCOL_VERSION)
        .put("claim_id", normalizePrintClaimId(claimId))
        .toString()
        .toByteArray(StandardCharsets.UTF_8)

@Throws(PrintModeProvisioningException::class)
fun parseCancelProvisioningAck(response: ByteArray, expectedClaimId: String): CancelProvisioningAck {
    val root = parsePrintJson(response, "CANCEL_ACK_INVALID", "Cancel provisioning ACK is not valid JSON")
    if (root.optString("type").trim() != CANCEL_PROVISIONING_ACK_TYPE) {
        throw PrintModeProvisioningException("CANCEL_ACK_INVALID", "Cancel provisioning ACK type is invalid")
    }
    val version = requirePrintInt(root, "version", "CANCEL_ACK_INVALID")
    if (version != CANCEL_PROVISIONING_PROTOCOL_VERSION) {
        throw PrintModeProvisioningException(
            "CANCEL_VERSION_UNSUPPORTED",
            "Cancel provisioning ACK version is unsupported",
        )
    }
    val accepted = requirePrintBoolean(root, "accepted", "CANCEL_ACK_INVALID")
    val claimId = normalizePrintClaimId(requirePrintString(root, "claim_id", "CANCEL_ACK_INVALID"))
    if (claimId != normalizePrintClaimId(expectedClaimId)) {
        throw PrintModeProvisioningException("CLAIM_ID_MISMATCH", "Cancel ACK does not match this request")
    }
    val state = requirePrintString(root, "state", "CANCEL_ACK_INVALID")
    if (!accepted || state != "cancelling") {
        throw PrintModeProvisioningException("CANCEL_REJECTED", "Printer rejected provisioning cancellation")
    }
    return CancelProvisioningAck(version = version, accepted = accepted, claimId = claimId, state = state)
}

/**
 * Never throws. It returns null for bytes that are not a JSON object or whose type is not "error",
 * so any frame can be checked here before a specific parser runs.
 */
fun parsePrintModeRemoteError(response: ByteArray): PrintModeRemoteError? {
    val root = try {
        JSONObject(String(response, StandardCharsets.UTF_8))
    } catch (_: Exception) {
        return null
    }
    if (root.optString("type").trim() != "error") return null
    // A blank or missing code becomes PRINT_GATT_ERROR, and a blank or missing message gets a
    // generic rejection text.
    return PrintModeRemoteError(
        code = root.optString("code").trim().ifEmpty { "PRINT_GATT_ERROR" },
        message = root.optString("message").trim().ifEmpty { "Printer rejected the request" },
    )
}

@Throws(PrintModeProvisioningException::class)
fun normalizePrintClaimId(claimId: String): String =
    claimId.trim().lowercase(Locale.ROOT).also { normalized ->
        if (!PRINT_CLAIM_ID_PATTERN.matches(normalized)) {
            throw PrintModeProvisioningException("CLAIM_ID_INVALID", "Claim id format is invalid")
        }
    }

@Throws(PrintModeProvisioningException::class)
private fun parsePrintJson(response: ByteArray, code: String, message: String): JSONObject =
    try {
        JSONObject(String(response, StandardCharsets.UTF_8))
    } catch (_: Exception) {
        throw PrintModeProvisioningException(code, message)
    }

@Throws(PrintModeProvisioningException::class)
private fun requirePrintString(root: JSONObject, key: String, code: String): String {
    val value = root.opt(key)
    // A whitespace-only value counts as empty, and the value returned is the trimmed one.
    if (value !is String || value.trim().isEmpty()) {
        throw PrintModeProvisioningException(code, "$key must be a non-empty string")
    }
    return value.trim()
}

@Throws(PrintModeProvisioningException::class)
private fun requirePrintInt(root: JSONObject, key: String, code: String): Int {
    val value = root.opt(key)
    // A value passes only if converting it to Int loses nothing: 3.0 gives 3, 3.5 fails, and
    // 4294967296 fails because toInt yields 0, which differs when compared as doubles.
    if (value !is Number || value.toDouble() != value.toInt().toDouble()) {
        throw PrintModeProvisioningException(code, "$key must be an integer")
    }
    return value.toInt()
}

@Throws(PrintModeProvisioningException::class)
private fun requirePrintBoolean(root: JSONObject, key: String, code: String): Boolean {
    val value = root.opt(key)
    // Only a real JSON boolean passes; numbers, strings and null all throw with the caller's code.
    if (value !is Boolean) {
        throw PrintModeProvisioningException(code, "$key must be a boolean")
    }
    return value
}

/**
 * Returns true for any MTU at or above the requested size, for example 247 or 512, and false for
 * smaller ones such as 23.
 */
fun isPrintProvisioningMtuReady(mtu: Int): Boolean =
    mtu >= PRINT_PROVISIONING_REQUESTED_MTU
