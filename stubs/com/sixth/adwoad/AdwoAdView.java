// Stand-in for the ad service's banner view: a plain view that shows no ads and takes no room.
package com.sixth.adwoad;

import android.content.Context;
import android.view.View;

public class AdwoAdView extends View {

    public AdwoAdView(Context context, String publisherId, boolean testMode, int timeInterval) {
        super(context);
        setVisibility(GONE);
    }

    public void setBannerMatchScreenWidth(boolean matchScreenWidth) {
    }
}
