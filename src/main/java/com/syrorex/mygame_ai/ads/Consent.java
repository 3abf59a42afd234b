package com.syrorex.mygame_ai.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Ad consent through UMP. {@link Consent#canRequestAds} is false whenever the consent
 * information can't be read.
 */
public final class Consent {

    private Consent() {}

    public static boolean canRequestAds(Context ctx) {
        // Any failure reading consent counts as "no ads", so nothing is requested.
        try {
            return UserMessagingPlatform.getConsentInformation(ctx).canRequestAds();
        } catch (Throwable t) {
            return false;
        }
    }

    /** Update consent info, show the form if required, and run onDone whenever ads can be requested. */
    public static void gather(Activity a, Runnable onDone) {
        // onDone can run more than once: immediately below when ads are already allowed, and again
        // from the update or form callbacks.
        try {
            ConsentInformation info = UserMessagingPlatform.getConsentInformation(a);
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
            // Both the success path and the error path re-check canRequestAds. The form error
            // itself is ignored.
            info.requestConsentInfoUpdate(a, params,
                    () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(a, formError -> {
                        if (info.canRequestAds()) onDone.run();
                    }),
                    err -> { if (info.canRequestAds()) onDone.run(); });
            // Some sessions can already request ads without asking again.
            if (info.canRequestAds()) onDone.run();
        } catch (Throwable ignored) {
        }
    }

    /** True when the privacy options form must be offered. */
    public static boolean privacyOptionsRequired(Context ctx) {
        try {
            ConsentInformation info = UserMessagingPlatform.getConsentInformation(ctx);
            return info.getPrivacyOptionsRequirementStatus()
                    == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        } catch (Throwable t) {
            return false;
        }
    }

    public static void showPrivacyOptions(Activity a) {
        try {
            // Form errors are ignored; the current consent state stays as it is.
            UserMessagingPlatform.showPrivacyOptionsForm(a, formError -> { });
        } catch (Throwable ignored) { }
    }
}
