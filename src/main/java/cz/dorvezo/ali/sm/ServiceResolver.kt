/*
 * Resolves a service instance from the class it is asked for by.
 */
package cz.dorvezo.ali.sm

interface ServiceResolver<S> {
    fun <T> getService(type: Class<T>): T
}
