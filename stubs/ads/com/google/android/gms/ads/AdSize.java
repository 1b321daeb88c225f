// Stand-in for the ad service's banner size (not served by the registry): it holds nothing, since
// the stand-in AdView shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
