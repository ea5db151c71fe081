package co.solvilix.android.threeds.data.models

import android.os.Parcelable
import co.solvilix.android.threeds.data.conditional.Conditional
import co.solvilix.android.threeds.data.conditional.MessageExtensionConditional
import co.solvilix.android.threeds.data.validation.MaxLength
import kotlinx.android.parcel.Parcelize
import kotlinx.android.parcel.RawValue

/**
 * One message extension of a protocol message. The SDK recognises none, so
 * MessageExtensionConditional rejects any critical one as well as any oversized data.
 */
@Parcelize
@Conditional(using = MessageExtensionConditional::class)
data class MessageExtension(
    /**
     * Name of the extension as set by its owner.
     */
    @MaxLength(64) val name: String,
    /**
     * Identifier of the extension as set by its owner.
     */
    @MaxLength(64) val id: String,
    /**
     * True when a receiver that does not recognise the extension must reject the message.
     */
    val criticalityIndicator: Boolean,
    /**
     * The extension's JSON object as Jackson reads it (strings, numbers, maps and lists), which
     * Parcel writes as raw values.
     */
    val data: @RawValue Map<String, Any>? = null
) : Parcelable
