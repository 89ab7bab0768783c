package app.device.info

import co.solvilix.android.threeds.data.DeviceData

/**
 * Orders device parameters by identifier as the EMV form lists them: the common C ones before the
 * platform ones (A...), then by the identifier's number (C002 before C010).
 */
class DeviceDataComparator : Comparator<DeviceData> {
    /**
     * false sorts before true, so C comes first, then the letter, then the number. A non-numeric
     * rest gives null, which sorts first.
     */
    override fun compare(a: DeviceData, b: DeviceData): Int = compareValuesBy(
        a, b, { !it.identifier.startsWith("C") }, { it.identifier.take(1) }, { it.identifier.drop(1).toIntOrNull() }
    )
}
