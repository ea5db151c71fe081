/*
 * Holds a single value, Y, for the no-data-entry flag in JSON.
 */
package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonProperty

@Suppress("EnumEntryName")
internal enum class ChallengeNoDataEntry(val value: String) {
    @JsonProperty("Y") NO_DATA_ENTRY("Y");
}
