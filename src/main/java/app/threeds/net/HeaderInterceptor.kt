package app.threeds.net

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Asks for JSON replies (the 3DS Server's) and JOSE replies (the ACS's encrypted ones) on every
 * request, so [HttpExecutor] can tell them apart by their Content-Type.
 */
internal class HeaderInterceptor : Interceptor {

    /**
     * header() replaces any Accept header that a request set itself.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header("Accept", "application/json, application/jose")
                .build()
        )
}
