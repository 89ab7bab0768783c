package co.solvilix.android.threeds.core

import android.content.Context
import java.util.UUID

/**
 * Keeps the SDK app id (EMV sdkAppID): a UUID made on first use and kept in SharedPreferences, so
 * every later call, in this or a later process, returns the same one.
 */
class SdkAppIdManager(context: Context) {

    private val preferences = context.getSharedPreferences("threeds_sdk", Context.MODE_PRIVATE)

    /**
     * Read once in the constructor. apply writes asynchronously, so the new id is returned before
     * it reaches disk.
     */
    val sdkAppId: String = preferences.getString(KEY, null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY, it).apply() }

    private companion object {
        const val KEY = "sdk_app_id"
    }
}
