/*
 * Keeps the generic Map<String, Any> type for Jackson readers despite erasure.
 */
package app.threeds.net

import com.fasterxml.jackson.core.type.TypeReference

class MapTypeReference: TypeReference<Map<String, Any>>()
