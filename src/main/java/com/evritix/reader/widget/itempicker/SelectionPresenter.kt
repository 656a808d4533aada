/*
 * Holds the subscriptions for a SelectionView. observeSelection passes each selected item to a
 * callback, and onDestroy disposes all of them at once.
 */
package com.evritix.reader.widget.itempicker

import io.reactivex.disposables.CompositeDisposable

class SelectionPresenter(val view: SelectionView) {

    var compositeDisposable = CompositeDisposable()

    fun observeSelection(
        func: (selection: Selection) -> Unit
    ) {
        compositeDisposable.add(
            view.selectionObservable()
                .subscribe {
                    func(it)
                }
        )
    }

    fun onDestroy() {
        compositeDisposable.dispose()
    }

}
