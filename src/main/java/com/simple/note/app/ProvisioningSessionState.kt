/*
 * Tracks one provisioning session at a time: its id, its NativeProvisioningState, and flags for
 * Wi-Fi config, credential acceptance and an expected disconnect after cancellation. A caller must
 * start with begin, which succeeds only from IDLE with no session, and then pass the same id to
 * each later call. Calls with a stale or blank id return false and change nothing. Cleanup runs in
 * two steps: beginCleanup moves to DISCONNECTING, which blocks further transition calls. Then
 * finishCleanup, or forceReleaseAfterTimeout while in DISCONNECTING, clears everything back to
 * IDLE with no session.
 */
package com.simple.note.app

internal class ProvisioningSessionState {
    var sessionId: String? = null
        private set
    var state: NativeProvisioningState = NativeProvisioningState.IDLE
        private set

    private var wifiConfigSent = false
    private var wifiConfigApplied = false
    private var credentialsAccepted = false
    private var expectDisconnectAfterCancellation = false

    fun begin(nextSessionId: String): Boolean {
        if (nextSessionId.isBlank() || sessionId != null || state != NativeProvisioningState.IDLE) {
            return false
        }

        sessionId = nextSessionId
        state = NativeProvisioningState.SCANNING
        wifiConfigSent = false
        wifiConfigApplied = false
        credentialsAccepted = false
        expectDisconnectAfterCancellation = false
        return true
    }

    fun isCurrent(candidate: String): Boolean {
        return candidate.isNotBlank() && sessionId == candidate
    }

    fun transition(candidate: String, nextState: NativeProvisioningState): Boolean {
        // Once cleanup has started, no transition can move the session out of DISCONNECTING; only
        // finishCleanup or forceReleaseAfterTimeout end it.
        if (!isCurrent(candidate) || state == NativeProvisioningState.DISCONNECTING) {
            return false
        }

        state = nextState
        // The expected-disconnect flag survives only moves into the cancelling or disconnecting
        // states. Any other target clears it, so a later unrelated disconnect is not consumed as
        // the cancellation one.
        if (nextState != NativeProvisioningState.CANCELLING_PROVISIONING &&
            nextState != NativeProvisioningState.DISCONNECTING
        ) {
            expectDisconnectAfterCancellation = false
        }
        return true
    }

    /**
     * Unlike transition, this applies from any state, including DISCONNECTING itself, so repeated
     * calls with the current id keep returning true.
     */
    fun beginCleanup(candidate: String): Boolean {
        if (!isCurrent(candidate)) {
            return false
        }
        state = NativeProvisioningState.DISCONNECTING
        return true
    }

    fun markWifiConfigApplied(candidate: String): Boolean {
        if (!isCurrent(candidate) || state != NativeProvisioningState.PROVISIONING) {
            return false
        }
        wifiConfigSent = true
        wifiConfigApplied = true
        return true
    }

    fun markWifiConfigSent(candidate: String): Boolean {
        if (!isCurrent(candidate) || state != NativeProvisioningState.PROVISIONING) {
            return false
        }
        wifiConfigSent = true
        return true
    }

    fun hasWifiConfigSent(candidate: String): Boolean {
        return isCurrent(candidate) && wifiConfigSent
    }

    /**
     * Accepting credentials implies the config was sent and applied, so all three flags are set
     * together and the state advances to WAITING_PROVISION_RESULT. Calling it again from that
     * state is allowed and gives the same result.
     */
    fun markCredentialsAccepted(candidate: String): Boolean {
        if (!isCurrent(candidate)) {
            return false
        }
        if (state != NativeProvisioningState.PROVISIONING &&
            state != NativeProvisioningState.WAITING_PROVISION_RESULT
        ) {
            return false
        }

        credentialsAccepted = true
        wifiConfigSent = true
        wifiConfigApplied = true
        expectDisconnectAfterCancellation = false
        state = NativeProvisioningState.WAITING_PROVISION_RESULT
        return true
    }

    fun shouldHandoffProvisioningOnDisconnect(candidate: String): Boolean {
        return isCurrent(candidate) && credentialsAccepted
    }

    fun markRetryableProvisionFailure(candidate: String): Boolean {
        if (!isCurrent(candidate)) {
            return false
        }
        if (state !in setOf(
                NativeProvisioningState.SESSION_READY,
                NativeProvisioningState.PROVISIONING,
                NativeProvisioningState.WAITING_PROVISION_RESULT,
            )
        ) {
            return false
        }

        credentialsAccepted = false
        wifiConfigSent = false
        wifiConfigApplied = false
        expectDisconnectAfterCancellation = false
        state = NativeProvisioningState.SESSION_READY
        return true
    }

    fun markCredentialRetryResult(
        candidate: String,
        resultState: String,
        retryable: Boolean,
        errorCode: String?,
    ): Boolean {
        return when {
            // Only a retryable result in the waiting_for_app state with code AUTH_ERROR or
            // AP_NOT_FOUND resets the session to SESSION_READY. For example, a retryable
            // waiting_for_app result with any other code returns false and changes nothing.
            resultState != "waiting_for_app" || !retryable -> false
            errorCode == "AUTH_ERROR" || errorCode == "AP_NOT_FOUND" ->
                markRetryableProvisionFailure(candidate)
            else -> false
        }
    }

    fun completeCancellation(
        candidate: String,
        nextState: NativeProvisioningState,
        expectDisconnect: Boolean = false,
    ): Boolean {
        if (!isCurrent(candidate) || state != NativeProvisioningState.CANCELLING_PROVISIONING) {
            return false
        }

        credentialsAccepted = false
        wifiConfigSent = false
        wifiConfigApplied = false
        state = nextState
        // The caller decides whether a disconnect should follow.
        // consumeExpectedCancellationDisconnect then returns true once for it and clears the flag.
        expectDisconnectAfterCancellation = expectDisconnect
        return true
    }

    fun consumeExpectedCancellationDisconnect(candidate: String): Boolean {
        if (!isCurrent(candidate) || !expectDisconnectAfterCancellation) {
            return false
        }
        expectDisconnectAfterCancellation = false
        return true
    }

    fun finishCleanup() {
        sessionId = null
        state = NativeProvisioningState.IDLE
        wifiConfigSent = false
        wifiConfigApplied = false
        credentialsAccepted = false
        expectDisconnectAfterCancellation = false
    }

    fun forceReleaseAfterTimeout(candidate: String): Boolean {
        if (!isCurrent(candidate) || state != NativeProvisioningState.DISCONNECTING) {
            return false
        }
        finishCleanup()
        return true
    }
}
