package co.solvilix.android.threeds.customization

/**
 * Class representing customization settings for a button UI element on 3DS screen.
 *
 * @property textFontName Font name to apply to the Buttons text
 * @property textFontColor A hex encoded String indicating the Font color of the Button labels.
 * The value can be 6 or 8 digits long, alpha channel is optional in a value.
 * @property textFontSize Font size to apply to the Buttons text
 * @property backgroundColor A hex encoded String indicating the background color of the Button.
 * The value can be 6 or 8 digits long, alpha channel is optional in a value.
 * @property cornerRadius Integer value indicating the corner radius of the Buttons.
 */
data class ButtonCustomization(
    override val textFontName: String? = null,
    override val textFontColor: String? = null,
    override val textFontSize: Int = 0,
    val backgroundColor: String? = null,
    val cornerRadius: Int = 0
) : Customization {
    internal fun applyStyleToButton(button: RoundedButton) {
        // Null font name or colour leaves the button's existing value untouched.
        textFontName?.let { button.setFontName(it) }
        textFontColor?.let { button.setTextColor(it) }
        // A size of zero or less is ignored by the size helper, so the default of 0 keeps the
        // button's own text size.
        button.setTextSize(textFontSize)
        // A colour string that fails to parse leaves the button background unchanged.
        backgroundColor?.toColor()?.let { button.setButtonBackgroundColor(it) }
        button.setCornerRadius(cornerRadius)
    }
}
