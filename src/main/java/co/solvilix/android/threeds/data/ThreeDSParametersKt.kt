/*
 * Serializes a parameter object to JSON text with Jackson and wraps that text in an org.json
 * JSONObject.
 */
@file:JvmName("ThreeDSParametersKt")

package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.errors.SDKProtocolException
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import org.json.JSONObject

fun ThreeDSParameters.toJSONObject(): JSONObject {
    // A new mapper is built on each call, and null properties are left out of the output; the
    // deserialization settings play no part in this write-only use.
    val objectMapper = ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(DeserializationFeature.FAIL_ON_NUMBERS_FOR_ENUMS, true)
        .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
        .setSerializationInclusion(JsonInclude.Include.NON_NULL)
        .registerModule(KotlinModule())

    val json = try {
        objectMapper.writeValueAsString(this)
    } catch (e: IllegalArgumentException) {
        // An IllegalArgumentException from the mapper is rethrown as an invalid-message protocol
        // error, and the original exception is kept as the cause.
        throw SDKProtocolException.invalidMessage(cause = e)
    }
    return JSONObject(json)
}
