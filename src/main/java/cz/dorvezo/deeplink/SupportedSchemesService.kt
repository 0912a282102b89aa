/*
 * Looks up the URI schemes the app supports, grouped by use case. It can also resolve a URI to the
 * scheme that serves it, or null when no scheme does.
 */
package cz.dorvezo.deeplink

import android.net.Uri
import cz.dorvezo.deeplink.entity.SupportedScheme
import cz.dorvezo.deeplink.entity.SupportedScheme.Type

interface SupportedSchemesService {
    fun getSupportedSchemes(): Map<Type, Set<SupportedScheme>>

    fun getSupportedSchemes(type: Type): Set<SupportedScheme>

    fun tryResolveUri(uri: Uri): SupportedScheme?

    fun getAnySupportedScheme(type: Type): SupportedScheme?
}
