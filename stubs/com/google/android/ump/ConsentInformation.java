// Stand-in for Google's User Messaging Platform (the consent SDK, not served here): the consent state, kept
// in the app's shared preferences. On a first run no consent is recorded; once it is, ads may be requested
// and the privacy options form must be offered.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // Always succeeds with no network request, unlike the UMP SDK, which can report failure.
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean canRequestAds() { return prefs.getBoolean("consented", false); }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        // Tied to stored consent here; the SDK takes it from the consent update.
        return canRequestAds() ? PrivacyOptionsRequirementStatus.REQUIRED
                : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    void recordConsent() { prefs.edit().putBoolean("consented", true).apply(); }

    public enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
