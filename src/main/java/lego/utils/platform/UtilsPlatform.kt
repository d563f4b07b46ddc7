/*
 * Base class for per-platform utilities. Subclasses define measure, which wraps a block, and
 * implementations are found by class name through FastServiceLoader. The tag and message are
 * lambdas, so an implementation that ignores them builds no strings.
 */
package lego.utils.platform

abstract class UtilsPlatform {
    abstract fun <T> measure(tag: () -> String, messagePrefix: () -> String, block: () -> T): T

    fun <S> loadService(
        serviceClass: Class<S>,
        knownAndroidServiceName: String?,
    ): S {
        return measure(
            tag = { "Lego.UtilsPlatform" },
            messagePrefix = {
                "loadService(" +
                        "serviceClass=$serviceClass, " +
                        "knownAndroidServiceName=$knownAndroidServiceName" +
                        ")"
            },
        ) { FastServiceLoader.load(serviceClass, knownAndroidServiceName) }
    }

    companion object {
        @Volatile
        private var instance: UtilsPlatform? = null
        private val lock = Any()

        @JvmStatic
        fun getInstance(): UtilsPlatform = instance ?: synchronized(lock) {
            // The instance is loaded directly, not through loadService, because loadService calls
            // measure on an instance that does not exist yet.
            instance ?: FastServiceLoader.load(
                UtilsPlatform::class.java,
                "lego.utils.android.UtilsAndroid",
            ).also { instance = it }
        }
    }
}
