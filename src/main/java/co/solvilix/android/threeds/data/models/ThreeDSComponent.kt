package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The component that found an error, as errorComponent in an Erro message.
 */
@Suppress("EnumEntryName")
enum class ThreeDSComponent(val value: String) {
    /**
     * JsonProperty sets the JSON text; keep it equal to value.
     */
    @JsonProperty("C") THREE_DS_SDK("C"),
    @JsonProperty("S") THREE_DS_SERVER("S"),
    @JsonProperty("D") DIRECTORY_SERVER("D"),
    @JsonProperty("A") ACCESS_CONTROL_SERVER("A");
}
