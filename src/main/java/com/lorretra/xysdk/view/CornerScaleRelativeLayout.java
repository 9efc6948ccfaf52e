package com.lorretra.xysdk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout drawn as a pill: its corners are rounded by half its height, whatever its size.
 */
public class CornerScaleRelativeLayout extends RelativeLayout {

    public CornerScaleRelativeLayout(Context context) {
        super(context);
    }

    public CornerScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * color is an ARGB value, not a resource id. Any earlier background is replaced.
     */
    public void setBg(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        // GradientDrawable limits the radius to half the shorter side, which gives the pill shape.
        bg.setCornerRadius(10000);
        setBackground(bg);
    }
}
