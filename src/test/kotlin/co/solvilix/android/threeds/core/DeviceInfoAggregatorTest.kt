package co.solvilix.android.threeds.core

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import app.device.info.DeviceDataCollector
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en-rUS-w360dp-h640dp-xxhdpi")
class DeviceInfoAggregatorTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun collect() = JSONObject(DeviceInfoAggregator(app).collectDeviceInformation())

    @Test
    fun collectsDeviceInformationWithUnavailableValuesAndWarnings() {
        val info = collect()
        val dd = info.getJSONObject("DD")
        val dpna = info.getJSONObject("DPNA")
        assertEquals("1.4", info["DV"])
        assertEquals(
            listOf("Android", Build.MODEL, Build.VERSION.RELEASE, "en-US", "1080x1920", app.packageName, SdkAppIdManager(app).sdkAppId),
            listOf("C001", "C002", "C004", "C005", "C008", "C013", "C014").map { dd[it] }
        )
        assertEquals("RE03", dpna["C011"])
        assertFalse(info.has("SW"))
        val ids = dd.keys().asSequence().toList() + dpna.keys().asSequence()
        assertEquals(DeviceDataCollector(app, "").collect().map { it.identifier }.sorted(), ids.sorted())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.5
            longitude = 13.25
        })
        ReflectionHelpers.setStaticField(Build::class.java, "FINGERPRINT", "generic/sdk_gphone_x86/generic_x86:11/user")
        val after = collect()
        assertEquals(listOf("52.5", "13.25"), listOf("C011", "C012").map { after.getJSONObject("DD")[it] })
        assertEquals("[\"SW03\"]", after["SW"].toString())
    }
}
