// Stand-in for the Android support library (not served by any reachable registry): the members this app calls.
package android.support.v7.widget;

/**
 * Animates nothing, unlike the library's animator, which fades and moves items.
 */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
