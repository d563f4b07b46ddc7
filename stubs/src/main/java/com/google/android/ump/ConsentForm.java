package com.google.android.ump;

/**
 * Stand-in for Google's User Messaging Platform (not the real SDK): the consent form's dismiss
 * callback.
 */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
