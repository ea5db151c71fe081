/*
 * Styles an AppCompat action bar title and a menu item's title from optional font, colour and size
 * settings, copying each title into a SpannableStringBuilder, spanning its full length and writing
 * it back; the action bar background can also be recoloured. Settings left null or zero leave that
 * style unchanged.
 */
package co.solvilix.android.threeds.customization

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import androidx.appcompat.app.ActionBar

data class ToolbarCustomization(
    override val textFontName: String? = null,
    override val textFontColor: String? = null,
    override val textFontSize: Int = 0,
    val backgroundColor: String? = null,
    val headerText: String? = null,
    val buttonText: String? = null
) : Customization {

    internal fun applyStyleToActionBar(actionBar: ActionBar) {
        // A null headerText keeps the bar's current title text.
        val toolbarTitle = headerText ?: actionBar.title.toString()
        val typefaceInAssets = textFontName?.let { it.getTypefaceInAssets(actionBar.themedContext.assets) }

        SpannableStringBuilder(toolbarTitle).apply {
            if (typefaceInAssets != null) setSpan(FontTypefaceSpan(typefaceInAssets), 0, toolbarTitle.length, SPAN_INCLUSIVE_EXCLUSIVE)
            // Size applies only when positive; the true flag reads it as dip, so 16 gives 16dp
            // text.
            if (textFontSize > 0) setSpan(AbsoluteSizeSpan(textFontSize, true), 0, toolbarTitle.length, SPAN_INCLUSIVE_EXCLUSIVE)
            // A colour string whose conversion yields null adds no colour span.
            textFontColor?.toColor()?.also {
                setSpan(ForegroundColorSpan(it), 0, toolbarTitle.length, SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }.also { actionBar.title = it }

        backgroundColor?.toColor()?.also { actionBar.setBackgroundDrawable(ColorDrawable(it)) }
    }

    internal fun applyStyleToCancelMenu(context: Context, menu: MenuItem) {
        // buttonText replaces the menu title when set; spans then cover the builder's own length.
        SpannableStringBuilder(buttonText ?: menu.title).apply {
            // The font applies only when the name is set and a typeface is found in assets; menu
            // items get no size span.
            textFontName?.also { fontName ->
                fontName.getTypefaceInAssets(context.assets)?.also {
                    setSpan(FontTypefaceSpan(it), 0, length, SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            textFontColor?.toColor()?.also {
                setSpan(ForegroundColorSpan(it), 0, length, SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }.also { menu.title = it }
    }
}
