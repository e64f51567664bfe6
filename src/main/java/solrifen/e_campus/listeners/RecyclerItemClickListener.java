package solrifen.e_campus.listeners;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports single taps on RecyclerView rows with the tapped row's view and adapter position. It
 * only watches touches and never consumes them, so the rows' own listeners still run.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // Every event goes to the detector, which returns true only on the up event of a tap.
        if (mGestureDetector.onTouchEvent(e) && mListener != null) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                int position = view.getChildAdapterPosition(childView);
                if (position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(childView, position);
                }
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
