/*
 * Enumerates the ACS user interface types, each with its two-digit code; JSON reading goes through
 * ACSUiTypeDeserializer, while each JsonProperty name equals its value, so writing emits that
 * code.
 */
package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.serialization.ACSUiTypeDeserializer
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@Suppress("EnumEntryName")
@JsonDeserialize(using = ACSUiTypeDeserializer::class)
internal enum class ACSUiType(val value: String) {
    @JsonProperty("01") TEXT("01"),
    @JsonProperty("02") SINGLE_SELECT("02"),
    @JsonProperty("03") MULTI_SELECT("03"),
    @JsonProperty("04") OOB("04"),
    @JsonProperty("05") HTML("05");
}
