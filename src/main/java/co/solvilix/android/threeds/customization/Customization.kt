package co.solvilix.android.threeds.customization

/**
 * Interface for specializing future classes who applies the same styles to rendering elements (text)
 *
 */
interface Customization {
    /**
     * Font name to apply to the rendering object text
     */
    val textFontName: String?

    /**
     * A hex encoded String indicating the Font color of the object labels.
     * The value can be 6 or 8 digits long, alpha channel is optional in a value.
     */
    val textFontColor: String?

    /**
     * Font size to apply to the object text
     */
    val textFontSize: Int
}
