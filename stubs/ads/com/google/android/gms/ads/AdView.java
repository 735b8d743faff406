/*
 * Stand-in for the ads library's AdView, which no registry here serves: a plain View that the
 * layout inflates. It shows its background where the banner would be and loads no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the request and loads nothing, unlike the library's AdView, whose loadAd fetches and
     * shows a banner.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
