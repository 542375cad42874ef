/*
 * Turns taps on a RecyclerView's items into OnItemClickListener calls. A GestureDetector watches
 * every touch event that reaches onInterceptTouchEvent and says when one completes a single tap.
 * The item under that event is then reported with its adapter position. The listener never claims
 * the touch stream, so scrolling and the items' own touch handling still work.
 */
package common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a single tap on an item of a RecyclerView into onItemClick with the item's adapter
 * position.
 */
public class ItemClickTouchListener implements RecyclerView.OnItemTouchListener {
    private final OnItemClickListener listener;
    private final GestureDetector detector;

    public ItemClickTouchListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // The detector only answers whether an event finishes a single tap: onSingleTapUp returns
        // true for the up event of a tap and the other callbacks keep their false defaults.
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        // The child is found before the tap test so both use the same event coordinates; it is
        // null when the tap lands between or outside the items, and then no click is reported.
        View child = view.findChildViewUnder(event.getX(), event.getY());
        if (detector.onTouchEvent(event) && child != null) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Returning false leaves the gesture with the RecyclerView and its children, so
        // onTouchEvent here is never handed the stream.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
