/*
 * Holds a printer's claim acknowledgement: version, acceptance flag, claim id and state.
 */
package com.simple.note.app

data class PrintClaimAck(val version: Int, val accepted: Boolean, val claimId: String, val state: String)
