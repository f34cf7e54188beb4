/*
 * A ListView that reports touch gestures to an ObservableScrollViewCallbacks without changing how
 * it scrolls. A touch-down records the start y and resets the first-scroll flag. Each move reports
 * the distance from that start, and release or cancel reports the overall direction as a
 * ScrollState. Nothing is reported until callbacks are set.
 */
package com.appyet.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that reports a touch's start, its scrolling and, at its end, which way it moved.
 */
public class ObservableListView extends ListView {

    public ObservableScrollViewCallbacks callbacks;
    public float downY;
    public boolean firstScroll;

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Every later distance is measured from this starting y.
                    downY = ev.getY();
                    firstScroll = true;
                    callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The distance is positive when the finger moved up. For example, down at 500
                    // and now at 420 gives 80. firstScroll is true only on the first move after a
                    // down.
                    callbacks.onScrollChanged((int) (downY - ev.getY()), firstScroll, true);
                    firstScroll = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float moved = downY - ev.getY();
                    // The final y against the start sets the state: 500 to 420 gives UP, 420 to
                    // 500 gives DOWN, and no change gives STOP.
                    callbacks.onUpOrCancelMotionEvent(moved > 0 ? ScrollState.UP : moved < 0 ? ScrollState.DOWN : ScrollState.STOP);
                    break;
                default:
                    break;
            }
        }
        // The callbacks only observe; the list still handles every touch itself.
        return super.onTouchEvent(ev);
    }
}
