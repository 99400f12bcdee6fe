/*
 * Applies one fixed setup to a SwipeListView: the given left offset, zero animation time, opening
 * on long press, and fixed mode and action codes.
 */
package lib.fortysevendeg.swipelistview;

import android.content.Context;

public class SwipeListControl {

    public static void setSwipeListView(Context context, SwipeListView swipeListView, float offsetWidth) {
        swipeListView.setSwipeMode(3);
        swipeListView.setSwipeActionLeft(0);
        swipeListView.setSwipeActionRight(0);

        swipeListView.setOffsetLeft(offsetWidth);

        swipeListView.setAnimationTime(0);
        swipeListView.setSwipeOpenOnLongPress(true);
    }
}
