package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.parameters.EphemPubKey

/**
 * Represents the content of the ACS signed content.
 *
 * @property sdkEphemPubKey
 * The SDK's ephemeral public key.
 * @property acsEphemPubKey
 * The ACS's ephemeral public key.
 * @property acsURL
 * The ACS URL.
 */
data class ACSContent(
    val sdkEphemPubKey: EphemPubKey,
    val acsEphemPubKey: EphemPubKey,
    val acsURL: String
)
