package co.solvilix.android.threeds.core

import android.content.Context
import app.device.info.DataCollectionController
import app.device.info.DeviceDataCollector
import app.threeds.sdk.challenge.warning.SecurityWarning
import app.threeds.sdk.challenge.warning.WarningDataController
import app.threeds.sdk.challenge.warning.WarningDataControllerImpl
import co.solvilix.android.threeds.data.DeviceData
import co.solvilix.android.threeds.data.hasData
import org.json.JSONArray
import org.json.JSONObject

/**
 * Class that aggregates the device information and security warnings and transforms them in a specific string format.
 *
 * @param dataCollectionController The data collection controller used for the collection of device information.
 * @param warningDataController The security warning controller used to find all security warnings.
 * @property dataVersion The current version of the device information data format.
 */
class DeviceInfoAggregator internal constructor(
    dataCollectionController: DataCollectionController,
    warningDataController: WarningDataController,
    private val dataVersion: String = "1.4"
) {

    /**
     * Device data and warnings are gathered once, at construction. Every collectDeviceInformation
     * call reuses these lists.
     */
    private val deviceDataList: List<DeviceData> = dataCollectionController.collect()
    private val securityWarningList: List<SecurityWarning> = warningDataController.getWarnings()

    constructor(context: Context) : this(
        DeviceDataCollector(
            context,
            SdkAppIdManager(context).sdkAppId
        ),
        WarningDataControllerImpl()
    )

    private fun getDeviceDataJson(): JSONObject? {
        // Entries with data go under DD and entries without go under DPNA, so each entry lands in
        // exactly one section.
        val deviceData = deviceDataList.filter { it.hasData }
        // An empty section returns null, and its key is then left out of the output.
        if (deviceData.isEmpty()) {
            return null
        }

        val deviceDataJson = JSONObject()
        deviceData.forEach {
            // JSONObject.put overwrites, so with a duplicate identifier the last entry wins.
            deviceDataJson.put(it.identifier, it.result.getResultString())
        }
        return deviceDataJson
    }

    private fun getDPNAJson(): JSONObject? {
        val dpnaData = deviceDataList.filter { !it.hasData }
        if (dpnaData.isEmpty()) {
            return null
        }

        val dpnaDataJson = JSONObject()
        dpnaData.forEach {
            dpnaDataJson.put(it.identifier, it.result.getResultString())
        }
        return dpnaDataJson
    }

    private fun getSecurityWarnings(): JSONArray? {
        if (securityWarningList.isEmpty()) {
            return null
        }

        // Only each warning's value is kept.
        return JSONArray(securityWarningList.map { it.value })
    }

    /**
     * Collects all device information and transforms it into the correct string format (JSON).
     *
     * @return The collected device information in the correct string format.
     */
    fun collectDeviceInformation(): String {
        // DV is always present. DD, DPNA and SW appear only when non-empty: with no warnings and
        // every entry holding data, the output is {"DV":"1.4","DD":{...}}.
        val deviceInfoJson = JSONObject()
        // DataVersion (DV)
        deviceInfoJson.put("DV", dataVersion)
        // DeviceData (DD)
        getDeviceDataJson()?.let {
            deviceInfoJson.put("DD", it)
        }
        // Data Permission Not Accepted (DPNA)
        getDPNAJson()?.let {
            deviceInfoJson.put("DPNA", it)
        }
        // SecurityWarnings
        getSecurityWarnings()?.let {
            deviceInfoJson.put("SW", it)
        }
        return deviceInfoJson.toString()
    }
}
