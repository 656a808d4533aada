/*
 * Draws one line of text centered in a pill-shaped chip, inside the view's own padding: a filled
 * rounded rectangle, an optional wrapped background drawable, then a stroke. Construction reads
 * styled attributes and, on API 21+, installs ChipOutlineProvider so the outline matches the drawn
 * shape. Setters that affect text metrics or chip padding request layout, while color and stroke
 * setters only invalidate. onMeasure sizes the view as text plus both paddings. onDraw recomputes
 * the chip rectangle on every pass before painting in a fixed order.
 */
package com.miredor.chiptextview

import android.annotation.TargetApi
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import kotlin.math.max
import kotlin.math.roundToInt

open class ChipTextView : View {

    /**
     * All constructors funnel here, so attributes are read and the outline provider is set once
     * per instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(context, attrs, defStyleAttr)
        setOutlineProvider()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.chipTextViewStyle)

    constructor(context: Context) : this(context, null)

    /**
     * Shared by the fill and the stroke; each draw step resets color and style before using it.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Scratch rect reused for glyph bounds by onMeasure and drawText.
     */
    private val textMeasuringRect = Rect()
    private val chipBackgroundRect = RectF()
    /**
     * Integer copy of chipBackgroundRect, because Drawable bounds take an int Rect.
     */
    private val chipBackgroundDrawableRect = Rect()

    /**
     * Half the chip height, recomputed each draw so the ends are fully round; a 32px-tall chip
     * gets 16px corners.
     */
    private var cornerRadius = 0F

    private var text: String? = null
    fun getText() = text
    /**
     * Text can change both width and height, so this relayouts; null text measures as zero desired
     * size and draws nothing.
     */
    fun setText(text: String?) {
        this.text = text
        requestLayout()
    }

    var textSize: Float
        get() = textPaint.textSize
        set(textSize) {
            textPaint.textSize = textSize
            requestLayout()
        }

    var textColor: Int
        get() = textPaint.color
        set(textColor) {
            textPaint.color = textColor
            invalidate()
        }

    var font: Typeface?
        get() = textPaint.typeface
        set(value) {
            textPaint.typeface = value
            requestLayout()
        }

    /**
     * Backs the strike-through and underline helpers; it relayouts because onMeasure measures with
     * this paint.
     */
    var paintFlags: Int
        get() = textPaint.flags
        set(value) {
            textPaint.flags = value
            requestLayout()
        }

    var chipPaddingStart: Int = 0
        set(chipPaddingStart) {
            field = chipPaddingStart
            requestLayout()
        }

    var chipPaddingEnd: Int = 0
        set(chipPaddingEnd) {
            field = chipPaddingEnd
            requestLayout()
        }

    var chipPaddingTop: Int = 0
        set(chipPaddingTop) {
            field = chipPaddingTop
            requestLayout()
        }

    var chipPaddingBottom: Int = 0
        set(chipPaddingBottom) {
            field = chipPaddingBottom
            requestLayout()
        }

    var chipBackgroundColor = 0
        set(value) {
            field = value
            invalidate()
        }

    private var chipBackgroundDrawable: RoundedCornersDrawable? = null
    fun getChipBackgroundDrawable() = chipBackgroundDrawable

    var strokeColor: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * drawStroke insets the chip by half this width so the stroke stays inside the chip edge.
     */
    var strokeWidth: Float
        get() = paint.strokeWidth
        set(value) {
            paint.strokeWidth = value
            invalidate()
        }

    private fun readAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Values come from the XML attrs, then the default style attribute, then
        // ChipTextViewDefaultStyle; the array must be recycled after all reads.
        val array = context.obtainStyledAttributes(attrs, R.styleable.ChipTextView, defStyleAttr, R.style.ChipTextViewDefaultStyle)
        chipBackgroundColor = array.getColor(R.styleable.ChipTextView_ctv_chipColor, 0)
        strokeColor = array.getColor(R.styleable.ChipTextView_ctv_chipStrokeColor, 0)
        strokeWidth = array.getDimension(R.styleable.ChipTextView_ctv_chipStrokeWidth, 0F)

        setChipBackgroundDrawable(array.getDrawable(R.styleable.ChipTextView_ctv_chipBackgroundDrawable))

        readTextAttributes(array)
        readFont(array)
        readChipPadding(array)

        array.recycle()
    }

    private fun readTextAttributes(array: TypedArray) {
        setText(array.getString(R.styleable.ChipTextView_ctv_text))

        textPaint.apply {
            // Written to the paint directly rather than through the properties; setText above has
            // already requested layout.
            textSize = array.getDimension(R.styleable.ChipTextView_ctv_textSize, 0F)
            color = array.getColor(R.styleable.ChipTextView_ctv_textColor, 0)
        }
    }

    private fun readFont(array: TypedArray) {
        // TypedArray.getFont needs API 26, so below that the paint keeps its current typeface.
        if (Build.VERSION.SDK_INT >= 26) {
            font = array.getFont(R.styleable.ChipTextView_ctv_font)
        }
    }

    private fun readChipPadding(array: TypedArray) {
        // Each side falls back to its axis value, then the all-sides value, then 0;
        // ctv_chipPadding=8 with ctv_chipPaddingHorizontal=12 and no side values gives start/end
        // 12 and top/bottom 8.
        val chipPadding = array.getDimensionPixelSize(R.styleable.ChipTextView_ctv_chipPadding, 0)
        val chipPaddingHorizontal = array.getDimensionPixelSize(R.styleable.ChipTextView_ctv_chipPaddingHorizontal, chipPadding)
        val chipPaddingVertical = array.getDimensionPixelSize(R.styleable.ChipTextView_ctv_chipPaddingVertical, chipPadding)

        chipPaddingStart = array.getDimensionPixelSize(R.styleable.ChipTextView_ctv_chipPaddingStart, chipPaddingHorizontal)
        chipPaddingEnd = array.getDimensionPixelSize(R.styleable.ChipTextView_ctv_chipPaddingEnd, chipPaddingHorizontal)
        chipPaddingTop = array.getDimensionPixelSize(R.styleable.ChipTextView_ctv_chipPaddingTop, chipPaddingVertical)
        chipPaddingBottom = array.getDimensionPixelSize(R.styleable.ChipTextView_ctv_chipPaddingBottom, chipPaddingVertical)
    }

    @TargetApi(21)
    private fun setOutlineProvider() {
        // View.outlineProvider exists only from API 21, so older devices keep the default outline.
        if (Build.VERSION.SDK_INT >= 21) {
            outlineProvider = ChipOutlineProvider()
        }
    }

    fun setChipPadding(chipPadding: Int) {
        chipPaddingStart = chipPadding
        chipPaddingEnd = chipPadding
        chipPaddingTop = chipPadding
        chipPaddingBottom = chipPadding
    }

    fun setChipHorizontalPadding(chipPaddingHorizontal: Int) {
        chipPaddingStart = chipPaddingHorizontal
        chipPaddingEnd = chipPaddingHorizontal
    }

    fun setChipVerticalPadding(chipPaddingVertical: Int) {
        chipPaddingTop = chipPaddingVertical
        chipPaddingBottom = chipPaddingVertical
    }

    fun setChipPadding(chipPaddingStart: Int, chipPaddingTop: Int, chipPaddingEnd: Int, chipPaddingBottom: Int) {
        this.chipPaddingStart = chipPaddingStart
        this.chipPaddingTop = chipPaddingTop
        this.chipPaddingEnd = chipPaddingEnd
        this.chipPaddingBottom = chipPaddingBottom
    }

    fun setChipBackgroundDrawable(drawable: Drawable?) {
        // With this view as callback, the drawable's invalidations redraw the view (see
        // verifyDrawable); it starts with the view's current state.
        if (drawable != null) {
            chipBackgroundDrawable = RoundedCornersDrawable(drawable).apply {
                callback = this@ChipTextView
                state = drawableState
            }
        } else {
            // Detach the old drawable's callback so it can no longer invalidate this view.
            chipBackgroundDrawable?.callback = null
            chipBackgroundDrawable = null
        }

        invalidate()
    }

    fun strikeThroughText() {
        paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        invalidate()
    }

    fun hideStrikeThroughText() {
        paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        invalidate()
    }

    fun underlineText() {
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        invalidate()
    }

    fun hideTextUnderline() {
        paintFlags = paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        invalidate()
    }

    override fun verifyDrawable(who: Drawable?): Boolean {
        // Accepting the chip drawable here lets invalidations arriving through its callback redraw
        // this view.
        return who != null && (super.verifyDrawable(who) || who === chipBackgroundDrawable)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Keeps pressed, focused and similar states of the chip drawable in step with the view.
        chipBackgroundDrawable?.state = drawableState
    }

    override fun drawableHotspotChanged(x: Float, y: Float) {
        super.drawableHotspotChanged(x, y)
        chipBackgroundDrawable?.setHotspot(x, y)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val text = text

        var desiredWidth = 0
        var desiredHeight = 0

        if (text != null) {
            var textWidth: Int
            var textHeight: Int

            // Height comes from the tight glyph bounds, but width comes from measureText, which
            // includes advance spacing.
            textPaint.getTextBounds(text, 0, text.length, textMeasuringRect)
            textWidth = textPaint.measureText(text).roundToInt()
            textHeight = textMeasuringRect.height()

            // text is a square if length == 1
            when (text.length) {
                // A single character is squared to its larger side: width 18 and height 24 both
                // become 24, so with equal chip padding the pill draws as a circle.
                1 -> {
                    textWidth = max(textWidth, textHeight)
                    textHeight = textWidth
                }
            }

            // Outer padding plus chip padding plus text: padding 4+4, chip padding 12+12 and text
            // 60 give 92.
            desiredWidth = paddingLeft + paddingRight + chipPaddingStart + chipPaddingEnd + textWidth
            desiredHeight = paddingTop + paddingBottom + chipPaddingTop + chipPaddingBottom + textHeight
        }

        // resolveSize honors EXACTLY specs and caps at AT_MOST limits, so the final size can
        // differ from the desired one.
        setMeasuredDimension(View.resolveSize(desiredWidth, widthMeasureSpec), View.resolveSize(desiredHeight, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Must run first, because the later steps read chipBackgroundRect, its rounded copy and
        // cornerRadius.
        calcChipBackgroundRect()

        drawChipBackgroundColor(canvas)
        drawChipBackgroundDrawable(canvas)
        // Drawn after the fill and drawable so it sits on top; it shrinks chipBackgroundRect in
        // place, so later steps must not rely on that rect.
        drawStroke(canvas)
        drawText(canvas)
    }

    private fun calcChipBackgroundRect() {
        chipBackgroundRect.apply {
            left = paddingLeft.toFloat()
            top = paddingTop.toFloat()
            right = (width - paddingRight).toFloat()
            bottom = (height - paddingBottom).toFloat()

            // Rounds each edge to the nearest int into the drawable bounds.
            round(chipBackgroundDrawableRect)

            cornerRadius = height() / 2F
        }
    }

    private fun drawChipBackgroundColor(canvas: Canvas) {
        paint.apply {
            color = chipBackgroundColor
            style = Paint.Style.FILL
        }

        canvas.drawRoundRect(chipBackgroundRect, cornerRadius, cornerRadius, paint)
    }

    private fun drawChipBackgroundDrawable(canvas: Canvas) {
        chipBackgroundDrawable?.let {
            it.bounds = chipBackgroundDrawableRect
            it.draw(canvas)
        }
    }

    private fun drawStroke(canvas: Canvas) {
        // A stroke is centered on its path, so insetting by half the width keeps it inside the
        // chip; width 4 insets each edge by 2.
        val inset = paint.strokeWidth / 2
        paint.apply {
            color = strokeColor
            style = Paint.Style.STROKE
        }

        chipBackgroundRect.inset(inset, inset)
        canvas.drawRoundRect(chipBackgroundRect, cornerRadius, cornerRadius, paint)
    }

    private fun drawText(canvas: Canvas) {
        text?.let {
            textPaint.getTextBounds(it, 0, it.length, textMeasuringRect)

            val textWidth = textPaint.measureText(it)
            val textHeight = textMeasuringRect.height()

            // Content box left after both paddings; text is centered in it even when the resolved
            // size differs from the measured one.
            val availableWidth = width - paddingLeft - paddingRight - chipPaddingStart - chipPaddingEnd
            val availableHeight = height - paddingTop - paddingBottom - chipPaddingTop - chipPaddingBottom

            // Available width 100 and text width 60 start the text 20px into the content box.
            val x = paddingLeft + chipPaddingStart + (availableWidth - textWidth) / 2
            // getTextBounds top is negative above the baseline, so subtracting it aligns the glyph
            // top with the content top; availableHeight 40, bounds top -20 and height 24 put the
            // baseline 20+8 below it.
            val y = paddingTop + chipPaddingTop - textMeasuringRect.top + (availableHeight - textHeight) / 2F

            canvas.drawText(it, x, y, textPaint)
        }
    }
}
