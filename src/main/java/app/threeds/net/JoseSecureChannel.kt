package app.threeds.net

import co.solvilix.android.threeds.crypto.SDKEphemeralKeyProvider
import co.solvilix.android.threeds.data.ACSContent
import co.solvilix.android.threeds.data.ThreeDSParameters
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.toJSONObject
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.parameters.EphemPubKey
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JOSEException
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectDecrypter
import com.nimbusds.jose.crypto.DirectEncrypter
import com.nimbusds.jose.crypto.impl.ConcatKDF
import com.nimbusds.jose.crypto.impl.ECDH
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.util.Base64URL
import java.security.interfaces.ECPublicKey
import javax.crypto.SecretKey
import org.json.JSONObject

/**
 * The secure channel agreed through the ACS signed content: ECDH of the SDK's ephemeral private
 * key with the ACS's ephemeral public key, through Concat KDF with the SDK reference number as
 * party V info, gives the key of the JWE messages (alg dir, enc A128CBC-HS256) both ways.
 */
internal class JoseSecureChannel(
    private val challengeInfo: ChallengeInformation
) : SecureChannel {

    /**
     * The payload of the ACS signed content. Its signature is not verified: the SDK holds no
     * trust anchor for the ACS's certificate.
     */
    private val acsContent: ACSContent = try {
        // Parsed when the channel is made, so malformed signed content fails at construction with
        // invalidFormat.
        JsonSerializer().objectMapper.readValue(
            JWSObject.parse(challengeInfo.acsSignedContent).payload.toString(),
            ACSContent::class.java
        )
    } catch (e: Exception) {
        throw SDKProtocolException.invalidFormat("acsSignedContent", e)
    }

    override val acsUrl: String = acsContent.acsURL

    /**
     * Declared after acsContent: property initializers run in order, so acsContent is set when
     * deriveKey runs.
     */
    private val key: SecretKey = deriveKey()

    private fun deriveKey(): SecretKey {
        // A missing SDK key is a runtime error, not a protocol error.
        val sdkPrivateKey = SDKEphemeralKeyProvider.getSdkEphemPrivateKey()
            ?: throw SDKRuntimeException("SdkEphemPrivKey can not retrieve.")
        val acsPublicKey = try {
            acsContent.acsEphemPubKey.toECPublicKey()
        } catch (e: Exception) {
            throw SDKProtocolException.invalidFormat("acsEphemPubKey", e)
        }
        // A null provider uses the default JCA provider.
        val sharedSecret = ECDH.deriveSharedSecret(acsPublicKey, sdkPrivateKey, null)
        // 256 bits is the 32-byte key A128CBC-HS256 needs. Party U info is empty, party V info is
        // the SDK reference number, and the supplied public info is 256 as four big-endian bytes:
        // 00 00 01 00.
        return ConcatKDF("SHA-256").deriveKey(
            sharedSecret,
            256,
            ConcatKDF.encodeDataWithLength(null as ByteArray?),
            ConcatKDF.encodeDataWithLength(null as ByteArray?),
            ConcatKDF.encodeDataWithLength(challengeInfo.sdkReferenceNumber.toByteArray(Charsets.UTF_8)),
            ConcatKDF.encodeIntData(256),
            ConcatKDF.encodeNoData()
        )
    }

    override fun encrypt(parameters: ThreeDSParameters): String {
        val header = JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
            .keyID(challengeInfo.acsTransactionID)
            .build()
        // With alg dir there is no encrypted key part, and the same derived key serves both
        // directions.
        return JWEObject(header, Payload(parameters.toJSONObject().toString()))
            .apply { encrypt(DirectEncrypter(key)) }
            .serialize()
    }

    override fun decryptJson(encryptedData: String): JSONObject {
        try {
            // A failed decryption throws JOSEException, which is caught before the general
            // Exception case.
            val jwe = JWEObject.parse(encryptedData).apply { decrypt(DirectDecrypter(key)) }
            return JSONObject(jwe.payload.toString())
        } catch (e: JOSEException) {
            throw SDKProtocolException.dataDecryptionFailure(e)
        } catch (e: Exception) {
            // Not a JWE, or not JSON inside.
            throw SDKProtocolException.invalidFormat(cause = e)
        }
    }

    private fun EphemPubKey.toECPublicKey(): ECPublicKey =
        ECKey.Builder(Curve.P_256, Base64URL(x), Base64URL(y)).build().toECPublicKey()
}
