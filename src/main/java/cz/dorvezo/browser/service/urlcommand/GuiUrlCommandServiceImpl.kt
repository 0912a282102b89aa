/*
 * Routes incoming command URIs to app actions. The URI is sanitized first. An "app" URI is handled
 * directly, and a URI in a supported command scheme is unwrapped from its "_cmd" query parameter
 * or re-schemed to "app". App-path handling offers the string to the smart link service first,
 * then parses it into action, params, query and fragment, upgrades startup to Ready, and opens a
 * settings page or passes the path to GuiPreferences. acquireDependencies and onSDKServicesStarted
 * fill the lateinit fields, and both must have run before commands are handled.
 * createCommandURIIntentForSmartLink builds the reverse: a smart link wrapped in a command-scheme
 * URI.
 */
package cz.dorvezo.browser.service.urlcommand

import android.content.ComponentName
import android.net.Uri
import android.content.Intent

import androidx.annotation.VisibleForTesting

import cz.dorvezo.ali.Log
import cz.dorvezo.ali.sm.ServiceResolver
import cz.dorvezo.deeplink.DeeplinkService
import cz.dorvezo.deeplink.SupportedSchemesService
import cz.dorvezo.deeplink.entity.SupportedScheme
import cz.dorvezo.forms.activity.PreferencesActivity
import cz.dorvezo.gui.R
import cz.dorvezo.libsoftphone.Instance
import cz.dorvezo.libsoftphone.internal.service.SmartLinkService
import cz.dorvezo.libsoftphone.support.SDKServices
import cz.dorvezo.preferences.GuiPreferences
import cz.dorvezo.startup.ApplicationServices
import cz.dorvezo.startup.Embryo
import cz.dorvezo.startup.StartupLifecycle
import cz.dorvezo.util.ParsingUtil

open class GuiUrlCommandServiceImpl : ApplicationServices.ServiceImpl(),
    UrlCommandService {
    companion object {
        private val LOG = Log(GuiUrlCommandServiceImpl::class.java)
    }

    /**
     * Set in acquireDependencies and used only by createCommandURIIntentForSmartLink.
     */
    private lateinit var deeplinkService: DeeplinkService
    /**
     * Set only in onSDKServicesStarted, so calling tryHandleAppPath before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var smartLinkService: SmartLinkService
    private lateinit var supportedSchemesService: SupportedSchemesService

    override fun acquireDependencies(resolver: ServiceResolver<ApplicationServices.Service>) {
        super.acquireDependencies(resolver)
        deeplinkService = resolver.getService(DeeplinkService::class.java)
        supportedSchemesService = resolver.getService(SupportedSchemesService::class.java)
    }

    override fun onSDKServicesStarted(resolver: ServiceResolver<SDKServices.Service>) {
        super.onSDKServicesStarted(resolver)
        smartLinkService = resolver.getService(SmartLinkService::class.java)
    }

    /**
     * Normalizes the uri, figures out the appPath and
     * Tries to handle the app command.
     */
    override fun tryHandleCommand(uri: Uri): Boolean {
        // sanitizeAppPath returns null for a missing scheme or scheme-specific part, or for an
        // explicit port, and the command is then rejected.
        val normalizedUri = sanitizeAppPath(uri) ?: return false
        val scheme = normalizedUri.scheme
        if (scheme == null) {
            LOG.info("URL %s has no scheme", normalizedUri)
            return false
        }
        // The match ignores case, so "APP:settings" also takes this branch.
        if (scheme.equals("app", ignoreCase = true)) {
            return tryHandleAppPath(normalizedUri)
        }

        // The first scheme that matches decides the result, and no later schemes are tried.
        for (s in supportedSchemesService.getSupportedSchemes(SupportedScheme.Type.Command)) {
            if (s.value.equals(scheme, ignoreCase = true)) {
                // For "cmdscheme:?_cmd=app%3Asettings" the decoded value "app:settings" becomes
                // the command URI.
                val cmd = normalizedUri.getQueryParameter("_cmd")
                if (cmd != null) {
                    val commandUri = Uri.parse(cmd)
                    return tryHandleAppPath(commandUri)
                } else {
                    val commandUri = normalizedUri.buildUpon().scheme("app").build()
                    return tryHandleAppPath(commandUri)
                }
            }
        }
        LOG.info("Scheme %s is not a supported command scheme", normalizedUri.scheme)
        return false
    }

    @VisibleForTesting
    fun tryHandleAppPath(appPath: Uri): Boolean {
        val appPathString = appPath.toString()

        // If the smart link service claims the full string, parsing and the lifecycle upgrade are
        // skipped.
        if (smartLinkService.processSmartLink(appPathString)) {
            LOG.info("App path %s was handled as smart link", appPath)
            return true
        }

        // Null when the scheme is not exactly "app" or when no path segments remain.
        val appPathMap = parseAppPath(appPath) ?: return false
        LOG.info("Got AppPath $appPathMap")

        // Startup must reach Ready before any action runs, and false is returned when that fails.
        if (!tryUpgradeStartupLifecycleToReady()) return false

        when (appPathMap.action) {
            "settings" -> {
                // The param count picks the page: "app:settings" has none and opens settings,
                // "app:settings/prefs" yields ["prefs"], and "app:settings/" yields [""], which
                // returns false.
                return when (appPathMap.params.size) {
                    // handle link for settings
                    0 -> openSettingsToPage("settings", R.string.settings)
                    // handle link for preferences and addons
                    1 -> when (appPathMap.params[0]) {
                        "prefs" -> openSettingsToPage("preferences", R.string.preferences)
                        "addons" -> openSettingsToPage("addons", R.string.addons)
                        else -> return false
                    }
                    else -> false
                }
            }

            // handle sdk links to GUIPreferences
            else -> return handleAppPathInSDK(appPath)
        }
    }

    override fun createCommandURIIntentForSmartLink(smartLink: String): Intent? {
        val commandScheme = supportedSchemesService
            .getAnySupportedScheme(SupportedScheme.Type.Command) ?: return null
        // The whole smart link is encoded so that it survives as a single query value, which
        // tryHandleCommand later decodes through "_cmd".
        val command = Uri.encode(smartLink)
        // Null is returned above when no command scheme is configured.
        val uri = Uri.parse("${commandScheme.value}:?_cmd=$command")
        return deeplinkService.getDeeplinkIntent(uri)
    }

    data class AppPath(
        val action: String,
        val params: List<String>,
        val query: Map<String, String>,
        val fragment: String?
    )

    @VisibleForTesting
    fun parseAppPath(uri: Uri?): AppPath? {
        uri ?: return null
        /**
         * The comparison is exact and case-sensitive.
         */
        if (uri.scheme != "app") return null
        return uri.forceAllPartsToBeInPath().buildAppPathFromUri()
    }

    /**
     * A helper method that rebuilds the uri so that the authority and all
     * path segments end up in the path, keeping the scheme, query and fragment.
     * This feels a bit hacky.
     * This is similar to getSchemeSpecificPart
     */
    private fun Uri.forceAllPartsToBeInPath(): Uri {
        if (isHierarchical) {
            val builder = Uri.Builder()
                .scheme(scheme)
                .appendPath(authority)
            for (part in pathSegments) {
                builder.appendPath(part)
            }
            // ends with a slash, however the final part is lost.
            // e.g. /a/ => ['a']  while /a => ["a"]
            if (path?.endsWith("/") == true) {
                builder.appendPath("")
            }
            return builder
                .encodedQuery(encodedQuery)
                .encodedFragment(encodedFragment)
                .build()
        }

        if (!isOpaque) LOG.warning("URL %s is not hierarchical nor opaque", this)
        // Opaque form: "app:settings/prefs" keeps "settings/prefs" as its path.
        return Uri.Builder()
            .scheme(scheme)
            .path(schemeSpecificPart)
            .encodedQuery(encodedQuery)
            .encodedFragment(encodedFragment)
            .build()
    }

    private fun Uri.buildAppPathFromUri(): AppPath? {

        if (pathSegments.isEmpty()) {
            LOG.warning("URL %s has no path segments", this)
            return null
        }

        val action = pathSegments[0]

        // Every segment after the action becomes a param, in order.
        val params = pathSegments.subList(1, pathSegments.size).toMutableList()
        if (path?.endsWith("/") == true) {
            // this is really hacky, but works
            // the final slash is lost when in the pathSegments
            params += ""
        }

        // converts the query to a map
        val query = buildMap {
            // When a name repeats, getQueryParameter yields only its first decoded value. The !!
            // holds because each name comes from queryParameterNames.
            this@buildAppPathFromUri.queryParameterNames.forEach { name ->
                val value = this@buildAppPathFromUri.getQueryParameter(name)!!
                put(name, value)
            }
        }

        val fragment = this.fragment
        return AppPath(action, params, query, fragment)
    }

    private fun openSettingsToPage(formName: String, labelRes: Int): Boolean {
        // The label travels as the resource id number in string form, not as the resolved text.
        // The new-task flag lets the activity start from this non-activity context.
        val intent = Intent(this, PreferencesActivity::class.java)
            .putExtra("FORM_NAME", formName)
            .putExtra("LABEL", labelRes.toString())
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        return true
    }

    private fun sanitizeAppPath(uri: Uri?): Uri? {
        uri ?: return null
        if (uri.scheme == null) {
            LOG.warning("URL %s has no scheme", uri)
            return null
        }
        if (uri.schemeSpecificPart == null) {
            LOG.warning("URL %s has no scheme specific part", uri)
            return null
        }
        // -1 means no port was given, so any explicit port rejects the URI.
        if (uri.port != -1) {
            LOG.warning("URL %s has port ${uri.port}", uri)
            return null
        }

        // All later parsing works on this converted URI, not on the caller's original.
        return ParsingUtil.convertToRFC2396(uri)
    }

    /**
     * Tries to upgrade the startup lifecycle
     *
     * @return true if successfully upgraded
     */
    @VisibleForTesting
    protected fun tryUpgradeStartupLifecycleToReady(): Boolean {
        // The upgrade call's return value is discarded. Only a thrown exception counts as failure,
        // and it is logged.
        return runCatching {
            Embryo.getStartupHandler()
                .tryLifecycleUpgrade(StartupLifecycle.State.Ready, ComponentName(this, javaClass))
        }.onFailure { e -> LOG.warning("Failed to start the app %s", e) }
            .isSuccess
    }

    @VisibleForTesting
    private fun handleAppPathInSDK(uri: Uri): Boolean {
        // handling on SDK level. Instance may not be initialized yet,
        // in that case return false
        if (!Instance.isInitialized()) return false

        val appPathString = uri.schemeSpecificPart!!.trimStart('/')
        return GuiPreferences.instance().handleUrlCommand(appPathString)
    }
}
