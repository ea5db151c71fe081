package co.solvilix.android.threeds.customization

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Span for setting a spannable string style to a text element
 *
 * @property typeface Typeface to set on a Text element
 */
internal class FontTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    private fun apply(paint: Paint) {
        // Skew for a synthetic italic; negative values lean the text right.
        val oblique = -0.25f
        val oldStyle = paint.typeface?.style ?: 0
        // Style bits the old paint had but the new typeface lacks; these are simulated rather than
        // dropped. For example, bold old text with a regular new typeface gives fake bold.
        val fake = oldStyle and typeface.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = oblique
        }
        paint.typeface = typeface
    }

    override fun updateDrawState(textPaint: TextPaint?) { textPaint?.let { apply(it) } }

    override fun updateMeasureState(textPaint: TextPaint) {
        apply(textPaint)
    }
}
