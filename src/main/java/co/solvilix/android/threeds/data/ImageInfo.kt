package co.solvilix.android.threeds.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Each field is optional and left null when that density is not supplied; the values are stored as
 * given.
 */
@Parcelize
data class ImageInfo(
    /**
     * Medium density image.
     */
    val medium: String? = null,
    /**
     * High density image.
     */
    val high: String? = null,
    /**
     * Extra-high density image.
     */
    val extraHigh: String? = null,
) : Parcelable
