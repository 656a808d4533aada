/*
 * Shows selections as rows of names and turns a row click into a single choice. The clicked item
 * is marked and every other item is unmarked. The list is then redrawn, and the marked items are
 * pushed through a subject that the picker listens to.
 */
package com.evritix.reader.widget.itempicker

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding3.view.clicks
import com.evritix.reader.R

import io.reactivex.subjects.PublishSubject

class SelectionAdapter(private val items: List<Selection>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Emits the list of marked items after each click, and because updateListDisplay marks only
     * the clicked position, that list holds exactly one item.
     */
    var publisher = PublishSubject.create<List<Selection>>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            (holder as SelectionViewHolder).bind(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SelectionViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_selection, parent, false))
    }

    override fun getItemCount() = items.size

    inner class SelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(category: Selection) {
            itemView.findViewById<TextView>(R.id.textName).text = category.name.name

            itemView.findViewById<ConstraintLayout>(R.id.itemLayout)
                .clicks()
                .subscribe {
                    // Uses the holder's current position, so a row recycled to show another item
                    // selects the item it now shows.
                    updateListDisplay(adapterPosition)
                }
        }

    }

    // Single choice: only the clicked item stays selected, then the selected items are published
    @SuppressLint("CheckResult")
    internal fun updateListDisplay(position: Int) {

        items.map { it.isSelected = false }
        items[position].isSelected = true
        // Redraws every row, since the item that was marked before may sit anywhere in the list.
        notifyDataSetChanged()
        val temp = items.filter { it.isSelected }.toList()
        publisher.onNext(temp)
    }
}
