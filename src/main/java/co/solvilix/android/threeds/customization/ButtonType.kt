package co.solvilix.android.threeds.customization

import java.util.Locale

/**
 * Class representing the type of button, fixed constants.
 *
 * @property type The ButtonType object definition
 */
sealed class ButtonType(val type: String) {
    object Submit : ButtonType(SUBMIT_BUTTON)
    object Continue : ButtonType(CONTINUE_BUTTON)
    object Next : ButtonType(NEXT_BUTTON)
    object Cancel : ButtonType(CANCEL_BUTTON)
    object Resend : ButtonType(RESEND_BUTTON)
    /**
     * Catch-all for any string that matches none of the constants above; each call creates a new
     * instance.
     */
    class Other(type: String) : ButtonType(type)

    companion object {
        /**
         * The types of the buttons these will be customizable.
         */
        const val SUBMIT_BUTTON = "SUBMIT"
        const val CONTINUE_BUTTON = "CONTINUE"
        const val NEXT_BUTTON = "NEXT"
        const val CANCEL_BUTTON = "CANCEL"
        const val RESEND_BUTTON = "RESEND"

        /**
         * Function to obtain the ButtonType based on the String button type
         *
         * @param type String constant type of button
         * @return The ButtonType defined on this class
         */
        fun buttonTypeOf(type: String) = when (type.toUpperCase(Locale.ROOT)) {
            SUBMIT_BUTTON -> Submit
            CONTINUE_BUTTON -> Continue
            NEXT_BUTTON -> Next
            CANCEL_BUTTON -> Cancel
            RESEND_BUTTON -> Resend
            else -> Other(type)
        }
    }
}
