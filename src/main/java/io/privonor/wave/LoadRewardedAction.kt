/*
 * When invoked, asks the ad manager to load a rewarded video ad for the placement, passing the
 * listener along.
 */
package io.privonor.wave

import io.privonor.wave.ad.AdType
import io.privonor.wave.dsp.ads.PrivonorAdsRewardedAdListener

private class LoadRewardedAction(
    private val ads: AdsComponent,
    private val placement: String,
    private val listener: PrivonorAdsRewardedAdListener,
) : () -> Unit {
    override fun invoke() {
        ads.adManager()
            .loadAd(placement, AdType.VIDEO_REWARDED, listener)
    }
}
