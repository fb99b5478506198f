// Stand-in for the StartApp ad SDK, an ad service that is not rebuilt here: its ads are a plain placeholder.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {
    public enum AdMode { AUTOMATIC }

    private final Context context;
    private boolean ready;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public void loadAd(AdMode mode) {
        // Ready at once, unlike the real SDK, which loads over the network.
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        Toast.makeText(context, "Ad", Toast.LENGTH_SHORT).show();
        return true;
    }

    /** Shows the custom splash screen for two seconds. */
    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        final Dialog splash = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        splash.setContentView(config.customScreen);
        splash.show();
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                splash.dismiss();
            }
        }, 2000);
    }

    public static void onBackPressed(Activity activity) {
    }
}
