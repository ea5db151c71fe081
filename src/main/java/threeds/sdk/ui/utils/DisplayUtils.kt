package threeds.sdk.ui.utils

import android.content.res.Resources

/**
 * Converts a size in dp to pixels. The system display metrics are used so no Context is needed;
 * customisation values and BorderedEditText's sizes are given in dp.
 */
internal fun Float.toPx(): Float = this * Resources.getSystem().displayMetrics.density
