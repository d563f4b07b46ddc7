package lego.eris

import android.content.Context
import lego.stringobfuscation.StringObfuscationSpecification

/**
 * Forwards onSuccess and onFailure to callback unchanged, so callers see the same results as if
 * they had registered callback directly.
 */
class FullscreenOverlapForwarder(
    val context: Context,
    val callback: MaxFullscreenAdOverlapCallback,
) : MaxFullscreenAdOverlapCallback {
    override fun onSuccess() {
        // The log tag is still resolved, although nothing is logged with it.
        StringObfuscationSpecification.getString(-27233124698810L, ErisStrings.table)
        callback.onSuccess()
    }

    override fun onFailure(message: String) {
        // The log tag is still resolved, although nothing is logged with it.
        StringObfuscationSpecification.getString(-27469347900090L, ErisStrings.table)
        callback.onFailure(message)
    }

    companion object {
        /**
         * Runs once, when the class is first initialized; the resolved string is discarded.
         */
        init {
            StringObfuscationSpecification.getString(-26404196010682L, ErisStrings.table)
        }
    }
}
