package com.cyverio.applock.utills;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cyverio.applock.R;

/**
 * A round keypad key: a layout that takes clicks and shows its pressed state on a round background.
 */
public class CircleRippleLayout extends FrameLayout {

    public CircleRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setBackgroundResource(R.drawable.key);
    }
}
