package co.solvilix.android.threeds.customization

/**
 * Class representing customization settings for the texts (labels) on 3DS screen.
 *
 * @property textFontName Font name to apply to the labels
 * @property textFontColor A hex encoded String indicating the Font color of the labels.
 * The value can be 6 or 8 digits long, alpha channel is optional in a value.
 * @property textFontSize Font size to apply to the labels
 */
data class LabelCustomization(
    override val textFontName: String? = null,
    override val textFontColor: String? = null,
    override val textFontSize: Int = 0
) : Customization
