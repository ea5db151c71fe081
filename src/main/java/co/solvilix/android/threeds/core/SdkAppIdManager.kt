package co.solvilix.android.threeds.core

import android.content.Context
import java.util.UUID

/**
 * Gives the sdkAppID of this installation: a UUID made on first use and kept in SharedPreferences,
 * so every AReq from this app carries the same one across runs.
 */
internal class SdkAppIdManager(private val context: Context) {

    /**
     * The stored id, made and stored first when there is none.
     */
    fun getSdkAppId(): String = synchronized(lock) {
        // Locked so two first uses at once cannot store two different ids.
        val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        preferences.getString(KEY_SDK_APP_ID, null)
            ?: UUID.randomUUID().toString().also {
                // The in-memory preferences hold the id at once, so a later call in this process
                // reads it back before the disk write ends.
                preferences.edit().putString(KEY_SDK_APP_ID, it).apply()
            }
    }

    private companion object {
        private const val PREFERENCES_NAME = "co.solvilix.android.threeds.sdk_app_id"
        private const val KEY_SDK_APP_ID = "sdk_app_id"
        /**
         * Shared by every instance, as they all use the same preferences file.
         */
        private val lock = Any()
    }
}
