package co.solvilix.android.threeds.data

/**
 * One device parameter under its EMV device-information identifier (e.g. C001, A028).
 */
interface DeviceData {
    val name: String
    val identifier: String
    val result: Result
}

/**
 * A plain value holder; equality compares name, identifier and result.
 */
data class DeviceDataImpl(
    override val name: String,
    override val identifier: String,
    override val result: Result
) : DeviceData

/**
 * Whether the parameter holds a value (it goes to DD), rather than a reason (it goes to DPNA).
 */
val DeviceData.hasData: Boolean
    get() = result is Result.Success
