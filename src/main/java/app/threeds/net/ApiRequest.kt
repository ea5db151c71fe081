package app.threeds.net

import co.solvilix.android.threeds.data.ThreeDSObject
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody

/**
 * A request whose response is deserialized into [T].
 */
internal interface ApiRequest<T : ThreeDSObject> {
	val method: HttpMethod // the HTTP method
	val path: HttpUrl // the request URL
	val responseType: Class<T> // the type of the model for deserialization
	val payload: RequestBody // the request body
	fun toRequest(): Request // the request to send

	companion object {
		/**
		 * The literals are well-formed, so the throw only serves to turn the nullable parse result
		 * into a non-null MediaType.
		 */
		val jsonType: MediaType =
			"application/json;charset=UTF-8".toMediaTypeOrNull()
				?: throw IllegalArgumentException("Invalid content-type.")
		val joseType: MediaType =
			"application/jose;charset=UTF-8".toMediaTypeOrNull()
				?: throw IllegalArgumentException("Invalid content-type.")
	}
}
