package app.threeds.net

import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.validation.Validator
import co.solvilix.android.threeds.errors.SDKProtocolException
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.exc.InvalidFormatException
import com.fasterxml.jackson.databind.exc.MismatchedInputException
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.MissingKotlinParameterException
import java.io.IOException
import org.json.JSONObject

/**
 * Maps protocol messages to and from JSON. The failures each method catches are rethrown as
 * SDKProtocolException, so callers see a single error type.
 */
class JsonSerializer {

    /**
     * Built per JsonSerializer instance. JoseSecureChannel reads the ACS content with this mapper
     * directly.
     */
    val objectMapper: ObjectMapper = ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false) // ignore unknown properties in JSON
        .configure(DeserializationFeature.FAIL_ON_NUMBERS_FOR_ENUMS, true) // fail if you see numerical ID of enum values, instead of names
        .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true) // allow unknown enum values and map them to `null` instead of throwing an exception
        .setSerializationInclusion(JsonInclude.Include.NON_NULL) // include only non-null properties on serialization
        .registerModule(KotlinModule()) // enable reflective Kotlin support for Jackson

    /**
     * Catch order matters. MissingKotlinParameterException and InvalidFormatException extend
     * MismatchedInputException, which extends JsonMappingException, so the narrower types must
     * come first. SDKProtocolException from Validator must be caught before Exception, or it would
     * be wrapped a second time.
     */
    fun <T : Any> fromBytes(data: ByteArray, klass: Class<T>): T {
        try {

            // Any JSON value that cannot be read as klass lands in one of the catches below.
            val model = objectMapper.readerFor(klass).readValue<T>(data)

            // validate data when parsed from JSON
            Validator().validate(model)

            // Returned only after validation passed.
            return model

        } catch (e: MissingKotlinParameterException) {
            // Reports the constructor parameter that had no value in the JSON.
            throw SDKProtocolException.dataMissing(e.parameter.name, e)
        } catch (e: InvalidFormatException) {
            // A value that could not be converted to its target type is reported by that type's
            // simple name.
            throw SDKProtocolException.invalidFormat(e.targetType.simpleName, e)
        } catch (e: MismatchedInputException) {

            // empty input is reported by Jackson as a mismatched input
            if ((e.message ?: "").startsWith("No content to map")) {
                throw SDKProtocolException(
                    ErrorCode.InvalidMessage,
                    "No data from receiving message.",
                    "Invalid message from receiving message.",
                    e
                )
            }

            // Any other shape mismatch, such as an array where an object is expected, is reported
            // by the target type's simple name.
            throw SDKProtocolException.invalidMessage(e.targetType.simpleName, e)
        } catch (e: JsonMappingException) {
            // Validation errors thrown during deserialization arrive wrapped in
            // JsonMappingException.
            val sdkProtocolException = e.cause as? SDKProtocolException

            // sometimes, Jackson wraps our exceptions thrown from deserialization, with this intermediate type; in
            // that case we would like to unwrap it back to the inner value
            throw sdkProtocolException ?: SDKProtocolException.invalidMessage(cause = e)
        } catch (e: SDKProtocolException) {
            // Rethrown unchanged so validation errors keep their own error code.
            throw e
        } catch (e: Exception) {
            // Anything else thrown while reading or validating becomes invalidMessage.
            throw SDKProtocolException.invalidMessage(cause = e)
        }
    }

    fun <T : Any> toBytes(model: T): ByteArray {
        try {
            return objectMapper.writeValueAsBytes(model)
        } catch (e: JsonProcessingException) {
            // Write failures become SDKProtocolException like read failures.
            throw SDKProtocolException.invalidMessage(cause = e)
        }
    }

    /**
     * Reads any JSON object into a String-keyed map without a model class. Read errors, including
     * JsonProcessingException, are IOExceptions and become SDKProtocolException.
     */
    fun toMap(data: ByteArray): Map<String, Any> {
        try {
            // Input that is not a JSON object, or is empty, fails as an IOException.
            return objectMapper.readerFor(MapTypeReference()).readValue<Map<String, Any>>(data)
        } catch (e: IOException) {
            throw SDKProtocolException.invalidMessage(cause = e)
        }
    }

    fun <T : Any> toJsonObject(data: T): JSONObject {
        try {
            // Goes through a JSON string so the JSONObject follows the mapper's rules, for example
            // leaving out null properties.
            val json = objectMapper.writeValueAsString(data)
            return JSONObject(json)
        } catch (e: IllegalArgumentException) {
            throw SDKProtocolException.invalidMessage(cause = e)
        }
    }
}
