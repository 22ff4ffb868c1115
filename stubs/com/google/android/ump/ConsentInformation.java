// Stand-in for Google's User Messaging Platform: the user's consent, the setting -Dump.consentimiento.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        // The update always succeeds at once, inside this call, while UMP asks its server and can
        // report failure.
        success.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return Boolean.parseBoolean(System.getProperty("ump.consentimiento", "true"));
    }
}
