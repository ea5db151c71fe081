/*
 * Declares the message type and message version that each implementing 3DS message exposes.
 */
package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.data.models.MessageType

interface ThreeDSObject {
    val messageType: MessageType
    val messageVersion: String
}
