/*
 * Immutable value holding a version, claim id, security level and transport name.
 */
package com.simple.note.app

data class PrintProvisioningReady(
  val version: Int,
  val claimId: String,
  val security: Int,
  val transport: String
)
