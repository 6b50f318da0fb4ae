/*
 * Turns raw touches on a RecyclerView into per-item callbacks. onInterceptTouchEvent passes each
 * event that lands on a child to a GestureDetector; the detector's gesture callbacks find the
 * child under the event's coordinates and hand it, with its adapter position, to the
 * OnItemClickListener. A tap on an item fires onItemClick at finger-up and, once the detector has
 * ruled out a double tap, onItemSingleTap with a click sound as well.
 */
package com.brivirel.myclockfree.listeners;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;

    GestureDetector gestureDetector;

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);

        void onItemSingleTap(View child, int position);

        void onItemDoubleTap(View child, int position);

        void onItemLongPress(View child, int position);

    }

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {

        this.listener = listener;

        // The detector is built with the context passed in here, and each callback looks up the
        // child in the recyclerView captured from this constructor.
        gestureDetector =
                new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // The child is found again from this event's coordinates;
                        // getChildAdapterPosition can return RecyclerView.NO_POSITION for a child
                        // whose adapter position is not known, and listeners receive that value as
                        // it is.
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (child != null && RecyclerTouchListener.this.listener != null) {
                            RecyclerTouchListener.this.listener.onItemDoubleTap(child, recyclerView.getChildAdapterPosition(child));
                        }
                        // The detector's result becomes onInterceptTouchEvent's return value, so
                        // returning false leaves the event to the RecyclerView and its children.
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (child != null && RecyclerTouchListener.this.listener != null) {
                            RecyclerTouchListener.this.listener.onItemLongPress(child, recyclerView.getChildAdapterPosition(child));
                        }
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (child != null && RecyclerTouchListener.this.listener != null) {
                            RecyclerTouchListener.this.listener.onItemSingleTap(child, recyclerView.getChildAdapterPosition(child));
                            // The click sound plays after the callback, and only for a confirmed
                            // single tap, never for onItemClick or a double tap.
                            child.playSoundEffect(SoundEffectConstants.CLICK);
                        }
                        return false;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // Fires on every finger-up of a tap, including the first tap of a double
                        // tap, so onItemClick can precede onItemDoubleTap.
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (child != null && RecyclerTouchListener.this.listener != null) {
                            RecyclerTouchListener.this.listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                        }
                        return false;
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // Short-circuiting keeps events that miss every child, or arrive while no listener is set,
        // away from the detector entirely, so it never tracks them.
        return child != null && listener != null && gestureDetector.onTouchEvent(e);

    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

}
