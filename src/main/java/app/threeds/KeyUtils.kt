package app.threeds

import co.solvilix.android.threeds.parameters.EphemPubKey
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import java.security.interfaces.ECPublicKey

/**
 * Conversions of the SDK's keys to the forms the protocol sends.
 */
object KeyUtils {

    /**
     * The public key as the JWK that the AReq carries: kty "EC", crv "P-256", and x and y in
     * base64url without padding. Nimbus pads each coordinate to the curve's 32 bytes, as JWK
     * requires, where BigInteger alone could drop leading zeros or add a sign byte.
     */
    fun toEphemPubKey(publicKey: ECPublicKey): EphemPubKey {
        // The key is taken as a P-256 key.
        val jwk = ECKey.Builder(Curve.P_256, publicKey).build()
        return EphemPubKey(
            kty = jwk.keyType.value,
            crv = jwk.curve.name,
            x = jwk.x.toString(),
            y = jwk.y.toString()
        )
    }
}
