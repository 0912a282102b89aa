package cz.dorvezo.startup

import android.content.Context

/**
 * Holds the started app: its services and its start state.
 */
object Embryo {
    lateinit var services: ApplicationServices
        private set
    private lateinit var startupHandler: StartupLifecycle.Handler

    fun start(context: Context, registrations: ApplicationServices.() -> Unit) {
        services = ApplicationServices(context).apply(registrations)
        startupHandler = StartupLifecycle.Handler(services)
        services.start()
    }

    @JvmStatic
    fun <T> getService(type: Class<T>): T = services.getService(type)

    @JvmStatic
    fun getStartupHandler(): StartupLifecycle.Handler = startupHandler
}
