package cz.dorvezo.util

import android.Manifest

/** Groups of Android permissions that one feature needs together. */
enum class Permissions(private vararg val permissions: String) {
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

    fun getPermissionStrings() = arrayOf(*permissions)
}
