// Stand-in for the Google Mobile Ads SDK banner view (the SDK is not served here):
// loadAd reports a loaded ad at once and shows a plain "Ad" box.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Here nothing needs setting first, whereas the SDK throws IllegalStateException when ad size
     * or unit ID is unset.
     */
    public void loadAd(AdRequest request) {
        if (getChildCount() == 0) {
            TextView box = new TextView(getContext());
            box.setText("Ad");
            box.setGravity(Gravity.CENTER);
            box.setBackgroundColor(Color.LTGRAY);
            box.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
            addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (adListener != null) adListener.onAdLoaded();
    }
}
