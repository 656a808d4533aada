/*
 * Contract for a view that emits each selected item as it is chosen.
 */
package com.evritix.reader.widget.itempicker

import io.reactivex.Observable

interface SelectionView {
    fun selectionObservable(): Observable<Selection>
}
