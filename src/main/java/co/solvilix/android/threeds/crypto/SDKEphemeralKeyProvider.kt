package co.solvilix.android.threeds.crypto

import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec

/**
 * Holds the SDK's ephemeral EC P-256 key pair: the public key goes to the 3DS Server in the AReq,
 * the private key derives the challenge's secure channel key with the ACS's ephemeral key.
 *
 * One pair for the SDK's whole life: made on initialize and dropped by cleanup.
 */
internal object SDKEphemeralKeyProvider {

    /**
     * Volatile, so a pair made or dropped on one thread is seen by the next read on any other.
     */
    @Volatile
    private var keyPair: KeyPair? = null

    /**
     * Makes a new key pair, replacing any earlier one.
     */
    fun createKey() {
        val generator = KeyPairGenerator.getInstance("EC")
        // secp256r1 is the standard name of P-256.
        generator.initialize(ECGenParameterSpec("secp256r1"))
        // Assigned only after generation succeeds, so a failure keeps the earlier pair.
        keyPair = generator.generateKeyPair()
    }

    /**
     * The public key, or null before createKey and after deleteKey.
     */
    fun getSdkEphemPubKey(): ECPublicKey? = keyPair?.public as? ECPublicKey

    /**
     * The private key, or null before createKey and after deleteKey.
     */
    fun getSdkEphemPrivateKey(): ECPrivateKey? = keyPair?.private as? ECPrivateKey

    /**
     * Drops the key pair, so no later AReq or challenge can use it.
     */
    fun deleteKey() {
        // Only the reference is dropped; a caller still holding a key keeps it.
        keyPair = null
    }
}
