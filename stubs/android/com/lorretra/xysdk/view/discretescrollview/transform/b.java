// Stand-in for the scale item transformer (class "b") and its builder (class "b.a") of the DiscreteScrollView
// carousel library bundled in the SDK. The obfuscated names are kept as the SDK code writes them.
package com.lorretra.xysdk.view.discretescrollview.transform;

import android.view.View;

/**
 * Scales each item from maxScale (current item) down to minScale (one item width away or more).
 * Items closer to the centre than closeToCenter (in item widths) keep the full maxScale.
 */
public class b implements DiscreteScrollItemTransformer {

    private float minScale = 0.8f;
    private float maxScale = 1f;
    private float closeToCenter = 0f;
    private Pivot.Y pivotY = Pivot.Y.CENTER;

    @Override
    public void transformItem(View item, float position) {
        item.setPivotX(item.getWidth() / 2f);
        pivotY.setOn(item);
        float distance = Math.min(Math.abs(position), 1f);
        float closeness = distance <= closeToCenter ? 1f : 1f - (distance - closeToCenter) / (1f - closeToCenter);
        float scale = minScale + (maxScale - minScale) * closeness;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class a {
        private final b transformer = new b();

        public a setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public a setMaxScale(float scale) {
            transformer.maxScale = scale;
            return this;
        }

        public a setCloseToCenter(float distance) {
            transformer.closeToCenter = distance;
            return this;
        }

        public a setPivotY(Pivot.Y pivot) {
            transformer.pivotY = pivot;
            return this;
        }

        public b build() {
            return transformer;
        }
    }
}
