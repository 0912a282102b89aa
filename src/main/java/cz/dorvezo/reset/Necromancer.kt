/*
 * Stops the SDK and kills the app's own process. The wipe variant first clears all preferences and
 * deletes everything under filesDir.
 */
package cz.dorvezo.reset

import android.os.Process
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.preferences.PreferenceKey
import cz.dorvezo.startup.ApplicationServices

/**
 * Ends the app's process, with or without its data.
 */
class Necromancer : ApplicationServices.ServiceImpl() {
    fun stopSDKAndKillProcess() {
        Instance.stop()
        Process.killProcess(Process.myPid())
    }

    fun fullyWipeEverythingAndKillProcess() {
        // This uses commit rather than apply, so the clear is written synchronously before the
        // process is killed.
        PreferenceKey.preferences().edit().clear().commit()
        filesDir.listFiles()?.forEach { it.deleteRecursively() }
        stopSDKAndKillProcess()
    }
}
