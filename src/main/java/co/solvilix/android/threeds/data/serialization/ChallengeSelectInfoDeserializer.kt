/*
 * Reads a JSON object such as {"01": "Mobile"} into a ChallengeSelectInfo. The field's text
 * becomes the first constructor argument and its name the second.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.ChallengeSelectInfo
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

class ChallengeSelectInfoDeserializer : JsonDeserializer<ChallengeSelectInfo>() {
    override fun deserialize(jp: JsonParser?, ctxt: DeserializationContext?): ChallengeSelectInfo? {
        val codec = jp?.codec
        // Without a parser or codec the tree is null, and the method returns null rather than
        // throwing.
        val rootTree = if (jp != null && codec != null) codec.readTree<JsonNode>(jp) else null

        // Only the first field of the object is read: its text and its name.
        return rootTree?.fields()?.next()?.let { jsonEntry ->
            ChallengeSelectInfo(jsonEntry.value.textValue(), jsonEntry.key)
        }
    }
}
