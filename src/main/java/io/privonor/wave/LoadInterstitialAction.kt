/*
 * When invoked, asks the ads component's ad manager to load an interstitial ad for the placement,
 * passing the listener along.
 */
package io.privonor.wave

import io.privonor.wave.ad.AdType
import io.privonor.wave.dsp.ads.PrivonorAdsInterstitialAdListener

private class LoadInterstitialAction(
    private val ads: AdsComponent,
    private val placement: String,
    private val listener: PrivonorAdsInterstitialAdListener,
) : () -> Unit {
    override fun invoke() {
        ads.adManager()
            .loadAd(placement, AdType.INTERSTITIAL, listener)
    }
}
