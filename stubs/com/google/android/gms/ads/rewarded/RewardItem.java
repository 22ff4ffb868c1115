// Stand-in for AdMob (Google Mobile Ads): the reward of an ad unit.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
