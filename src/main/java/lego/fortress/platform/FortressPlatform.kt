/*
 * Contract for string encryption that reports errors as a Result. One shared instance is created
 * lazily and loaded by class name through UtilsPlatform.
 */
package lego.fortress.platform

import lego.utils.platform.UtilsPlatform

interface FortressPlatform {
    fun decrypt(str: String): Result<String>
    fun encrypt(str: String): Result<String>

    companion object {
        @Volatile
        private var instance: FortressPlatform? = null
        private val lock = Any()

        @JvmStatic
        fun getInstance(): FortressPlatform = instance ?: synchronized(lock) {
            instance ?: createInstance().also { instance = it }
        }

        private fun createInstance(): FortressPlatform =
            UtilsPlatform.getInstance().loadService(FortressPlatform::class.java, "lego.fortress.android.Fortress")
    }
}
