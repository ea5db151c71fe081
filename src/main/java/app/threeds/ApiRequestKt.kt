@file:JvmName("ApiRequestKt")

package app.threeds

import app.threeds.net.ApiRequest
import okhttp3.Request

/**
 * The okhttp [Request] that each [ApiRequest.toRequest] returns: the request's payload sent to
 * its path with its method. The payload carries its own content type.
 */
internal fun toRequest(apiRequest: ApiRequest<*>): Request =
    Request.Builder()
        .url(apiRequest.path)
        .method(apiRequest.method.label, apiRequest.payload)
        .build()
