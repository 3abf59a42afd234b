// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): why an ad failed. The stand-in's
// ads never fail, so it carries nothing.
package com.google.android.gms.ads;

public class AdError {
}
