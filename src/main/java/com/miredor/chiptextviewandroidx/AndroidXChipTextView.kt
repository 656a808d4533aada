/*
 * Extends ChipTextView so a font resource can be set from XML through an AndroidX-compatible
 * attribute. The constructor first passes its arguments to the superclass. It then reads the
 * styled attributes, falling back to ChipTextViewDefaultStyle. If the attribute is present, it
 * loads the font with ResourcesCompat.
 */
package com.miredor.chiptextviewandroidx

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

import androidx.core.content.res.ResourcesCompat

import com.miredor.chiptextview.ChipTextView

open class AndroidXChipTextView : ChipTextView {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.chipTextViewStyle) : super(context, attrs, defStyleAttr) {
        parseAttributes(attrs, defStyleAttr)
    }

    private fun parseAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AndroidXChipTextView, defStyleAttr, com.miredor.chiptextview.R.style.ChipTextViewDefaultStyle)
        readFont(typedArray)

        // The TypedArray is recycled once reading is done.
        typedArray.recycle()
    }

    private fun readFont(typedArray: TypedArray) {
        // When the attribute is absent, the inherited font stays as it is.
        if (typedArray.hasValue(R.styleable.AndroidXChipTextView_ctv_fontCompat)) {
            val fontResourceId = typedArray.getResourceId(R.styleable.AndroidXChipTextView_ctv_fontCompat, 0)

            val font = ResourcesCompat.getFont(context, fontResourceId)
            this.font = font
        }
    }

}
