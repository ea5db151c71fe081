package app.threeds.net

import android.os.Build
import co.solvilix.android.threeds.core.TLSPatch
import co.solvilix.android.threeds.core.ThreeDSConfig
import java.security.GeneralSecurityException
import java.util.Collections
import java.util.concurrent.TimeUnit
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

internal class ApiClient(
    val httpClient: OkHttpClient,
    val serializer: JsonSerializer
) {

    internal companion object ApiClientFactory {

        /**
         * Creates an instance of [ApiClient] configured with a custom [OkHttpClient] that uses
         * only TLS version 1.2 with a fixed set of cipher suites.
         *
         * On older platform versions the socket factory from [TLSPatch] is used instead.
         */
        fun create(): ApiClient {
            // The same limit applies separately to connect, write and read, so a request can take
            // longer than this value overall.
            val timeoutMillis = ThreeDSConfig.default.requestMaximumTimeoutMillis

            val clientBuilder = OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .addInterceptor(HeaderInterceptor())

            // Only versions above Lollipop get the restricted connection spec; pinning TLS 1.2
            // with these three AES-GCM suites means a server offering none of them fails the
            // handshake.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                val modernTls = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256
                    ).build()
                // Replacing the list with a single spec also drops cleartext connections.
                clientBuilder.connectionSpecs(Collections.singletonList(modernTls))
            } else {
                // Platform versions up to Android 5.0 use the TLS socket factory from `TLSPatch`.
                try {
                    clientBuilder.sslSocketFactory(
                        TLSPatch.TLSSocketFactory(),
                        TLSPatch.systemDefaultTrustManager()
                    )
                } catch (e: GeneralSecurityException) {
                    // Ignored; the client keeps its default socket factory.
                }
            }

            return ApiClient(
                httpClient = clientBuilder.build(),
                serializer = JsonSerializer()
            )
        }
    }
}
