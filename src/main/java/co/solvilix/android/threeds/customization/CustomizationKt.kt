/*
 * Applies a Customization's color, font and size to TextViews, each only when its value is usable.
 * Colors that Color.parseColor rejects become null and leave the view's color unchanged. Sizes of
 * zero or less are ignored, so the default 0 keeps the view's size.
 */
@file:JvmName("CustomizationKt")

package co.solvilix.android.threeds.customization

import android.content.res.AssetManager
import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView

internal fun Customization.applyStyleToTexts(
    textViews: Array<TextView>,
    useDefaultTextSize: Boolean = false
) {
    textViews.forEach { applyStyleToText(it, useDefaultTextSize) }
}

internal fun Customization.applyStyleToText(textView: TextView, useDefaultTextSize: Boolean = false) {
    textFontColor?.let { textView.setTextColor(it) }
    textFontName?.let { textView.setFontName(it) }
    // Callers pass true to keep the view's own size even when textFontSize is set.
    if (!useDefaultTextSize) textView.setTextSize(textFontSize)
}

internal fun TextView.setFontName(fontName: String) {
    typeface = fontName.getTypefaceInAssets(this.context.assets)
}

internal fun TextView.setTextColor(hexColor: String) {
    hexColor.toColor()?.let { setTextColor(it) }
}

internal fun TextView.setTextSize(textSize: Int) {
    if (textSize > 0) setTextSize(textSize.toFloat())
}

internal fun String.toColor(): Int? {

    return try {
        // Will fail if the color doesn't match the required format. Parsing the string to color for render.
        Color.parseColor(this)
    } catch (e: IllegalArgumentException) {
        e.printStackTrace()
        null
    }
}

/**
 * A missing or unreadable asset makes createFromAsset throw, which gives null, and setFontName
 * then assigns that null as the typeface.
 */
internal fun String.getTypefaceInAssets(assets: AssetManager): Typeface? =

    try {
        Typeface.createFromAsset(assets, this)
    } catch (e: RuntimeException) {
        e.printStackTrace()
        null
    }
