/*
 * Builds the AReq parameters for one transaction and starts the challenge screen. The transaction
 * keeps only its context and id. The ephemeral key is held by SDKEphemeralKeyProvider, so
 * getAuthenticationRequestParameters needs the key generated by the service and throws if the
 * provider holds none. close deletes that shared key.
 */
package app.threeds.challenge.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.DeviceInfoAggregator
import co.solvilix.android.threeds.core.SdkAppIdManager
import co.solvilix.android.threeds.crypto.SDKEphemeralKeyProvider
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.ui.ChallengeActivity
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey

/**
 * One 3DS transaction: the AReq parameters, then an optional challenge.
 */
class ThreeDSTransaction internal constructor(private val context: Context, private val sdkTransID: String) {

    fun getAuthenticationRequestParameters(): AuthenticationRequestParameters {
        val publicKey = SDKEphemeralKeyProvider.sdkEphemPubKey ?: throw SDKRuntimeException("The transaction is closed.")
        // sdkEphemPubKey is the public key as a P-256 JWK JSON map, and device data is collected
        // again on every call.
        return AuthenticationRequestParameters(
            sdkTransID = sdkTransID,
            sdkAppID = SdkAppIdManager(context).sdkAppId,
            sdkReferenceNumber = SDK_REFERENCE_NUMBER,
            sdkEphemPubKey = ECKey.Builder(Curve.P_256, publicKey).build().toJSONObject(),
            messageVersion = MESSAGE_VERSION,
            deviceData = DeviceInfoAggregator(context).collectDeviceInformation()
        )
    }

    fun doChallenge(activity: Activity, challengeInformation: ChallengeInformation, receiver: ChallengeStatusReceiver, timeoutMins: Int) {
        // The receiver goes into a static field of the activity, since an Intent cannot carry it.
        // A second challenge replaces the first receiver.
        ChallengeActivity.challengeStatusReceiver = receiver
        activity.startActivity(
            Intent(activity, ChallengeActivity::class.java)
                .putExtra(ChallengeActivity.EXTRA_CHALLENGE_PARAMETERS, challengeInformation)
        )
    }

    /**
     * Deletes the ephemeral key. Closing twice does nothing more.
     */
    fun close() {
        SDKEphemeralKeyProvider.deleteKey()
    }

    private companion object {
        const val SDK_REFERENCE_NUMBER = "3DS_LOA_SDK_SOLV_020100_00001"
        const val MESSAGE_VERSION = "2.1.0"
    }
}
