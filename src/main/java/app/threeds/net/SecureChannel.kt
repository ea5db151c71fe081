package app.threeds.net

import org.json.JSONObject

/**
 * Decrypts data received over a secure channel.
 */
internal interface SecureChannel {

    /**
     * Decrypts input data.
     */
    fun decryptJson(encryptedData: String): JSONObject
}
