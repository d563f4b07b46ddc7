package com.qq.ads;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The consent step before the ad SDKs start, over Google's User Messaging Platform.
 */
public class GoogleMobileAdsConsentManager {

    private final Activity mActivity;
    private final ConsentInformation consentInformation;

    public interface EuropeCheckCallback {
        void onResult(boolean isInEurope);

        void onError(String errorMessage);
    }

    public interface ConsentCallback {
        void onConsentSuccess();

        void onConsentFail(FormError formError);
    }

    public interface FormCallback {
        void onFormClosed();
    }

    public GoogleMobileAdsConsentManager(Activity activity) {
        mActivity = activity;
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
    }

    /**
     * A user outside the EEA (and the UK) needs no consent, so UMP reports NOT_REQUIRED for them.
     */
    public void checkIfInEurope(Activity activity, EuropeCheckCallback callback) {
        requestConsentInfoUpdate(activity, new ConsentCallback() {
            @Override
            public void onConsentSuccess() {
                callback.onResult(consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED);
            }

            @Override
            public void onConsentFail(FormError formError) {
                callback.onError(formError.getMessage());
            }
        });
    }

    /**
     * A null activity uses the one this manager was made with.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentCallback callback) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation.requestConsentInfoUpdate(activity != null ? activity : mActivity, params,
                callback::onConsentSuccess,
                callback::onConsentFail);
    }

    public ConsentInformation getConsentInformation() {
        return consentInformation;
    }

    /**
     * The form closes with or without a choice; either way the callback is told.
     */
    public void loadAndShowConsentForm(Activity activity, FormCallback callback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> callback.onFormClosed());
    }
}
