// Stand-in for the Pivot class of the DiscreteScrollView carousel library bundled in the SDK:
// where on an item its scaling is anchored.
package com.lorretra.xysdk.view.discretescrollview.transform;

import android.view.View;

public class Pivot {

    public enum Y {
        TOP, CENTER, BOTTOM;

        public void setOn(View view) {
            view.setPivotY(this == TOP ? 0 : this == CENTER ? view.getHeight() / 2f : view.getHeight());
        }
    }
}
