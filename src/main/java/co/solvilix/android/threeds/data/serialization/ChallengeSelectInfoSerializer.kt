/*
 * Writes a ChallengeSelectInfo as a one-field JSON object, with value as the field name and label
 * as its text, the shape ChallengeSelectInfoDeserializer reads.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.ChallengeSelectInfo
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider

internal class ChallengeSelectInfoSerializer : JsonSerializer<ChallengeSelectInfo>() {
    override fun serialize(value: ChallengeSelectInfo?, gen: JsonGenerator?, serializers: SerializerProvider?) {
        // A null value or generator writes nothing, not even a JSON null.
        if (gen != null && value != null) {
            gen.writeStartObject()
            gen.writeStringField(value.value, value.label)
            gen.writeEndObject()
        }
    }
}
