// Stand-in for the Android support library (not served by any reachable registry): the members this app calls.
package android.support.v7.widget;

import android.content.Context;

/** Lays the items out in rows of spanCount columns. */
public class GridLayoutManager extends LinearLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context, VERTICAL, false);
        this.spanCount = spanCount;
    }
}
