package app.threeds.net

import co.solvilix.android.threeds.data.ThreeDSParameters
import org.json.JSONObject

/**
 * Encrypts the messages sent to the ACS and decrypts those received from it over a secure
 * channel.
 */
internal interface SecureChannel {

    /**
     * The ACS URL that the encrypted messages are sent to.
     */
    val acsUrl: String

    /**
     * Encrypts the parameters' JSON into compact JWE text.
     */
    fun encrypt(parameters: ThreeDSParameters): String

    /**
     * Decrypts input data.
     */
    fun decryptJson(encryptedData: String): JSONObject
}
