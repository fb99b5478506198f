// Stand-in for the Android support library (not served by any reachable registry): the members this app calls.
package android.support.v7.widget;

import android.content.Context;

/** Lays the items out in one vertical column. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    /**
     * Orientation and reverseLayout are ignored here, unlike the support library.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
