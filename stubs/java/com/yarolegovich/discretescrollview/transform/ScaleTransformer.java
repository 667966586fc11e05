// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), which no registry serves: scales an item from full size at the centre down to the minimum one item away.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer {
    private final float mMaxScale;
    private final float mMinScale;

    private ScaleTransformer(float maxScale, float minScale) {
        mMaxScale = maxScale;
        mMinScale = minScale;
    }

    /** position: the item's distance from the centre in item widths, -1 to 1 at most. */
    public void transformItem(View item, float position) {
        float scale = mMaxScale - (mMaxScale - mMinScale) * Math.min(1f, Math.abs(position));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        private float mMaxScale = 1f;
        private float mMinScale = 0.8f;

        public Builder setMaxScale(float scale) {
            mMaxScale = scale;
            return this;
        }

        public Builder setMinScale(float scale) {
            mMinScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            return new ScaleTransformer(mMaxScale, mMinScale);
        }
    }
}
