/*
 * A stand-in for the two servers the SDK talks to that can't be had here: the merchant's 3DS Server,
 * which takes the AReq and returns the ACS's signed content, and the card issuer's ACS, which runs
 * the challenge over the encrypted CReq/CRes channel. It serves HTTPS on localhost at a free port
 * with a certificate it makes for localhost, and does the real protocol work with Nimbus JOSE+JWT:
 * ECDH and Concat KDF to the SDK's key, a JWS (ES256) for acsSignedContent, and JWE
 * (dir, A128CBC-HS256) both ways. Tests and the example start one in-process.
 */
package co.solvilix.android.threeds.standin

import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectDecrypter
import com.nimbusds.jose.crypto.DirectEncrypter
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jose.crypto.impl.ConcatKDF
import com.nimbusds.jose.crypto.impl.ECDH
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.jwk.gen.ECKeyGenerator
import com.nimbusds.jose.util.JSONObjectUtils
import java.io.Closeable
import java.io.File
import java.net.URLDecoder
import java.security.KeyStore
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import javax.crypto.SecretKey
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/**
 * Started on construction; [close] stops it. `POST /areq/{uiType}[?fault=NAME&delayMillis=N]` makes a
 * transaction whose challenge has that UI type ("01" text .. "05" HTML), `POST /challenge` takes the
 * encrypted CReq and Erro messages, `POST /oob/{acsTransID}/approve` is the banking app's approval.
 */
class StandInServer : Closeable {

    /**
     * One transaction, kept in txs under acsId. reply runs under synchronized(tx), so wrong,
     * channel and code change one CReq at a time; code and approved are volatile because code()
     * and approveOob use them from other threads.
     */
    private class Tx(
        val uiType: String, val fault: String?, val delayMillis: Long,
        val serverId: String, val acsId: String, val sdkId: String, val key: SecretKey,
    ) {
        val creqs = CopyOnWriteArrayList<Map<String, Any?>>()
        @Volatile var code: String? = null
        @Volatile var approved = false
        var channel: String? = null
        var wrong = 0
        /**
         * Two to four city keys, drawn once per transaction; a multi-select answer must name
         * exactly this set.
         */
        val right = CITIES.keys.shuffled(random).take(2 + random.nextInt(3)).toSet()

        /** A single-select transaction goes on as text once the cardholder chose where the code goes. */
        val ui get() = if (uiType == "02" && channel != null) "01" else uiType
    }

    private val server = MockWebServer()
    private val txs = ConcurrentHashMap<String, Tx>()

    /** The Erro messages the SDK sent, decrypted, in the order received. */
    val erros: MutableList<Map<String, Any?>> = CopyOnWriteArrayList()

    /** The acsTransID of the newest transaction, for a run that has no other way to it. */
    @Volatile var lastAcsTransID: String? = null
        private set

    /** `https://localhost:PORT`, the host name the certificate is for. */
    val baseUrl: String

    init {
        // The leaf certificate is signed by the shared CA, so clients trust it through the system
        // trust store that sharedCa writes.
        server.useHttps(serverCertificates.sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            // Any exception while routing, such as a failed require, a delayMillis that is not a
            // number or a JWE that will not parse or decrypt, is answered with 400 and the
            // exception text.
            override fun dispatch(request: RecordedRequest): MockResponse = try {
                route(request)
            } catch (e: Exception) {
                text(400, "StandIn: $e")
            }
        }
        server.start()
        baseUrl = "https://localhost:${server.port}"
    }

    /** The 3DS Server address for an AReq whose challenge has [uiType]; [fault] is one of [FAULTS]. */
    fun areqUrl(uiType: String, fault: String? = null, delayMillis: Long? = null): String =
        "$baseUrl/areq/$uiType" + listOfNotNull(fault?.let { "fault=$it" }, delayMillis?.let { "delayMillis=$it" })
            .joinToString("&").let { if (it.isEmpty()) "" else "?$it" }

    /** The one-time code the cardholder was last "sent" (text, single-select after the choice, HTML). */
    fun code(acsTransID: String): String? = tx(acsTransID).code

    /** The values a multi-select challenge accepts; send them joined by ",". */
    fun rightChoices(acsTransID: String): Set<String> = tx(acsTransID).right

    /** The banking app's approval of an OOB challenge; also `POST /oob/{acsTransID}/approve`. */
    fun approveOob(acsTransID: String) {
        tx(acsTransID).approved = true
    }

    /** The decrypted CReqs of the transaction, in the order received. */
    fun creqs(acsTransID: String): List<Map<String, Any?>> = tx(acsTransID).creqs.toList()

    /** Makes the 3DS Server and the ACS unreachable, for a failed-connection run. */
    fun stopAcs() = close()

    override fun close() {
        // A failed shutdown is swallowed, so close may follow stopAcs.
        runCatching { server.shutdown() }
    }

    private fun tx(id: String) = txs[id] ?: throw IllegalArgumentException("StandIn: no transaction $id")

    private fun route(r: RecordedRequest): MockResponse {
        val url = r.requestUrl ?: return text(400, "no URL")
        val seg = url.pathSegments
        return when {
            r.method != "POST" -> text(405, "POST only")
            seg.size == 2 && seg[0] == "areq" -> areq(
                seg[1], url.queryParameter("fault"),
                url.queryParameter("delayMillis")?.toLong() ?: 3000, r.body.readUtf8(),
            )
            seg == listOf("challenge") -> challenge(r.body.readUtf8())
            // An unknown acsTransID throws inside approveOob, so the answer is 400, not
            // "approved".
            seg.size == 3 && seg[0] == "oob" && seg[2] == "approve" -> text(200, "approved").also { approveOob(seg[1]) }
            else -> text(404, "no such path")
        }
    }

    private fun areq(uiType: String, fault: String?, delayMillis: Long, body: String): MockResponse {
        require(uiType in UI_TYPES) { "uiType must be one of $UI_TYPES" }
        require(fault == null || fault in FAULTS) { "fault must be one of $FAULTS" }
        val areq = JSONObjectUtils.parse(body)["areq"] as? Map<*, *>
        @Suppress("UNCHECKED_CAST")
        val sdkPub = areq?.get("sdkEphemPubKey") as? Map<String, Any?> ?: return text(400, "AReq without sdkEphemPubKey")
        val sdkId = areq["sdkTransID"] as? String ?: return text(400, "AReq without sdkTransID")
        // A fresh ACS key for every AReq, so each transaction derives its own content key.
        val acsKey = ECKeyGenerator(Curve.P_256).generate()
        // The same derivation as the SDK's: Z from ECDH, then Concat KDF with partyV = sdkReferenceNumber.
        val z = ECDH.deriveSharedSecret(ECKey.parse(sdkPub).toECPublicKey(), acsKey.toECPrivateKey(), null)
        // A 256-bit key, the size A128CBC-HS256 needs with dir, from empty algorithm ID and
        // partyU, partyV = REFERENCE and 256 as suppPubInfo; the SDK must use the same inputs or
        // neither side can decrypt.
        val key = ConcatKDF("SHA-256").deriveKey(
            z, 256, ConcatKDF.encodeDataWithLength(null as ByteArray?), ConcatKDF.encodeDataWithLength(null as ByteArray?),
            ConcatKDF.encodeDataWithLength(REFERENCE.toByteArray()), ConcatKDF.encodeIntData(256), ConcatKDF.encodeNoData(),
        )
        val tx = Tx(uiType, fault, delayMillis, uuid(), uuid(), sdkId, key)
        // Text and HTML challenges get a code now; single-select gets one only once a channel is
        // chosen.
        if (uiType == "01" || uiType == "05") newCode(tx)
        val content = mapOf(
            "acsURL" to "$baseUrl/challenge",
            "acsEphemPubKey" to mapOf("kty" to "EC", "crv" to "P-256", "x" to acsKey.x.toString(), "y" to acsKey.y.toString()),
            "sdkEphemPubKey" to sdkPub,
        )
        val signed = JWSObject(JWSHeader.Builder(JWSAlgorithm.ES256).jwk(signingKey.toPublicJWK()).build(), Payload(content))
            .apply { sign(ECDSASigner(signingKey)) }.serialize()
        // Registered only after every check and the signing have passed, so a rejected AReq leaves
        // no transaction.
        txs[tx.acsId] = tx
        lastAcsTransID = tx.acsId
        val ares = mapOf(
            "messageVersion" to VERSION, "threeDSServerTransID" to tx.serverId, "acsTransID" to tx.acsId,
            "sdkTransID" to sdkId, "acsSignedContent" to signed,
        )
        val answer = mapOf("status" to "challenge", "areq" to mapOf("sdkReferenceNumber" to REFERENCE), "ares" to ares)
        return MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(JSONObjectUtils.toJSONString(answer))
    }

    private fun challenge(body: String): MockResponse {
        // Encrypted is the contract; a plain JSON message is still read and answered in kind.
        val plain = body.trimStart().startsWith("{")
        val jwe = if (plain) null else JWEObject.parse(body)
        // An encrypted message is found by its kid, which must be the acsTransID; a plain one by
        // its acsTransID field.
        val id = if (jwe != null) jwe.header.keyID else JSONObjectUtils.parse(body)["acsTransID"]
        val tx = txs[id] ?: return text(400, "unknown transaction $id")
        val message: Map<String, Any?> = if (jwe == null) JSONObjectUtils.parse(body) else {
            jwe.decrypt(DirectDecrypter(tx.key))
            jwe.payload.toJSONObject()
        }
        // One message per transaction at a time, so the wrong-answer count and the code cannot be
        // changed by two CReqs at once.
        val reply = synchronized(tx) { reply(tx, message) }
        if (plain) return MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(JSONObjectUtils.toJSONString(reply))
        val sealed = JWEObject(
            JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256).keyID(tx.acsId).build(), Payload(reply),
        ).apply { encrypt(DirectEncrypter(tx.key)) }.serialize()
        return MockResponse().setHeader("Content-Type", "application/jose;charset=UTF-8").setBody(sealed).apply {
            // Only encrypted CRes answers to CReqs are held back, and only their headers; plain
            // and Erro answers go at once.
            if (tx.fault == "slow" && message["messageType"] == "CReq") setHeadersDelay(tx.delayMillis, TimeUnit.MILLISECONDS)
        }
    }

    private fun reply(tx: Tx, m: Map<String, Any?>): Map<String, Any?> {
        val type = m["messageType"]
        // Every CReq is recorded before any check, so "creqs.size == 1" below means the
        // transaction's first CReq, even one with wrong ids.
        if (type == "CReq") tx.creqs += m
        return when {
            type == "Erro" -> {
                erros += m
                erro(tx, m["errorCode"] as? String ?: "", "Error message received", "The ACS recorded the SDK's error message.")
            }
            type != "CReq" -> erro(tx, "101", "Message not recognised", "messageType $type; expected CReq or Erro")
            m["threeDSServerTransID"] != tx.serverId || m["acsTransID"] != tx.acsId || m["sdkTransID"] != tx.sdkId ->
                erro(tx, "301", "Transaction ID not recognised", "The CReq's ids are not this transaction's.")
            // The erro fault fails only the first CReq; later ones are answered normally.
            tx.fault == "erro" && tx.creqs.size == 1 ->
                erro(tx, "305", "Transaction data not valid", "The stand-in ACS was asked to fail this transaction.")
            else -> cres(tx, m).let { c ->
                when (tx.fault) {
                    "foreignTransId" -> c + ("acsTransID" to uuid())
                    "messageVersion" -> c + ("messageVersion" to "2.1.0")
                    "missingField" -> c - listOf("transStatus", "challengeInfoHeader", "acsHTML").first { it in c }
                    else -> c
                }
            }
        }
    }

    private fun cres(tx: Tx, m: Map<String, Any?>): Map<String, Any?> {
        val entry = m["challengeDataEntry"] as? String
        val html = m["challengeHTMLDataEntry"] as? String
        val ui = tx.ui
        // A CReq with none of these fields only asks for the current screen.
        val answered = entry != null || html != null || m["challengeNoEntry"] == "Y" || m["oobContinue"] != null
        return when {
            // Cancel wins over every other field and ends the transaction with N.
            m["challengeCancel"] != null -> done(tx, "N")
            // Only text and HTML get a new code; other types are shown again with their default
            // text.
            m["resendChallenge"] == "Y" ->
                round(tx, if (ui == "01" || ui == "05") "We sent you a new code.".also { newCode(tx) } else null)
            // Only the boolean true continues an OOB challenge; any other value counts as an
            // answer and, since isRight is false for 04, as a wrong one.
            m["oobContinue"] == true && ui == "04" -> if (tx.approved) done(tx, "Y") else
                round(tx, "The payment is not approved in your banking app yet. Approve it there, then tap Continue.")
            !answered -> round(tx, null) // the first CReq carries no answer: show the challenge
            // A right single-select answer does not finish: it sets the channel, so tx.ui becomes
            // 01 and the next screen asks for the code sent there.
            isRight(tx, ui, entry, html) -> if (ui != "02") done(tx, "Y") else {
                tx.channel = entry
                newCode(tx)
                round(tx, "We sent a code to ${OPTIONS[entry]}. Enter it below.")
            }
            // The third wrong answer ends with N; after the first the note says 2 tries left.
            ++tx.wrong >= 3 -> done(tx, "N")
            else -> round(tx, "That answer was wrong. Try again (${3 - tx.wrong} tries left).")
        }
    }

    private fun isRight(tx: Tx, ui: String, entry: String?, html: String?): Boolean = when (ui) {
        "01" -> entry == tx.code
        "02" -> entry in OPTIONS
        "03" -> entry?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet() == tx.right
        // The form is sent with GET, so the data is a query string: "otp=123456".
        "05" -> html?.substringAfter("?")?.split("&")?.firstOrNull { it.startsWith("otp=") }
            ?.let { URLDecoder.decode(it.substring(4), "UTF-8") } == tx.code
        else -> false
    }

    private fun round(tx: Tx, note: String?): Map<String, Any?> {
        val ui = tx.ui
        val header = "Confirm your payment"
        val enterCode = "Enter the 6-digit code we sent you."
        // acsUiType follows tx.ui, so after a single-select choice the screen is a text one.
        return ids(tx, "CRes") + mapOf("challengeCompletionInd" to "N", "acsUiType" to ui) + when (ui) {
            "01" -> mapOf(
                "challengeInfoHeader" to header, "challengeInfoText" to (note ?: enterCode), "challengeInfoLabel" to "Code",
                "submitAuthenticationLabel" to "Submit", "resendInformationLabel" to "Send a new code",
            )
            "02" -> mapOf(
                "challengeInfoHeader" to header, "challengeInfoText" to (note ?: "Where should we send your code?"),
                "challengeInfoLabel" to "Send the code to", "submitAuthenticationLabel" to "Send code",
                "challengeSelectInfo" to OPTIONS.map { mapOf(it.key to it.value) },
            )
            "03" -> mapOf(
                "challengeInfoHeader" to header,
                "challengeInfoText" to (note ?: "Select every city where you used this card last month."),
                "challengeInfoLabel" to "Cities", "submitAuthenticationLabel" to "Submit",
                "challengeSelectInfo" to CITIES.map { mapOf(it.key to it.value) },
            )
            "04" -> mapOf(
                "challengeInfoHeader" to header,
                "challengeInfoText" to (note ?: "Open your banking app and approve the payment, then tap Continue."),
                "oobContinueLabel" to "Continue",
            )
            else -> mapOf(
                "acsHTML" to "<html><body><h3>$header</h3><p>${note ?: enterCode}</p>" +
                    "<form action=\"https://emv3ds/challenge\" method=\"get\"><input name=\"otp\" inputmode=\"numeric\">" +
                    "<input type=\"submit\" value=\"Submit\"></form></body></html>",
            )
        }
    }

    private fun done(tx: Tx, transStatus: String) =
        ids(tx, "CRes") + mapOf("challengeCompletionInd" to "Y", "transStatus" to transStatus)

    private fun erro(tx: Tx, code: String, description: String, detail: String) = ids(tx, "Erro") + mapOf(
        "errorCode" to code, "errorComponent" to "A", "errorDescription" to description,
        "errorDetail" to detail, "errorMessageType" to "CReq",
    )

    private fun ids(tx: Tx, type: String): Map<String, Any?> = mapOf(
        "messageType" to type, "messageVersion" to VERSION, "threeDSServerTransID" to tx.serverId,
        "acsTransID" to tx.acsId, "sdkTransID" to tx.sdkId,
    )

    private fun newCode(tx: Tx) {
        // Always six digits, zero padded: 42 becomes "000042".
        tx.code = "%06d".format(random.nextInt(1_000_000))
        println("StandIn: code for ${tx.acsId}: ${tx.code}")
    }

    private fun text(status: Int, body: String) = MockResponse().setResponseCode(status).setBody(body)

    companion object {
        /** The messageVersion of every ARes (and of every CRes, unless the fault says otherwise). */
        const val VERSION = "2.2.0"

        /** The sdkReferenceNumber the server answers; it is partyV of the key derivation. */
        const val REFERENCE = "3DS_LOA_SDK_SOLV_020100_00001"

        /** The misbehaviours an AReq address may ask for with `?fault=`. */
        val FAULTS = setOf("foreignTransId", "messageVersion", "missingField", "erro", "slow")

        private val UI_TYPES = setOf("01", "02", "03", "04", "05")
        private val OPTIONS = mapOf("mobile" to "Mobile ***1234", "email" to "Email a***@example.com")
        private val CITIES = mapOf(
            "paris" to "Paris", "london" to "London", "rome" to "Rome", "berlin" to "Berlin", "madrid" to "Madrid",
        )
        private const val STORE = "javax.net.ssl.trustStore"
        private const val CA_PROPERTY = "standin.ca.pem"
        private val random = SecureRandom()
        private val signingKey: ECKey by lazy { ECKeyGenerator(Curve.P_256).generate() }

        private val serverCertificates: HandshakeCertificates by lazy {
            val ca = sharedCa()
            val cert = HeldCertificate.Builder().addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName("127.0.0.1").signedBy(ca).build()
            HandshakeCertificates.Builder().heldCertificate(cert, ca.certificate).build()
        }

        private fun uuid() = UUID.randomUUID().toString()

        /**
         * One CA for the whole JVM, kept in a system property: a client reads the trust store when it
         * is built and may cache it, and Robolectric may load this class in more than one class loader.
         * The first call writes it to the trust store the JVM is told to use (or to a temporary one it
         * then names, for a run that set none).
         */
        private fun sharedCa(): HeldCertificate = synchronized(System.getProperties()) {
            // The lock is the JVM's one Properties object, which every class loader shares; a CA
            // already made by another loader or an earlier server is reused so the trust store on
            // disk still matches it.
            System.getProperty(CA_PROPERTY)?.let { return HeldCertificate.decode(it) }
            val ca = HeldCertificate.Builder().certificateAuthority(0).commonName("StandIn CA").build()
            // A trust store the JVM was already told to use is replaced by one holding only this
            // CA.
            val path = System.getProperty(STORE) ?: File.createTempFile("standin-truststore", ".p12").path.also {
                System.setProperty(STORE, it)
                System.setProperty("${STORE}Type", "PKCS12")
                System.setProperty("${STORE}Password", "standin")
            }
            val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("standin-ca", ca.certificate) }
            File(path).apply { parentFile?.mkdirs() }.outputStream().use {
                // Written with the password the JVM was given, else "standin", so the JVM can open
                // the store.
                store.store(it, (System.getProperty("${STORE}Password") ?: "standin").toCharArray())
            }
            // Certificate and private key as PEM together, which HeldCertificate.decode reads
            // back.
            System.setProperty(CA_PROPERTY, ca.certificatePem() + ca.privateKeyPkcs8Pem())
            ca
        }
    }
}
