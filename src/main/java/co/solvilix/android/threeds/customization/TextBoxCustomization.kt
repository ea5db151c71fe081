package co.solvilix.android.threeds.customization

/**
 * Class representing customization settings for the text box (the cardholder's entry) on 3DS screen.
 *
 * @property textFontName Font name to apply to the entered text
 * @property textFontColor A hex encoded String indicating the Font color of the entered text.
 * The value can be 6 or 8 digits long, alpha channel is optional in a value.
 * @property textFontSize Font size to apply to the entered text
 * @property borderWidth Width of the text box border, in dp.
 * @property borderColor A hex encoded String indicating the color of the text box border.
 * The value can be 6 or 8 digits long, alpha channel is optional in a value.
 * @property cornerRadius Integer value indicating the corner radius of the text box, in dp.
 */
data class TextBoxCustomization(
    override val textFontName: String? = null,
    override val textFontColor: String? = null,
    override val textFontSize: Int = 0,
    val borderWidth: Int = 0,
    val borderColor: String? = null,
    val cornerRadius: Int = 0
) : Customization {
    /**
     * Font settings come first, then the border. Any setting left unset keeps the text box's own
     * value.
     */
    internal fun applyStyleToTextBox(textBox: BorderedEditText) {
        applyStyleToText(textBox)
        // Zero or less keeps the text box's own border width and corners, as for the font size.
        if (borderWidth > 0) textBox.strokeWidth = borderWidth.toFloat()
        // A colour string that fails to parse leaves the border colour unchanged.
        borderColor?.toColor()?.let { textBox.strokeColor = it }
        // A negative radius fails the check like zero, so -4 is ignored rather than applied.
        if (cornerRadius > 0) textBox.cornerRadius = cornerRadius.toFloat()
    }
}
