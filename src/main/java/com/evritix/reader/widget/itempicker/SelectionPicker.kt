/*
 * Bottom-sheet dialog that lists the given selections under a title and reports the one the user
 * taps. Callers set selections, titleDialog, requestType and listener before it is shown, because
 * onViewCreated reads them. Each list the adapter publishes is flattened into single Selection
 * values. Each value goes to the listener together with requestType, and then the sheet closes.
 * That subscription sits in the presenter's disposable, which is cleared in onDestroyView.
 */
package com.evritix.reader.widget.itempicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.evritix.reader.R

import io.reactivex.Observable

class SelectionPicker : RoundedBottomSheetDialogFragment(), SelectionView {

    private val presenter: SelectionPresenter by lazy {
        SelectionPresenter(this)
    }

    var selections: MutableList<Selection> = mutableListOf()
    /**
     * Handed back unchanged with the choice, so one listener can tell which request a choice
     * answers.
     */
    var requestType: Int = 0
    lateinit var titleDialog: String

    private lateinit var selected: Selection

    interface SelectCategoryListener {
        fun onSelectedCategory(selected: Selection, requestType: Int)
    }

    lateinit var listener: SelectCategoryListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_bottomsheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSelection)
            .apply {
                isNestedScrollingEnabled = true
                layoutManager = LinearLayoutManager(context)
                setHasFixedSize(true)
                // The adapter keeps this same list and sets isSelected directly on its items.
                adapter = SelectionAdapter(selections)
            }

        val tvTitle = requireView().findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = titleDialog

        presenter.compositeDisposable.add(
            presenter.view.selectionObservable().subscribe {
                this@SelectionPicker.selected = it
                listener.onSelectedCategory(selected, requestType)
                dismiss()
            }
        )

        requireView().findViewById<ImageView>(R.id.buttonClose)
            .setOnClickListener {
                dismiss()
            }
    }

    companion object {

        fun newInstance(): SelectionPicker {
            return SelectionPicker()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroy()
    }

    /**
     * Flattens each published list, so a click that publishes [b] yields the single emission b.
     */
    override fun selectionObservable(): Observable<Selection> {
        return requireView().findViewById<RecyclerView>(R.id.recyclerViewSelection)
            .run {
                (adapter as SelectionAdapter)
                    .publisher
                    .flatMapIterable { it }
            }
    }

}
