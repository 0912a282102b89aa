package cz.dorvezo.util

import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

/**
 * For a fragment that talks to its parent fragment, or else its activity, through an interface.
 */
interface WithParentInterfaceMixin<T : Any> {
    val parentType: KClass<T>

    /** The parent fragment or the activity that implements parentType; null when neither does. */
    val parentInterface: T?
        get() = (this as Fragment).let { listOfNotNull(it.parentFragment, it.activity) }
            .firstOrNull(parentType.java::isInstance)?.let(parentType.java::cast)
}
