/*
 * Keeps one shared consent status: an update sets it from AdNetworks.consentRequired, and the form
 * call turns REQUIRED into OBTAINED with no form shown, unlike the real platform, which asks the
 * user.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import standin.AdNetworks;

/**
 * Stand-in for Google's User Messaging Platform (not the real SDK). A consent update answers on the
 * main looper: NOT_REQUIRED (outside the EEA), or REQUIRED when standin.AdNetworks.consentRequired
 * is set; the form then closes at once with consent OBTAINED.
 */
public class UserMessagingPlatform {
    private static final StandInConsentInformation consentInformation = new StandInConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        AdNetworks.log("UMP loadAndShowConsentFormIfRequired, status " + consentInformation.consentStatus);
        AdNetworks.post(() -> {
            if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                consentInformation.consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
            }
            listener.onConsentFormDismissed(null);
        });
    }

    private static final class StandInConsentInformation implements ConsentInformation {
        private int consentStatus = ConsentStatus.UNKNOWN;

        @Override
        public int getConsentStatus() {
            return consentStatus;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener successListener,
                                             OnConsentInfoUpdateFailureListener failureListener) {
            AdNetworks.log("UMP requestConsentInfoUpdate, consent required " + AdNetworks.consentRequired);
            AdNetworks.post(() -> {
                consentStatus = AdNetworks.consentRequired ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
                successListener.onConsentInfoUpdateSuccess();
            });
        }
    }
}
