/*
 * Bridges change listeners to the shared preferences store. It also turns a PreferenceKey into a
 * Flow that emits the key's current value and then each new value.
 */
package cz.dorvezo.provisioning

import android.content.SharedPreferences
import cz.dorvezo.preferences.PreferenceKey
import cz.dorvezo.startup.ApplicationServices
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Tells its listeners which preference changed.
 */
class PreferenceKeyService : ApplicationServices.ServiceImpl() {
    fun addListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        PreferenceKey.preferences().registerOnSharedPreferenceChangeListener(listener)

    fun removeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        PreferenceKey.preferences().unregisterOnSharedPreferenceChangeListener(listener)
}

/**
 * The key's value now, and again each time it changes.
 */
fun <T> PreferenceKey<T>.toFlow(preferenceKeyService: PreferenceKeyService): Flow<T> = callbackFlow {
    // The store calls this for a change to any key, so it filters on this key's name.
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
        if (changed == name) trySend(get())
    }
    preferenceKeyService.addListener(listener)
    // The listener is registered before the first send, so a change made in between is still
    // delivered.
    send(get())
    awaitClose { preferenceKeyService.removeListener(listener) }
}
