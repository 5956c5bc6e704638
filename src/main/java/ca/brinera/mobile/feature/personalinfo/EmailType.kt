/*
 * Pairs each email type's numeric code (first) with its label string resource (second), so an
 * employee's email entries can be labelled.
 */
package ca.brinera.mobile.feature.personalinfo

import ca.brinera.mobile.R

enum class EmailType (val value: Pair<Int, Int>) {
    PRIMARY (Pair(0, R.string.primary)),
    WORK (Pair(1, R.string.work)),
    HOME (Pair(2, R.string.home)),
    STATEMENT (Pair(3, R.string.statement)),
    ALERT (Pair(4, R.string.alert)),
    TAXSLIPS (Pair(5, R.string.tax_slips));
}
