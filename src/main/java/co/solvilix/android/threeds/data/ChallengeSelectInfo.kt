package co.solvilix.android.threeds.data

import android.os.Parcelable
import co.solvilix.android.threeds.data.serialization.ChallengeSelectInfoDeserializer
import co.solvilix.android.threeds.data.serialization.ChallengeSelectInfoSerializer
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import kotlinx.android.parcel.Parcelize

/**
 * A selectable challenge option.
 *
 * - label name of the option
 * - value code of the option
 *
 */
@JsonSerialize(using = ChallengeSelectInfoSerializer::class)
@JsonDeserialize(using = ChallengeSelectInfoDeserializer::class)
@Parcelize
data class ChallengeSelectInfo(
    val label: String,
    val value: String
) : Parcelable
