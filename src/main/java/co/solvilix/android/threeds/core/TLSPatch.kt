package co.solvilix.android.threeds.core

import java.net.InetAddress
import java.net.Socket
import java.security.GeneralSecurityException
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Android supports TLS 1.2 from API 16 but enables it by default only from API 20, so older
 * platforms need a socket factory that switches it on.
 */
internal object TLSPatch {

    /**
     * Creates its sockets through a TLS context that trusts the system's CAs, with TLS 1.2 as
     * their only enabled protocol.
     */
    class TLSSocketFactory : SSLSocketFactory() {

        /**
         * No key managers are given, so no client certificate is offered; trust comes from the
         * system's CAs.
         */
        private val delegate: SSLSocketFactory = SSLContext.getInstance("TLS")
            .apply { init(null, arrayOf(systemDefaultTrustManager()), null) }
            .socketFactory

        override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

        override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

        override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
            enableTls12(delegate.createSocket(s, host, port, autoClose))

        override fun createSocket(host: String, port: Int): Socket =
            enableTls12(delegate.createSocket(host, port))

        override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
            enableTls12(delegate.createSocket(host, port, localHost, localPort))

        override fun createSocket(host: InetAddress, port: Int): Socket =
            enableTls12(delegate.createSocket(host, port))

        override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
            enableTls12(delegate.createSocket(address, port, localAddress, localPort))

        /**
         * Every createSocket override must pass through here, or its socket keeps the platform's
         * protocols. Only TLSv1.2 stays enabled, so other TLS versions are off. A socket that is
         * not an SSLSocket is returned unchanged.
         */
        private fun enableTls12(socket: Socket): Socket {
            (socket as? SSLSocket)?.enabledProtocols = arrayOf("TLSv1.2")
            return socket
        }
    }

    /**
     * The platform's default X.509 trust manager, which okhttp needs alongside a custom socket
     * factory.
     */
    fun systemDefaultTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the platform's installed CA certificates.
        factory.init(null as KeyStore?)
        // Throws rather than returning null, as callers need a trust manager.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
            ?: throw GeneralSecurityException("No X509TrustManager in the default trust managers.")
    }
}
