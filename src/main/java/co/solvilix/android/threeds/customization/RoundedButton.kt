package co.solvilix.android.threeds.customization

import threeds.sdk.ui.utils.toPx
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import co.solvilix.android.threeds.R

/**
 * [AppCompatButton] drawn on its own rounded shape, so that colour and corner radius can be
 * customized apart.
 */
internal class RoundedButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyle) {

    /**
     * Replaces the theme's background, which can't take another colour or radius; starts with the
     * accent colour and the same 4dp corners as BorderedEditText.
     */
    private val shape = GradientDrawable().apply {
        setColor(ContextCompat.getColor(context, R.color.primary_accent))
        // Converts 4dp to pixels, e.g. 12px at density 3.
        cornerRadius = 4f.toPx()
    }

    init {
        background = shape
        // White reads on the accent colour; a ButtonCustomization may set another.
        setTextColor(Color.WHITE)
    }

    fun setButtonBackgroundColor(color: Int) {
        // Changes the shape in place; GradientDrawable invalidates itself, so the button redraws
        // without setting the background again.
        shape.setColor(color)
    }

    /**
     * @param radius corner radius in dp
     */
    fun setCornerRadius(radius: Int) {
        // E.g. 8dp becomes 24px at density 3.
        shape.cornerRadius = radius.toFloat().toPx()
    }
}
