// Stand-in for DiscreteScrollView, the carousel library bundled in the SDK (package
// com.lorretra.xysdk.view.discretescrollview): a horizontal RecyclerView that shows one item at a time,
// each item as wide as the view, snaps to whole items and reports the current one.
package com.lorretra.xysdk.view.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorretra.xysdk.view.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    private int transitionTimeMillis = 150;
    private DiscreteScrollItemTransformer itemTransformer;
    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private int currentItem;
    private boolean hasItems;
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            onItemsChanged();
        }
    };

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Makes RecyclerView scroll and drag on the horizontal axis
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    // HORIZONTAL is the only orientation: the carousel always runs sideways
    public void setOrientation(DSVOrientation orientation) {
    }

    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformer();
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        // RecyclerView registers its own observer first, so the children are rebuilt before onItemsChanged
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        onItemsChanged();
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || getAdapter() == null || position >= getAdapter().getItemCount()) {
            return;
        }
        stopScroll();
        scrollTo(position * itemWidth(), 0);
        setCurrentItem(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        if (position < 0 || getAdapter() == null || position >= getAdapter().getItemCount()) {
            return;
        }
        // Before the first layout there is nothing to animate; onLayout scrolls to the current item
        if (itemWidth() > 0) {
            smoothScrollToOffset(position * itemWidth(), transitionTimeMillis);
        }
        setCurrentItem(position);
    }

    private void setCurrentItem(int position) {
        if (position != currentItem) {
            currentItem = position;
            notifyCurrentItem();
        }
    }

    // The first items to arrive report item 0; a shrunk list moves the current item to the last one
    private void onItemsChanged() {
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (count == 0) {
            hasItems = false;
            currentItem = 0;
            return;
        }
        boolean changed = !hasItems || currentItem >= count;
        hasItems = true;
        currentItem = Math.min(currentItem, count - 1);
        if (changed) {
            notifyCurrentItem();
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyCurrentItem() {
        ViewHolder holder = getChildViewHolder(getChildAt(currentItem));
        for (OnItemChangedListener listener : new ArrayList<>(listeners)) {
            listener.onCurrentItemChanged(holder, currentItem);
        }
    }

    private int itemWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    // The view takes the width it is offered; every item is exactly that wide (less padding and margins)
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = width - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin;
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        setMeasuredDimension(width, resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    // Items sit side by side; the view is scrolled so that only the current one is in sight
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = itemWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + i * width + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (getScrollState() == SCROLL_STATE_IDLE) {
            scrollTo(currentItem * width, 0);
        }
        applyItemTransformer();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return getChildCount() * itemWidth() + getPaddingLeft() + getPaddingRight();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        applyItemTransformer();
    }

    private void applyItemTransformer() {
        int width = itemWidth();
        if (itemTransformer == null || width <= 0) {
            return;
        }
        float center = getScrollX() + getPaddingLeft() + width / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            itemTransformer.transformItem(child, ((child.getLeft() + child.getRight()) / 2f - center) / width);
        }
    }

    // A drag that ends more than a fifth of an item away from the current one moves on by one item
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean wasDragging = getScrollState() == SCROLL_STATE_DRAGGING;
        boolean handled = super.onTouchEvent(e);
        int action = e.getActionMasked();
        int width = itemWidth();
        if (wasDragging && width > 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            float moved = (getScrollX() - currentItem * width) / (float) width;
            int target = Math.round(currentItem + moved + Math.signum(moved) * 0.3f);
            target = Math.max(0, Math.min(target, getChildCount() - 1));
            smoothScrollToOffset(target * width, transitionTimeMillis);
            setCurrentItem(target);
        }
        return handled;
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }
}
