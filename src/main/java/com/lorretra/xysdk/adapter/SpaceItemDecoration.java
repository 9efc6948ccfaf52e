package com.lorretra.xysdk.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of a list or grid: the first dimen is the gap between items, the second (0 if
 * not given) the gap along the outer edges. Every column keeps the same width.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int edge;

    public SpaceItemDecoration(Context context, int spaceDimenId) {
        space = context.getResources().getDimensionPixelSize(spaceDimenId);
    }

    public SpaceItemDecoration(Context context, int spaceDimenId, int edgeDimenId) {
        this(context, spaceDimenId);
        edge = context.getResources().getDimensionPixelSize(edgeDimenId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any manager that is not a grid is treated as a single column.
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Each item takes an equal share of the row's spacing; the left and right offsets of
        // neighbouring items add up to space.
        int share = (2 * edge + (spanCount - 1) * space) / spanCount;
        outRect.left = edge + column * (space - share);
        outRect.right = share - outRect.left;
        // Rounds up: 7 items in 3 columns make 3 rows.
        int rows = (parent.getAdapter().getItemCount() + spanCount - 1) / spanCount;
        int row = position / spanCount;
        // The first row gets edge above it and later rows get space. Only the last row gets edge
        // below.
        outRect.top = row == 0 ? edge : space;
        outRect.bottom = row == rows - 1 ? edge : 0;
    }
}
