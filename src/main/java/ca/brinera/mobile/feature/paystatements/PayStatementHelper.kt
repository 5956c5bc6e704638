/*
 * Helpers for the pay statement screens. One sends the nav controller to the PDF destination with
 * a menu id. The other folds a freshly fetched batch of statements into the list already shown.
 * For each fetched statement, the merge skips or removes it when its run is cancelled, and
 * otherwise finds an insertion slot by comparing run numbers with neighbouring items. The result
 * is reported through a callback rather than a return value.
 */
package ca.brinera.mobile.feature.paystatements

import android.view.View
import androidx.navigation.Navigation
import ca.brinera.mobile.feature.paystatements.model.PayStatement

object PayStatementHelper {
    /**
     * findNavController throws if the view has no NavController attached, so pass a view that sits
     * inside the navigation host.
     */
    fun navigateTo(view: View, menuId: Int) {
        val directions = PayStatementDetailsFragmentDirections.toPayStatementsPdf()
        directions.setMenuId(menuId)
        Navigation.findNavController(view).navigate(directions)
    }

    /**
     * Merges the fetched arrayList into the existing sourceList, keeping the sort direction and
     * dropping cancelled runs. The callback gets the merged list and the number of additions plus
     * removals. If arrayList is null, the cancelled runs are only dropped from sourceList.
     * sourceList must be non-null whenever arrayList is, and runNumber must be non-null.
     */
    fun updateSortedRuns(
        arrayList: List<PayStatement>?,
        sourceList: List<PayStatement>?,
        cancelledRuns: Array<Int>?,
        sortDescending: Boolean,
        callback: (List<PayStatement>, Int) -> Unit
    ) {
        var newRunsCount = 0
        val finalList = arrayListOf<PayStatement>()
        if (arrayList != null) {
            finalList.addAll(sourceList!!)
            for (payStatement in arrayList) {
                // Membership uses PayStatement equality, so a fetched item equal to one already
                // shown is never inserted twice; it can only be removed, when its run is
                // cancelled.
                if (!sourceList.contains(payStatement)
                ) {
                    if (cancelledRuns != null && cancelledRuns.contains(payStatement.runNumber)) {
                        continue
                    }
                    var inserted = false
                    // Every add below is followed by break, which leaves the for-each before its
                    // iterator can observe the modified list.
                    for (item in finalList) {
                        val r1 = item.runNumber!!
                        val r2 = payStatement.runNumber!!
                        if (sortDescending && r2 > r1) {
                            finalList.add(0, payStatement)
                            newRunsCount++
                            inserted = true
                            break
                        }

                        if (!sortDescending && r2 < r1) {
                            finalList.add(0, payStatement)
                            newRunsCount++
                            inserted = true
                            break
                        }

                        // Example, descending [30, 20, 10] with new run 25: at 30 the next item is
                        // 20, and 30 is not below 20, so 25 in 30 downTo 20 matches and 25 goes in
                        // at index 1. Run 35 is caught by the first-item check above, while run 5
                        // matches nothing and is appended.
                        val index = finalList.indexOf(item) + 1
                        if (index >= finalList.size)
                            continue

                        val nextItem = finalList[index]
                        if (r1 < nextItem.runNumber!!) {
                            if (r2 in r1..nextItem.runNumber!!) {
                                finalList.add(index, payStatement)
                                newRunsCount++
                                inserted = true
                                break
                            }
                        } else if (r1 != nextItem.runNumber) {
                            if (r2 in r1 downTo nextItem.runNumber!!) {
                                finalList.add(index, payStatement)
                                newRunsCount++
                                inserted = true
                                break
                            }
                        }
                    }
                    // No place found between existing runs: append at the end
                    if (!inserted) {
                        finalList.add(payStatement)
                        newRunsCount++
                    }
                } else if (cancelledRuns != null && cancelledRuns.contains(payStatement.runNumber)) {
                    finalList.remove(payStatement)
                    newRunsCount++
                }
            }
        } else if (sourceList != null) {
            finalList.addAll(sourceList)
            cancelledRuns?.let { cancelled -> finalList.removeAll { cancelled.contains(it.runNumber) } }
            // Here the count is only how many cancelled statements were removed; 12 shown with 2
            // of them cancelled gives 2.
            newRunsCount = sourceList.size - finalList.size
        }

        // With both lists null the callback still runs, with an empty list and 0.
        callback(finalList, newRunsCount)
    }
}
