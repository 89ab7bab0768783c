/*
 * Builds a ChallengeViewModel with an ApiClient whose OkHttp client uses the configured maximum
 * request timeout for connecting, writing and reading. On API levels above 21 the client allows
 * only TLS 1.2 with three AES-128-GCM cipher suites. On level 21 and below it tries a TLSPatch
 * socket factory with the system default trust manager instead. Any other requested class throws
 * IllegalArgumentException.
 */
package app.challenge.viewmodel

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.challenge.network.ApiClient
import app.challenge.network.JsonConverter
import app.challenge.security.ChallengeParametersBuilder
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.TLSPatch
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.models.ChallengeInformation
import java.security.GeneralSecurityException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

internal class ChallengeViewModelFactory(
    private val challengeInfo: ChallengeInformation,
    private val statusReceiver: ChallengeStatusReceiver?,
    private val transactionSecureChannel: ChallengeParametersBuilder,
    private val coroutineScope: CoroutineScope
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Identity comparison, so a subclass of ChallengeViewModel is not matched and falls
        // through to the exception.
        if (modelClass === ChallengeViewModel::class.java) {
            // One value bounds each of the three phases separately, so each phase alone may take
            // up to this many milliseconds.
            val timeoutMillis = ThreeDSConfig.default.requestMaximumTimeoutMillis
            val builder = OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            if (Build.VERSION.SDK_INT > 21) {
                // Starting from MODERN_TLS and overriding versions and suites leaves TLS 1.2 with
                // the three listed suites; a server offering none of them fails the handshake.
                val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build()
                // This replaces OkHttp's default spec list, so no cleartext spec remains and plain
                // HTTP URLs are refused.
                builder.connectionSpecs(listOf(spec))
            } else {
                try {
                    builder.sslSocketFactory(
                        TLSPatch.TLSSocketFactory(),
                        TLSPatch.systemDefaultTrustManager()
                    )
                } catch (ex: GeneralSecurityException) {
                    // Ignored: the client keeps the platform's default socket factory.
                }
            }

            // The unchecked cast holds because modelClass was checked to be exactly
            // ChallengeViewModel.
            return ChallengeViewModel(
                transactionSecureChannel,
                challengeInfo,
                coroutineScope,
                statusReceiver,
                ApiClient(builder.build(), JsonConverter())
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
