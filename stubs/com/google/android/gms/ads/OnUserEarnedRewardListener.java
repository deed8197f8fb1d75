// Stand-in for Google Mobile Ads (AdMob, com.google.android.gms.ads): no ad network here.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
