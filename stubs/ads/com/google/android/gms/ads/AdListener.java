// Stand-in for the ad service's listener (not served by the registry). The stand-in AdView never
// calls it, since it serves no ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
