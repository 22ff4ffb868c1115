// Stand-in for Google's User Messaging Platform (consent): no form needs showing, and the user's answer is the
// setting -Dump.consentimiento (true unless a run or a test's System.setProperty refuses it).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        // No form is ever shown here, even where UMP would require one.
        listener.onConsentFormDismissed(null);
    }
}
