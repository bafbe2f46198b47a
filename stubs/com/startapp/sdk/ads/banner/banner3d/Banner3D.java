// Stand-in for the StartApp ad SDK, which no registry serves here: the banner is a plain, empty view.
package com.startapp.sdk.ads.banner.banner3d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Banner3D extends View {

    public Banner3D(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
