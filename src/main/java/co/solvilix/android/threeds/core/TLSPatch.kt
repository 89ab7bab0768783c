/*
 * Provides a socket factory whose sockets offer only TLS 1.2. It is built on an SSLContext
 * initialised with the platform's default X509 trust manager. Every createSocket overload
 * delegates to that context's factory and then restricts the protocols; the cipher suite lists
 * pass through unchanged.
 */
package co.solvilix.android.threeds.core

import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS 1.2 for platforms that have it but do not enable it by default.
 */
object TLSPatch {

    /**
     * The system's socket factory with TLS 1.2 enabled on every socket it makes.
     */
    class TLSSocketFactory : SSLSocketFactory() {
        /**
         * A null key manager means no client certificate is offered; a null SecureRandom leaves
         * the randomness source to the provider.
         */
        private val delegate: SSLSocketFactory =
            SSLContext.getInstance("TLSv1.2").apply { init(null, arrayOf(systemDefaultTrustManager()), null) }.socketFactory

        override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites
        override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites
        override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean) = enable(delegate.createSocket(s, host, port, autoClose))
        override fun createSocket(host: String, port: Int) = enable(delegate.createSocket(host, port))
        override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int) = enable(delegate.createSocket(host, port, localHost, localPort))
        override fun createSocket(host: InetAddress, port: Int) = enable(delegate.createSocket(host, port))
        override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int) = enable(delegate.createSocket(address, port, localAddress, localPort))

        /**
         * Sockets that are not SSLSocket come back untouched. On an SSLSocket the enabled list is
         * replaced, which turns every other protocol version off.
         */
        private fun enable(socket: Socket): Socket = socket.apply { (this as? SSLSocket)?.enabledProtocols = arrayOf("TLSv1.2") }
    }

    fun systemDefaultTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the platform's default trusted CA store.
        factory.init(null as KeyStore?)
        // first() throws NoSuchElementException if no X509 trust manager is returned.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }
}
