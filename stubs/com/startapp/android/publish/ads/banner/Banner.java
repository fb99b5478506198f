// Stand-in for the StartApp ad SDK, an ad service that is not rebuilt here: a placeholder banner that arrives at once.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setBannerListener(final BannerListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                // Always reports success, unlike the real SDK, which can fail.
                listener.onReceiveAd(Banner.this);
            }
        });
    }
}
