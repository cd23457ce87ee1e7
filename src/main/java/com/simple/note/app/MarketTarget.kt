/*
 * Pairs a target URI with an optional package name.
 */
package com.simple.note.app

data class MarketTarget(
  val packageName: String?,
  val uri: String
)
