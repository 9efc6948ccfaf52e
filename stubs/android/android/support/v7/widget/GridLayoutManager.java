// Stand-in for android.support.v7.widget.GridLayoutManager from the Android support library
// (recyclerview-v7): a vertical grid of spanCount equal columns, laid out by RecyclerView.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }
}
