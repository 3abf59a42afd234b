// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): the state of the ad adapters.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
