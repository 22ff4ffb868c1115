// Stand-in for AdMob (Google Mobile Ads): a rewarded ad. Any unit id of AdMob's form loads; its reward is the
// setting -Dadmob.premio=type:amount (a new unit's default: Reward:1). The verification that the last paid ad
// carried stays in ultimaVerificacion, as AdMob's server callback would receive it.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    public static ServerSideVerificationOptions ultimaVerificacion;

    private ServerSideVerificationOptions verificacion = new ServerSideVerificationOptions.Builder().build();
    private FullScreenContentCallback callback = new FullScreenContentCallback() { };

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only the id's form is checked and nothing is fetched, while AdMob loads over the
            // network.
            if (adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                loadCallback.onAdLoaded(new RewardedAd());
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                        "Invalid ad unit id: " + adUnitId));
            }
        });
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        verificacion = options;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** The user watches the ad to its end: the reward is paid, then the ad closes. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Reward and dismissal both run inside this call, with nothing shown, while AdMob calls
        // them as the user watches and closes the ad.
        String[] premio = System.getProperty("admob.premio", "Reward:1").split(":");
        ultimaVerificacion = verificacion;
        listener.onUserEarnedReward(new RewardItem() {
            public String getType() {
                return premio[0];
            }

            public int getAmount() {
                return Integer.parseInt(premio[1]);
            }
        });
        callback.onAdDismissedFullScreenContent();
    }
}
