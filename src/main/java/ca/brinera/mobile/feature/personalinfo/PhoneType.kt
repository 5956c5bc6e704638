/*
 * Gives each phone type a pair of a numeric code, from 0x00 to 0x0B in declaration order, and the
 * string resource for its display label. The code comes first and the label second.
 */
package ca.brinera.mobile.feature.personalinfo

import ca.brinera.mobile.R

enum class PhoneType(val codeAndLabel: Pair<Int, Int>) {
    NONE(Pair(0x00, R.string.none)),
    WORK(Pair(0x01, R.string.work)),
    HOME(Pair(0x02, R.string.home)),
    WORK2(Pair(0x03, R.string.work_2)),
    HOME2(Pair(0x04, R.string.home_2)),
    WORKFAX(Pair(0x05, R.string.work_fax)),
    HOMEFAX(Pair(0x06, R.string.home_fax)),
    CELL(Pair(0x07, R.string.cell)),
    PAGER(Pair(0x08, R.string.pager)),
    OTHER(Pair(0x09, R.string.other)),
    WORKCELL(Pair(0x0A, R.string.work_cell)),
    HOMECELL(Pair(0x0B, R.string.home_cell)),
}
