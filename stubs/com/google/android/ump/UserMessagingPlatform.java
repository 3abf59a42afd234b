// Stand-in for Google's User Messaging Platform (the consent SDK, not served here). Its consent form shows
// nothing: the player is taken to agree, consent is recorded, and the form reports that it was dismissed
// with no error. Callbacks arrive on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() { }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Records consent on every call, even where the SDK would require no form.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            getConsentInformation(activity).recordConsent();
            listener.onConsentFormDismissed(null);
        });
    }

    /**
     * Dismisses at once; the SDK first displays the privacy options form.
     */
    public static void showPrivacyOptionsForm(Activity activity,
                                              ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
