/*
 * Loads the supported URI schemes from an XML resource when the service starts, then resolves
 * incoming URIs against them. setSupportedSchemes keeps a flat list for lookup by scheme string
 * and a map by type for the getters. Until it runs, or if parsing fails, both are empty, so every
 * lookup yields null or an empty set.
 */
package cz.dorvezo.deeplink

import android.net.Uri
import cz.dorvezo.ali.Log
import cz.dorvezo.deeplink.entity.SupportedScheme
import cz.dorvezo.deeplink.entity.SupportedScheme.Type
import cz.dorvezo.gui.R
import cz.dorvezo.startup.ApplicationServices

class SupportedSchemesServiceImpl : ApplicationServices.ServiceImpl(), SupportedSchemesService {
    private var supportedSchemes: List<SupportedScheme> = emptyList()
    private var mappedSupportedSchemes: Map<Type, Set<SupportedScheme>> = emptyMap()
    override fun getSupportedSchemes(): Map<Type, Set<SupportedScheme>> {
        return mappedSupportedSchemes
    }

    override fun tryResolveUri(uri: Uri): SupportedScheme? {
        val uriScheme = uri.scheme
        if (uriScheme == null) {
            LOG.error("Can't resolve uri without scheme : %s", uri)
            return null
        }
        // This is an exact, case-sensitive string match. One hit is returned directly and none
        // gives null. With several hits the schemes clash, so tryDetectSupportedScheme must pick
        // one using the rest of the URI.
        val schemes = supportedSchemes.filter { it.value == uriScheme }
        if (schemes.size == 1) {
            return schemes.first()
        }
        if (schemes.isEmpty()) {
            LOG.error("Can't find any supported scheme for uri : %s", uri)
            return null
        }
        LOG.warning("Found equal schemes (%s) with different use cases, trying to detect actual one for uri : %s", uri.scheme, uri)
        val detectSupportedScheme = SupportedScheme.tryDetectSupportedScheme(schemes, uri)
        if (detectSupportedScheme.isEmpty) {
            LOG.error("Can't detect uri use case due to scheme clash, scheme : %s; uri : %s", uri.scheme, uri)
            return null
        }
        return detectSupportedScheme.get()
    }

    override fun onServiceStarted() {
        // Only IllegalArgumentException is caught, and on that failure the service keeps its empty
        // collections.
        try {
            setSupportedSchemes(SupportedScheme.parseSupportedSchemes(this, R.xml.supported_schemes))
        } catch (e: IllegalArgumentException) {
            LOG.fail("Failed to parse supported schemes, reason: %s", e)
        }
    }

    override fun getSupportedSchemes(type: Type): Set<SupportedScheme> {
        return mappedSupportedSchemes[type] ?: emptySet()
    }

    override fun getAnySupportedScheme(type: Type): SupportedScheme? {
        // groupBy and toSet keep the order returned by parseSupportedSchemes, so this returns the
        // first scheme of that type in that order.
        return mappedSupportedSchemes[type]?.firstOrNull()
    }

    fun setSupportedSchemes(supportedSchemes: List<SupportedScheme>) {
        // Each value is followed by ", ", so the logged list ends with a trailing separator.
        LOG.info("Router supports: %s", supportedSchemes.joinToString("") { it.value + ", " })
        this.supportedSchemes = supportedSchemes
        // Both fields are replaced together, so the list and the map always describe the same
        // schemes.
        mappedSupportedSchemes = supportedSchemes.groupBy { it.type }.mapValues { it.value.toSet() }
    }

    companion object {
        private val LOG = Log(SupportedSchemesServiceImpl::class.java)
    }
}
