/*
 * Covers three device-data rules on their own: how a missing value becomes its unavailability
 * code, how entries are ordered, and root detection from a list of paths.
 */
package app.device.info

import android.Manifest
import app.threeds.sdk.challenge.warning.SecurityWarning
import app.threeds.sdk.challenge.warning.WarningDataControllerImpl
import co.solvilix.android.threeds.data.DeviceDataImpl
import co.solvilix.android.threeds.data.Result
import co.solvilix.android.threeds.data.toResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DeviceInfoRulesTest {

    @Test
    fun reportsEachUnavailabilityWithItsReason() {
        // Null and blank strings both become RE04; any other string is kept as it is.
        assertEquals(listOf("RE04", "RE04", "x"), listOf(null, " ", "x").map { it.toResult().getResultString() })
        val app = RuntimeEnvironment.getApplication()
        fun mac() = WifiDataSource(app).collect().first { it.identifier == "A028" }.result.getResultString()
        // Without the Wi-Fi state permission, the MAC entry A028 reports RE03.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_WIFI_STATE)
        assertEquals("RE03", mac())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE)
        // From M on the MAC address is hidden from apps.
        assertEquals("RE02", mac())
    }

    @Test
    fun ordersCommonIdentifiersFirstThenByNumber() {
        // C identifiers sort before A ones, and within a prefix by number, so 002 comes before
        // 010.
        val ids = listOf("A010", "C010", "A002", "C002")
            .map { DeviceDataImpl(it, it, Result.Success(it)) }.sortedWith(DeviceDataComparator()).map { it.identifier }
        assertEquals(listOf("C002", "C010", "A002", "A010"), ids)
    }

    @Test
    fun warnsOfRootOnlyWhereSuExists() {
        // Any existing file at a listed path counts as su; the default path list finds none here.
        val su = File.createTempFile("su_", "")
        assertEquals(listOf(SecurityWarning.ROOTED), WarningDataControllerImpl(listOf(su.path)).getWarnings())
        assertEquals(emptyList<SecurityWarning>(), WarningDataControllerImpl().getWarnings())
    }
}
