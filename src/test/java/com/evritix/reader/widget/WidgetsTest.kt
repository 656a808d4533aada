/*
 * Inflates the search row's chip and builds another from attributes, then measures and draws it;
 * NATIVE graphics makes drawing fill real pixels. xhdpi sets density 2, so every dp and sp
 * doubles. The picker test clicks rows of a SelectionAdapter and checks what its publisher sent.
 */
package com.evritix.reader.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evritix.reader.AppTest
import com.evritix.reader.R
import com.evritix.reader.data.model.CategoryItem
import com.evritix.reader.widget.itempicker.Selection
import com.evritix.reader.widget.itempicker.SelectionAdapter
import com.miredor.chiptextviewandroidx.AndroidXChipTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The chip view (attributes from the pinned ids, drawn pill) and the category picker's adapter. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
class WidgetsTest : AppTest() {

    @Test
    fun chipReadsItsAttributesAndDrawsThePill() {
        // default style, as the search row inflates it: 8dp x 4dp padding, 12sp white text, accent chip
        val row = LayoutInflater.from(app).inflate(R.layout.item_search, FrameLayout(app), false)
        val chip = row.findViewById<AndroidXChipTextView>(R.id.chipCategory)!!
        // 8dp x 2 = 16px across, and 4dp x 2 = 8px up and down.
        assertEquals(listOf(16, 16, 8, 8), with(chip) { listOf(chipPaddingStart, chipPaddingEnd, chipPaddingTop, chipPaddingBottom) })
        // 12sp x 2 = 24px at the default font scale.
        assertEquals(24f, chip.textSize)
        assertEquals(Color.WHITE, chip.textColor)
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), chip.chipBackgroundColor)

        // attributes set on the view win; one character is squared (16px padding all round here)
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.ctv_chipColor, "#FF0000").addAttribute(R.attr.ctv_text, "W")
            .addAttribute(R.attr.ctv_chipPaddingVertical, "16px").addAttribute(R.attr.ctv_textSize, "40px").build()
        val red = AndroidXChipTextView(app, attrs)
        assertEquals(Color.RED, red.chipBackgroundColor)
        val any = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        // Unspecified both ways, so the chip picks its own size.
        red.measure(any, any)
        val w = red.measuredWidth
        val h = red.measuredHeight
        assertEquals(w, h)
        // Over 32 means taller than the two 16px paddings alone, so the 40px text adds height.
        assertTrue("measured $w x $h", h > 32)

        red.layout(0, 0, w, h)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        red.draw(Canvas(bitmap))
        assertEquals(Color.RED, bitmap.getPixel(3, h / 2)) // inside the pill, left of the text
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0))) // rounded corner left clear
    }

    @Test
    fun selectionAdapterKeepsOneSelectionAndPublishesIt() {
        // Three categories, with ids 2, 3 and 4.
        val items = Selection.toSelection((2L..4L).map { CategoryItem(it, "Cat $it") })
        val adapter = SelectionAdapter(items)
        val published = mutableListOf<List<Long>>()
        // Each emission is recorded as the ids of the items it carries.
        adapter.publisher.subscribe { published += it.map { s -> s.name.id } }
        val list = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); this.adapter = adapter }
        // Layout gives the three rows real child views to click.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)

        // Row 1 is id 3 and row 2 is id 4: each click publishes only its own item, and the earlier
        // selection clears.
        list.getChildAt(1).performClick()
        list.measure(0, 0); list.layout(0, 0, 1080, 2000) // the rebind a frame does after notifyDataSetChanged
        list.getChildAt(2).performClick()
        assertEquals(listOf(listOf(3L), listOf(4L)), published)
        assertEquals(listOf(false, false, true), items.map { it.isSelected })
    }
}
