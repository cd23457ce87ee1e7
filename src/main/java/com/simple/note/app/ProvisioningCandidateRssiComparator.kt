/*
 * Orders provisioning candidates from strongest to weakest RSSI by comparing rhs against lhs.
 */
package com.simple.note.app

class ProvisioningCandidateRssiComparator : Comparator<ProvisioningCandidate> {
  override fun compare(lhs: ProvisioningCandidate, rhs: ProvisioningCandidate): Int =
    rhs.rssi.compareTo(lhs.rssi)
}
