/*
 * Resolves a service interface to one instance. When the implementation's class name is known, it
 * uses a single reflective lookup through the interface's class loader. Otherwise it scans the
 * ServiceLoader providers, and throws IllegalStateException when there are none.
 */
package lego.utils.platform

import java.util.ServiceLoader

/**
 * Creates the known implementation by name when it is present, else the first
 * java.util.ServiceLoader provider.
 */
object FastServiceLoader {
    @JvmStatic
    fun <S> load(serviceClass: Class<S>, knownAndroidServiceName: String?): S {
        if (knownAndroidServiceName != null) {
            val known = try {
                Class.forName(knownAndroidServiceName, true, serviceClass.classLoader)
            } catch (e: ClassNotFoundException) {
                // Only a missing class falls back to ServiceLoader. A class that exists but cannot
                // be built, or is not an S, throws from the lines below.
                null
            }
            if (known != null) {
                return serviceClass.cast(known.getDeclaredConstructor().newInstance())
            }
        }
        return ServiceLoader.load(serviceClass, serviceClass.classLoader).firstOrNull()
            ?: throw IllegalStateException("No implementation of ${serviceClass.name}")
    }
}
