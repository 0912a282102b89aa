// Stand-in for the libsoftphone SDK's permission helper: the permissions the app's manifest asks for.
package cz.dorvezo.libsoftphone.permission

import android.content.pm.PackageManager
import cz.dorvezo.ali.AndroidUtil

object Permission {
    @JvmStatic
    fun getManifestPermissions(): Set<String> {
        val context = AndroidUtil.context
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        return info.requestedPermissions.orEmpty().toSet()
    }
}
