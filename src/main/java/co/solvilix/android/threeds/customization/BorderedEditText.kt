/*
 * Draws a rounded-rectangle outline around an edit field in place of its default background.
 * Corner radius, stroke width and stroke color are public properties whose setters invalidate the
 * view, and the size values are converted with toPx only at draw time. Each onDraw first lets the
 * superclass draw the text, then copies the current properties into the shared Paint and rectangle
 * before stroking, so the outline always reflects the latest values.
 */
package co.solvilix.android.threeds.customization

import threeds.sdk.ui.utils.toPx
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import co.solvilix.android.threeds.R

/**
 * Customizable [AppCompatEditText] with borders.
 *
 */
internal class BorderedEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyle) {

    /**
     * Every setting here is reassigned from the current properties in onDraw before any outline is
     * drawn.
     */
    private val border: Paint = Paint().apply {
        color = strokeColor
        strokeWidth = strokeWidthPx
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    private val cornerRadiusPx: Float
        get() = cornerRadius.toPx()

    private val strokeWidthPx: Float
        get() = strokeWidth.toPx()

    /**
     * Set on every draw from the current size and strokeWidth. Insetting by half the stroke keeps
     * the stroke inside the view; with a 1dp stroke the rect starts at 0.5dp.
     */
    private val rect = RectF()

    var cornerRadius: Float = 4f
        set(value) {
            field = value
            invalidate()
        }

    var strokeWidth: Float = 1f
        set(value) {
            field = value
            invalidate()
        }

    var strokeColor: Int = ContextCompat.getColor(context, R.color.primary_accent)
        set(value) {
            field = value
            invalidate()
        }

    init {
        // A single dimension resource gives equal padding on all four sides, replacing any padding
        // from attributes or style.
        val padding = resources.getDimension(R.dimen.edit_text_inner_padding).toInt()
        setPadding(padding, padding, padding, padding)
        background = null
    }

    public override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        border.apply {
            color = strokeColor
            strokeWidth = strokeWidthPx
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

        rect.set(
            strokeWidthPx / 2,
            strokeWidthPx / 2,
            width.toFloat() - strokeWidthPx / 2,
            height.toFloat() - strokeWidthPx / 2
        )
        // Equal x and y radii give circular corners, and a null canvas means nothing is drawn.
        canvas?.drawRoundRect(rect, cornerRadiusPx, cornerRadiusPx, border)
    }
}
