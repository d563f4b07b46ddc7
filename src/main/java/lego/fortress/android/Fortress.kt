/*
 * Bridges a native library to FortressPlatform. Each call runs a JNI method inside
 * UtilsPlatform.measure and turns its FortressResult into a Kotlin Result. Native failures come
 * back as failure values, not thrown exceptions.
 */
package lego.fortress.android

import lego.fortress.platform.FortressPlatform
import lego.utils.platform.UtilsPlatform

class Fortress : FortressPlatform {
    init {
        // The library is loaded in the constructor, so the external methods work only after an
        // instance exists.
        System.loadLibrary("fortress_android")
    }

    override fun decrypt(str: String): Result<String> {
        val result = UtilsPlatform.getInstance().measure(
            { "Lego.FortressAndroid" },
            { "nativeDecrypt" },
        ) { nativeDecrypt(str) }
        return when (result) {
            is FortressSuccess -> Result.success(result.value)
            is FortressFailure -> Result.failure(result.exception)
        }
    }

    override fun encrypt(str: String): Result<String> {
        val result = UtilsPlatform.getInstance().measure(
            { "Lego.FortressAndroid" },
            { "nativeEncrypt" },
        ) { nativeEncrypt(str) }
        return when (result) {
            is FortressSuccess -> Result.success(result.value)
            is FortressFailure -> Result.failure(result.exception)
        }
    }

    private external fun nativeDecrypt(str: String): FortressResult<String>
    private external fun nativeEncrypt(str: String): FortressResult<String>

    private companion object {
        @JvmStatic
        private fun newFailureResult(exception: FortressException): FortressResult<String> =
            FortressFailure(exception)

        @JvmStatic
        private fun newSuccessResult(value: String): FortressResult<String> =
            FortressSuccess(value)
    }
}
