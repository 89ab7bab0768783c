/*
 * Reads 27 telephony values, coded A001 to A027, and turns each into a Result. Reads that need
 * READ_PHONE_STATE or related permissions are guarded by a permission check, a catch of
 * SecurityException, or both. Reads tied to a platform level are guarded by SDK_INT. When a guard
 * fails, the value is recorded as a Failure with a reason and nothing is thrown. collect computes
 * each value in turn and then lists them in the same order as their codes.
 */
package app.device.info

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telecom.TelecomManager
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import co.solvilix.android.threeds.errors.DataParameterUnavailability

class TelephonyDataSource(private val context: Context) : DeviceDataProvider {

    /**
     * Fetched and cast when the object is constructed, so building this class needs the telephony
     * service to be present.
     */
    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    override fun collect(): List<DeviceData> {
        // Read once so that every level check below compares against the same number.
        val sdkVersion = Build.VERSION.SDK_INT

        // The permission is checked first. On levels above O, meaning O_MR1 onward, the IMEI is
        // read; older levels use deviceId. The catch handles a platform that refuses the IMEI even
        // after the check passes.
        val deviceId = if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (sdkVersion > Build.VERSION_CODES.O) {
                try {
                    telephonyManager.imei.toResult()
                } catch (e: SecurityException) {
                    Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            } else {
                telephonyManager.deviceId.toResult()
            }
        } else {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

        // The subscriber ID is read with no permission check, so the catch alone turns a refusal
        // into NullOrBlankValue.
        val subscriberId = try {
            telephonyManager.subscriberId.toResult()
        } catch (e: SecurityException) {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

        // Without READ_PHONE_STATE the deprecated getter is never called, and the result is
        // NullOrBlankValue.
        val deviceSoftwareVersion = if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            @Suppress("DEPRECATION")
            telephonyManager.deviceSoftwareVersion.toResult()
        } else {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

        // Guarded by the permission check only; unlike the device ID, this read has no catch
        // around it.
        val groupIdLevel1 = if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            telephonyManager.groupIdLevel1.toResult()
        } else {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

        // Holding any one of these three permissions is enough to request the number. Newer levels
        // no longer take READ_PHONE_STATE for it, and their SecurityException becomes NullOrBlankValue.
        val line1Number =
            if (
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
            ) {
                try {
                    telephonyManager.line1Number.toResult()
                } catch (e: SecurityException) {
                    Result.Failure(DataParameterUnavailability.NullOrBlankValue)
                }
            } else {
                Result.Failure(DataParameterUnavailability.NullOrBlankValue)
            }

        // Below KITKAT the two MMS values are recorded as NullOrBlankValue, not as a version
        // failure.
        val mmsUAProfUrl = if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            telephonyManager.mmsUAProfUrl.toResult()
        } else {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

        val mmsUserAgent = if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            telephonyManager.mmsUserAgent.toResult()
        } else {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

        // Each known constant maps to its own name, for example NETWORK_TYPE_LTE becomes
        // "NETWORK_TYPE_LTE". Any other value, or a read that newer levels refuse without
        // READ_PHONE_STATE, becomes null before toResult.
        val networkType = (try { telephonyManager.networkType } catch (e: SecurityException) { null }).let {
            // The caught case gives a null Int, which matches no constant and falls to else like
            // any unknown code.
            when (it) {
                TelephonyManager.NETWORK_TYPE_UNKNOWN   -> "NETWORK_TYPE_UNKNOWN"
                TelephonyManager.NETWORK_TYPE_GPRS      -> "NETWORK_TYPE_GPRS"
                TelephonyManager.NETWORK_TYPE_EDGE      -> "NETWORK_TYPE_EDGE"
                TelephonyManager.NETWORK_TYPE_UMTS      -> "NETWORK_TYPE_UMTS"
                TelephonyManager.NETWORK_TYPE_CDMA      -> "NETWORK_TYPE_CDMA"
                TelephonyManager.NETWORK_TYPE_EVDO_0    -> "NETWORK_TYPE_EVDO_0"
                TelephonyManager.NETWORK_TYPE_EVDO_A    -> "NETWORK_TYPE_EVDO_A"
                TelephonyManager.NETWORK_TYPE_1xRTT     -> "NETWORK_TYPE_1xRTT"
                TelephonyManager.NETWORK_TYPE_HSDPA     -> "NETWORK_TYPE_HSDPA"
                TelephonyManager.NETWORK_TYPE_HSUPA     -> "NETWORK_TYPE_HSUPA"
                TelephonyManager.NETWORK_TYPE_HSPA      -> "NETWORK_TYPE_HSPA"
                TelephonyManager.NETWORK_TYPE_IDEN      -> "NETWORK_TYPE_IDEN"
                TelephonyManager.NETWORK_TYPE_EVDO_B    -> "NETWORK_TYPE_EVDO_B"
                TelephonyManager.NETWORK_TYPE_LTE       -> "NETWORK_TYPE_LTE"
                TelephonyManager.NETWORK_TYPE_EHRPD     -> "NETWORK_TYPE_EHRPD"
                TelephonyManager.NETWORK_TYPE_HSPAP     -> "NETWORK_TYPE_HSPAP"
                TelephonyManager.NETWORK_TYPE_GSM       -> "NETWORK_TYPE_GSM"
                TelephonyManager.NETWORK_TYPE_TD_SCDMA  -> "NETWORK_TYPE_TD_SCDMA"
                TelephonyManager.NETWORK_TYPE_IWLAN     -> "NETWORK_TYPE_IWLAN"
                TelephonyManager.NETWORK_TYPE_NR        -> "NETWORK_TYPE_NR"
                else -> null
            }
        }.toResult()

        // From M onward the count is stored as text, for example "2", and wrapped directly in
        // Success. Older levels get a version failure.
        val phoneCount = if (sdkVersion >= Build.VERSION_CODES.M) {
            Result.Success(telephonyManager.phoneCount.toString())
        } else {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

        // Read with no guard. The integer constant is stored as its decimal text, so a value of 1
        // becomes "1". The SIM state below is handled the same way.
        val phoneType = Result.Success(telephonyManager.phoneType.toString())

        // Guarded twice: the permission check skips the call, and the catch covers a refusal that
        // still happens after the check.
        val simSerialNumber = if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                telephonyManager.simSerialNumber.toResult()
            } catch (e: SecurityException) {
                Result.Failure(DataParameterUnavailability.NullOrBlankValue)
            }
        } else {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

        val simState = Result.Success(telephonyManager.simState.toString())

        // The voice mail tag and number are both read only with READ_PHONE_STATE and have no catch
        // around them.
        val voiceMailTag = if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            telephonyManager.voiceMailAlphaTag.toResult()
        } else {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

        val voiceMailNumber = if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            telephonyManager.voiceMailNumber.toResult()
        } else {
            Result.Failure(DataParameterUnavailability.NullOrBlankValue)
        }

        // Stored as "true" or "false" from M onward; older levels get a version failure.
        val isHearingAidCompatibilitySupported = if (sdkVersion >= Build.VERSION_CODES.M) {
            Result.Success(telephonyManager.isHearingAidCompatibilitySupported.toString())
        } else {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

        // Newer platforms report TTY support through TelecomManager, which needs READ_PHONE_STATE
        val isTtySupported = when {
            // The range is inclusive, so M, N, N_MR1, O and O_MR1 all read the flag from
            // TelephonyManager.
            sdkVersion in Build.VERSION_CODES.M..Build.VERSION_CODES.O_MR1
                    -> Result.Success(telephonyManager.isTtyModeSupported.toString())
            // From P onward the value comes from TelecomManager. A missing permission here is
            // recorded as a version failure, not as NullOrBlankValue.
            sdkVersion > Build.VERSION_CODES.O_MR1 -> {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // Fetched only on this branch, on every collect call.
                    val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
                    telecomManager.isTtySupported.toString().toResult()
                } else {
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                }
            }
            else -> Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

        // Starts at LOLLIPOP_MR1, one level later than the SMS check below.
        val isVoiceCapable = if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Result.Success(telephonyManager.isVoiceCapable.toString())
        } else {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

        // Stored as "true" or "false" from M onward; older levels get a version failure.
        val isWorldPhone = if (sdkVersion >= Build.VERSION_CODES.M) {
            Result.Success(telephonyManager.isWorldPhone.toString())
        } else {
            Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
        }

        // Codes run A001 to A027 in this order. The country, operator, SIM operator, ICC card and
        // roaming values are read inline with no permission or level guard. Booleans reach
        // toResult as "true" or "false".
        return listOf(
            DeviceDataImpl("Device ID", "A001", deviceId),
            DeviceDataImpl("Subscriber ID", "A002", subscriberId),
            DeviceDataImpl("IMEI software version", "A003", deviceSoftwareVersion),
            DeviceDataImpl("Group identifier level 1", "A004", groupIdLevel1),
            DeviceDataImpl("Line 1 number", "A005", line1Number),
            DeviceDataImpl("MMS user agent profile URL", "A006", mmsUAProfUrl),
            DeviceDataImpl("MMS user agent", "A007", mmsUserAgent),
            DeviceDataImpl("Network country ISO", "A008", telephonyManager.networkCountryIso.toResult()),
            DeviceDataImpl("Network operator", "A009", telephonyManager.networkOperator.toResult()),
            DeviceDataImpl("Network operator name", "A010", telephonyManager.networkOperatorName.toResult()),
            DeviceDataImpl("Network type", "A011", networkType),
            DeviceDataImpl("Phone count", "A012", phoneCount),
            DeviceDataImpl("Phone type", "A013", phoneType),
            DeviceDataImpl("Sim Country ISO", "A014", telephonyManager.simCountryIso.toResult()),
            DeviceDataImpl("Sim operator", "A015", telephonyManager.simOperator.toResult()),
            DeviceDataImpl("Sim operator name", "A016", telephonyManager.simOperatorName.toResult()),
            DeviceDataImpl("Sim serial number", "A017", simSerialNumber),
            DeviceDataImpl("Sim state", "A018", simState),
            DeviceDataImpl("Voice mail alpha tag", "A019", voiceMailTag),
            DeviceDataImpl("Voice mail number", "A020", voiceMailNumber),
            DeviceDataImpl("Has ICC card", "A021", telephonyManager.hasIccCard().toString().toResult()),
            DeviceDataImpl("Is hearing aid compatibility supported", "A022", isHearingAidCompatibilitySupported),
            DeviceDataImpl("Is network roaming", "A023", telephonyManager.isNetworkRoaming.toString().toResult()),
            DeviceDataImpl(
                "Is SMS capable", "A024", if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    // From LOLLIPOP onward the flag is wrapped directly in Success as "true" or
                    // "false".
                    Result.Success(telephonyManager.isSmsCapable.toString())
                } else {
                    Result.Failure(DataParameterUnavailability.PlatformVersionNotSupportedOrDeprecated)
                }
            ),
            DeviceDataImpl("Is TTY supported", "A025", isTtySupported),
            DeviceDataImpl("Is voice capable", "A026", isVoiceCapable),
            DeviceDataImpl("Is world phone", "A027", isWorldPhone)
        )
    }
}
