// Stand-in for the item transformer interface of the DiscreteScrollView carousel library bundled in the SDK.
package com.lorretra.xysdk.view.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {

    /**
     * @param item     a child of the carousel
     * @param position distance of the item's centre from the carousel's centre, in item widths
     *                 (0 = current item, -1 = one to the left, 1 = one to the right)
     */
    void transformItem(View item, float position);
}
