package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads' reward item: the app reads none of its members.
 */
public interface RewardItem {
}
