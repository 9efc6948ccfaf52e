// Stand-in for the scale item transformer and its builder of the DiscreteScrollView carousel library
// bundled in the SDK.
package com.lorretra.xysdk.view.discretescrollview.transform;

import android.view.View;

/**
 * Scales each item from maxScale (current item) down to minScale (one item width away or more).
 * Items closer to the centre than closeToCenter (in item widths) keep the full maxScale.
 */
public class ScaleTransformer implements DiscreteScrollItemTransformer {

    private float minScale = 0.8f;
    private float maxScale = 1f;
    private float closeToCenter = 0f;
    private Pivot.Y pivotY = Pivot.Y.CENTER;

    @Override
    public void transformItem(View item, float position) {
        // The X pivot is always the item's centre here, while the library's Builder lets setPivotX
        // choose it.
        item.setPivotX(item.getWidth() / 2f);
        pivotY.setOn(item);
        float distance = Math.min(Math.abs(position), 1f);
        float closeness = distance <= closeToCenter ? 1f : 1f - (distance - closeToCenter) / (1f - closeToCenter);
        float scale = minScale + (maxScale - minScale) * closeness;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public Builder setMaxScale(float scale) {
            transformer.maxScale = scale;
            return this;
        }

        public Builder setCloseToCenter(float distance) {
            transformer.closeToCenter = distance;
            return this;
        }

        public Builder setPivotY(Pivot.Y pivot) {
            transformer.pivotY = pivot;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
