package cz.dorvezo.startup

import android.content.Context
import android.content.ContextWrapper
import cz.dorvezo.ali.sm.ServiceResolver
import cz.dorvezo.libsoftphone.support.SDKServices

/**
 * The app's services, each registered under the type its users ask for.
 */
class ApplicationServices(val context: Context) : ServiceResolver<ApplicationServices.Service> {
    interface Service

    open class ServiceImpl : ContextWrapper(null), Service {
        internal fun attach(base: Context) = attachBaseContext(base)

        open fun acquireDependencies(resolver: ServiceResolver<Service>) {}

        open fun onServiceStarted() {}

        open fun onSDKServicesStarted(resolver: ServiceResolver<SDKServices.Service>) {}
    }

    private val services = LinkedHashMap<Class<*>, ServiceImpl>()

    fun register(type: Class<*>, impl: ServiceImpl) {
        impl.attach(context)
        services[type] = impl
    }

    fun all(): Collection<ServiceImpl> = services.values

    fun start() {
        all().forEach { it.acquireDependencies(this) }
        all().forEach { it.onServiceStarted() }
    }

    override fun <T> getService(type: Class<T>): T =
        type.cast(services[type] ?: throw IllegalStateException("No service ${type.name}"))
}
