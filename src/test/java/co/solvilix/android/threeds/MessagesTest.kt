/*
 * Checks how a CRes is read and validated and how a CReq and an Erro are written. The parse helper
 * starts from the base map, applies per-case overrides, writes the result with Jackson and reads
 * it back through JsonSerializer. Valid cases must equal text or a copy of it. Invalid cases must
 * throw SDKProtocolException with the given code and detail. The cases show the codes used: 201
 * for a missing field, 203 for a badly formed one, 101 for an unknown value, and 202 for an
 * unrecognised critical extension.
 */
package co.solvilix.android.threeds

import app.threeds.net.JsonSerializer
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.ChallengeSelectInfo
import co.solvilix.android.threeds.data.ImageInfo
import co.solvilix.android.threeds.data.models.*
import co.solvilix.android.threeds.data.toJSONObject
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.events.ErrorMessage
import co.solvilix.android.threeds.parameters.ChallengeParameters
import co.solvilix.android.threeds.parameters.ErrorMessageParameters
import com.fasterxml.jackson.databind.ObjectMapper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

class MessagesTest {
    /**
     * Three random UUIDs in lower case, used as the transaction IDs. An upper-cased one is
     * rejected below.
     */
    private val ids = List(3) { java.util.UUID.randomUUID().toString() }
    /**
     * A single message extension. With critical set to true, its ID "i" is not recognised and the
     * CRes is rejected with code 202.
     */
    private fun ext(critical: Boolean, data: Any = "v", name: String = "n") =
        mapOf("name" to name, "id" to "i", "criticalityIndicator" to critical, "data" to mapOf("k" to data))
    /**
     * A valid text-UI CRes. The 45-character header is accepted, while 46 characters are rejected.
     */
    private val base = mapOf(
        "threeDSServerTransID" to ids[0], "acsTransID" to ids[1], "sdkTransID" to ids[2],
        "messageType" to "CRes", "messageVersion" to "2.2.0", "challengeCompletionInd" to "N",
        "acsUiType" to "01", "challengeInfoHeader" to "h".repeat(45), "challengeInfoLabel" to "Code",
        "challengeInfoText" to "Enter it", "challengeInfoTextIndicator" to "Y", "submitAuthenticationLabel" to "Go",
        "resendInformationLabel" to "Resend", "whitelistingInfoText" to "Trust?",
        "issuerImage" to mapOf("medium" to "https://i/m.png"), "messageExtension" to listOf(ext(false))
    )
    /**
     * The model that base must be read as. The positional arguments follow ChallengeResponse's
     * constructor order, so adding a field there shifts them.
     */
    private val text = ChallengeResponse(
        ids[0], ids[1], ids[2], MessageType.CHALLENGE_RESPONSE, "2.2.0",
        ChallengeCompletionIndicator.CHALLENGE_NOT_COMPLETED, null, ACSUiType.TEXT, null, "h".repeat(45),
        "Code", "Enter it", ChallengeInfoTextIndicator.DISPLAY, null, "Go", "Resend", null, "Trust?",
        ImageInfo(medium = "https://i/m.png"), null, listOf(MessageExtension("n", "i", false, mapOf("k" to "v")))
    )

    /** The CRes JSON: [base] with the overrides, a null value leaving the field out. */
    private fun parse(vararg o: Pair<String, Any?>) = JsonSerializer().fromBytes(
        ObjectMapper().writeValueAsBytes((base + o).filterValues { it != null }), ChallengeResponse::class.java
    )

    /**
     * Converts to a Map so that comparisons ignore key order.
     */
    private fun json(o: JSONObject) = JsonSerializer().toMap(o.toString().toByteArray())

    @Test
    fun validCResOfEachUiTypeIsRead() {
        val select = listOf(mapOf("a" to "Apple"))
        val choices = listOf(ChallengeSelectInfo("Apple", "a"))
        // Maps each override array to the model it must produce. The empty array checks base
        // itself.
        mapOf(
            arrayOf<Pair<String, Any?>>() to text,
            arrayOf("acsUiType" to "02", "challengeSelectInfo" to select)
                to text.copy(acsUiType = ACSUiType.SINGLE_SELECT, challengeSelectInfoList = choices),
            arrayOf("acsUiType" to "03", "challengeSelectInfo" to select)
                to text.copy(acsUiType = ACSUiType.MULTI_SELECT, challengeSelectInfoList = choices),
            arrayOf("acsUiType" to "04", "oobContinueLabel" to "Done")
                to text.copy(acsUiType = ACSUiType.OOB, oobContinueLabel = "Done"),
            arrayOf("acsUiType" to "05", "acsHTML" to "<p/>") to text.copy(acsUiType = ACSUiType.HTML, acsHTML = "<p/>"),
            arrayOf("challengeCompletionInd" to "Y", "transStatus" to "N") to text.copy(
                challengeCompletionInd = ChallengeCompletionIndicator.CHALLENGE_COMPLETED,
                transStatus = TransactionStatus.NOT_AUTHENTICATED
            )
        ).forEach { (o, expected) -> assertEquals(expected, parse(*o)) }
    }

    /**
     * Takes the expected error code and detail, the overrides, and optionally the exception
     * message, which tells apart cases that share a code and detail.
     */
    private class Bad(val code: String, val detail: String, vararg val o: Pair<String, Any?>, val message: String? = null)

    private fun assertFails(cases: List<Bad>) = cases.forEach { c ->
        try {
            // If parse returns, fail throws an AssertionError, which this catch does not handle,
            // so the case fails and shows what was read.
            fail("${c.o.toList()} was read as ${parse(*c.o)}")
        } catch (e: SDKProtocolException) {
            val case = c.o.toList().toString()
            // The override list is the assertion message, so a failure names its case.
            assertEquals(case, c.code to c.detail, e.errorCode.value to e.errorDetail)
            c.message?.let { assertEquals(case, it, e.message) }
        }
    }

    @Test
    fun deserializersRejectBadValues() {
        // Four bad acsUiType values share this detail. Only the exception message distinguishes a
        // malformed value from reserved or invalid numbers.
        val acsUiType = "acsUiType invalid data element is detected."
        // An empty messageType counts as missing (201), while an unknown value gives 101. For
        // challengeInfoTextIndicator, an empty value gives 203 instead.
        assertFails(listOf(
            Bad("201", "messageType is missing.", "messageType" to ""),
            Bad("101", "Invalid messageType.", "messageType" to "CRES"),
            Bad("201", "acsUiType is missing.", "acsUiType" to ""),
            Bad("203", acsUiType, "acsUiType" to "1a"),
            Bad("203", acsUiType, "acsUiType" to "06", message = "acsUiType value was reserved for EMVCo future use."),
            Bad("203", acsUiType, "acsUiType" to "99", message = "acsUiType value was reserved for DS use."),
            Bad("203", acsUiType, "acsUiType" to "00", message = "acsUiType was invalided from receiving message."),
            Bad("201", "challengeCompletionInd is missing.", "challengeCompletionInd" to ""),
            Bad("203", "challengeCompletionInd invalid data element is detected.", "challengeCompletionInd" to "y"),
            Bad("203", "challengeInfoTextIndicator invalid data element is detected.", "challengeInfoTextIndicator" to ""),
            Bad("101", "Invalid challengeInfoTextIndicator.", "challengeInfoTextIndicator" to "X"),
        ))
    }

    /**
     * Null removes the key, and blank or empty strings count as missing. A UUID is only accepted
     * in lower case, so upper-casing sdkTransID gives 203. "CReq" is a known type but not a CRes,
     * so it gives 101. Too long a name or too many extensions (11 here) make the field invalid.
     */
    @Test
    fun validatorRejectsFieldsAgainstTheirAnnotations() = assertFails(listOf(
        Bad("201", "messageVersion is missing.", "messageVersion" to null),
        Bad("201", "threeDSServerTransID is missing.", "threeDSServerTransID" to ""),
        Bad("203", "acsTransID invalid data element is detected.", "acsTransID" to "not-a-uuid"),
        Bad("203", "sdkTransID invalid data element is detected.", "sdkTransID" to ids[2].uppercase()),
        Bad("101", "Invalid messageType.", "messageType" to "CReq"),
        Bad("201", "messageVersion is missing.", "messageVersion" to " "),
        Bad("203", "challengeInfoHeader invalid data element is detected.", "challengeInfoHeader" to "h".repeat(46)),
        Bad("203", "name invalid data element is detected.", "messageExtension" to listOf(ext(false, name = "n".repeat(65)))),
        Bad("203", "messageExtension invalid data element is detected.", "messageExtension" to List(11) { ext(false) }),
    ))

    /**
     * These rules depend on other fields. transStatus is required when challengeCompletionInd is
     * "Y". UI type "04" needs oobContinueLabel and "05" needs acsHTML. An empty selection list
     * counts as missing. Extension data of 8060 characters is rejected.
     */
    @Test
    fun conditionalRulesRejectMissingOrBlankFields() = assertFails(listOf(
        Bad("201", "acsUiType is missing.", "acsUiType" to null),
        Bad("203", "resendInformationLabel invalid data element is detected.", "resendInformationLabel" to " "),
        // An unknown transStatus is read as null.
        Bad("201", "transStatus is missing.", "challengeCompletionInd" to "Y", "transStatus" to "Z"),
        Bad("201", "oobContinueLabel is missing.", "acsUiType" to "04"),
        Bad("201", "acsHTML is missing.", "acsUiType" to "05"),
        Bad("201", "submitAuthenticationLabel is missing.", "submitAuthenticationLabel" to null),
        Bad("201", "challengeInfoText is missing.", "challengeInfoText" to " "),
        Bad("201", "challengeSelectInfoList is missing.", "acsUiType" to "02", "challengeSelectInfo" to listOf<Any>()),
        Bad("201", "challengeInfoLabel is missing.", "challengeInfoLabel" to ""),
        Bad("202", "ID of critical Message Extension was not recognised.", "messageExtension" to listOf(ext(true))),
        Bad("203", "data invalid data element is detected.", "messageExtension" to listOf(ext(false, "d".repeat(8060)))),
    ))

    @Test
    fun creqAndErroAreWrittenWithProtocolNamesAndErroIsReadBack() {
        val info = ChallengeInformation(ids[0], ids[1], "jws", ids[2], null, "2.2.0", "ref")
        val head = mapOf("threeDSServerTransID" to ids[0], "acsTransID" to ids[1], "sdkTransID" to ids[2], "messageVersion" to "2.2.0")
        // Sets every optional CReq field, so each has to appear in the written JSON.
        val creq = ChallengeParameters(info).copy(
            challengeDataEntry = "123", challengeNoDataEntry = ChallengeNoDataEntry.NO_DATA_ENTRY,
            whitelistingDataEntry = WhitelistingDataEntry.WHITELISTED, cancelSource = ChallengeCancelSource.CARDHOLDER_CANCEL,
            htmlDataEntry = "a=b", oobContinued = true, resendChallenge = ResendChallenge.RESEND
        )
        // Protocol names differ from property names. For example, challengeNoDataEntry is written
        // as challengeNoEntry and cancelSource as challengeCancel. Enums become "Y" or "01", and
        // oobContinued stays a boolean.
        assertEquals(head + mapOf(
            "messageType" to "CReq", "challengeDataEntry" to "123", "challengeNoEntry" to "Y", "whitelistingDataEntry" to "Y",
            "challengeCancel" to "01", "challengeHTMLDataEntry" to "a=b", "oobContinue" to true, "resendChallenge" to "Y"
        ), json(creq.toJSONObject()))

        // dataMissing gives code 201 with the detail "<field> is missing.".
        val failure = SDKProtocolException.dataMissing("acsHTML")
        val erro = ErrorMessageParameters(info, failure).toJSONObject()
        // The Erro names the CRes as the message in error and "C" as the component.
        assertEquals(head + mapOf(
            "messageType" to "Erro", "errorCode" to "201", "errorMessageType" to "CRes", "errorComponent" to "C",
            "errorDescription" to failure.errorDescription, "errorDetail" to "acsHTML is missing."
        ), json(erro))
        // Reading the written Erro back gives the same values as typed constants, which confirms
        // the round trip.
        assertEquals(
            ErrorMessage(ids[0], ids[1], ids[2], "2.2.0", ErrorCode.DataMissing, ThreeDSComponent.THREE_DS_SDK,
                failure.errorDescription, "acsHTML is missing.", MessageType.CHALLENGE_RESPONSE),
            JsonSerializer().fromBytes(erro.toString().toByteArray(), ErrorMessage::class.java)
        )
    }
}
