/*
 * Orders candidates by the given comparator and breaks its ties by the natural order of name
 * through compareValues.
 */
package com.simple.note.app

class ProvisioningCandidateThenByComparator(
  private val primary: Comparator<ProvisioningCandidate>
) : Comparator<ProvisioningCandidate> {
  override fun compare(lhs: ProvisioningCandidate, rhs: ProvisioningCandidate): Int {
    val result = primary.compare(lhs, rhs)
    return if (result != 0) result else compareValues(lhs.name, rhs.name)
  }
}
