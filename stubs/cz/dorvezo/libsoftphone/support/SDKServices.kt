// Stand-in for the libsoftphone SDK's service registry: the SDK services it started.
package cz.dorvezo.libsoftphone.support

import cz.dorvezo.ali.sm.ServiceResolver

class SDKServices(private val services: List<Service>) : ServiceResolver<SDKServices.Service> {
    interface Service

    override fun <T> getService(type: Class<T>): T = type.cast(services.first(type::isInstance))
}
