package app.threeds.net

/**
 * Decrypt the data returned by a web server.
 */
interface ResponseDecrypter {

    /**
     * Decrypts the given data.
     */
    fun decryptText(encryptedData: String): String
}
