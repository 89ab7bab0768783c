/*
 * Collects the full device-information JSON under a fixed locale and screen, checking the DV
 * version, the DD values, the DPNA reasons and the SW warnings. The first test then grants
 * location and sets a Build fingerprint, so that values move from DPNA to DD and a warning
 * appears. The second refuses phone and Bluetooth reads, which then land in DPNA while the rest is
 * still collected.
 */
package co.solvilix.android.threeds.core

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.telephony.TelephonyManager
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en-rUS-w360dp-h640dp-xxhdpi")
class DeviceInfoAggregatorTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each call collects afresh, so a change to permissions or Build fields shows up in the next
     * call.
     */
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
        // Without location permission, C011 is unavailable with RE03.
        assertEquals("RE03", dpna["C011"])
        // When there are no warnings, the SW key is absent altogether.
        assertFalse(info.has("SW"))
        val ids = dd.keys().asSequence().toList() + dpna.keys().asSequence()
        // DD and DPNA together hold exactly the identifiers the collector produces, as compared
        // after sorting both lists.
        assertEquals(DeviceDataCollector(app, "").collect().map { it.identifier }.sorted(), ids.sorted())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.5
            longitude = 13.25
        })
        // With this fingerprint, SW holds SW03.
        ReflectionHelpers.setStaticField(Build::class.java, "FINGERPRINT", "generic/sdk_gphone_x86/generic_x86:11/user")
        val after = collect()
        assertEquals(listOf("52.5", "13.25"), listOf("C011", "C012").map { after.getJSONObject("DD")[it] })
        assertEquals("[\"SW03\"]", after["SW"].toString())
    }

    /** Newer platforms refuse the number and network type without phone state, and Bluetooth without connect. */
    @Test
    @Config(shadows = [RefusingBluetoothAdapter::class])
    fun platformRefusedReadsAreUnavailableAndTheRestIsCollected() {
        // The number permission is granted but phone state is refused, so A005 and A011 end as
        // RE04, while the Bluetooth reads A039 and A040, refused by the shadow, end as RE03.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setReadPhoneStatePermission(false)
        val info = collect()
        assertEquals(listOf("RE04", "RE04", "RE03", "RE03"), listOf("A005", "A011", "A039", "A040").map { info.getJSONObject("DPNA")[it] })
        // Refused reads do not stop the rest, so the model is still in DD.
        assertEquals(Build.MODEL, info.getJSONObject("DD")["C002"])
    }
}

/**
 * A shadow whose address and bonded-device calls throw SecurityException, as a missing connect
 * permission would.
 */
@Implements(BluetoothAdapter::class)
class RefusingBluetoothAdapter : ShadowBluetoothAdapter() {
    @Implementation
    override fun getAddress(): String = throw SecurityException("BLUETOOTH_CONNECT")

    @Implementation
    override fun getBondedDevices(): Set<BluetoothDevice> = throw SecurityException("BLUETOOTH_CONNECT")
}
