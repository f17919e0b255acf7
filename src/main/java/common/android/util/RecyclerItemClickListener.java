/*
 * Feeds each touch the RecyclerView routes through onInterceptTouchEvent into a gesture detector;
 * on a single tap-up it finds the child view under the touch point and hands that child's view
 * holder to the subclass's onItemClick. Other gestures such as scrolls or long presses produce no
 * call.
 */
package common.android.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap on a RecyclerView item with the item's view holder.
 */
public abstract class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public RecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The detector runs on the RecyclerView's context and reads the stored recyclerView field
        // from inside the callback to locate the tapped child.
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = RecyclerItemClickListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A tap on empty space between or below items is neither reported nor intercepted.
                if (child == null) {
                    return false;
                }
                onItemClick(RecyclerItemClickListener.this.recyclerView.getChildViewHolder(child));
                return true;
            }
        });
    }

    public abstract void onItemClick(RecyclerView.ViewHolder viewHolder);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // true only for the tap that was reported, so the item's own views don't handle it again
        return gestureDetector.onTouchEvent(e);
    }

    /**
     * Nothing is left to handle here, since interception happens only on the tap-up that ends the
     * gesture.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
