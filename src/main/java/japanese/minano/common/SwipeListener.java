/*
 * Turns touches on a view into swipe callbacks: onTouch passes every event to a GestureDetector,
 * and its FlingDetector sorts each fling into left, right, up or down and calls the matching hook.
 * Subclasses override onSwipeLeft and onSwipeRight. The up and down hooks are private and empty,
 * so vertical flings change nothing.
 */
package japanese.minano.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener{
    private final GestureDetector gestureDetector;

    /**
     * Protected, so instances come only from subclasses or code in this package.
     */
    protected SwipeListener(Context c) {
        gestureDetector = new GestureDetector(c, new FlingDetector());
    }

    private void onSwipeUp(){}
    private void onSwipeDown(){}
    public void onSwipeRight(){}
    public void onSwipeLeft(){}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class FlingDetector extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 100;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;  // used to tell Android that we DO want onFling to be called
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            boolean result = false;
            try {
                final float distanceY = e2.getY() - e1.getY();
                final float distanceX = e2.getX() - e1.getX();
                // The larger displacement picks the axis, e.g. 150 px right and 40 px down at 300
                // px/s horizontal speed is horizontal, clears both thresholds of 100 and calls
                // onSwipeRight.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {        //Horizontal
                    if (Math.abs(distanceX) > SWIPE_MIN_DISTANCE && Math.abs(vx) > SWIPE_THRESHOLD_VELOCITY) {
                        if (distanceX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {                                                //Vertical
                    if (Math.abs(distanceY) > SWIPE_MIN_DISTANCE && Math.abs(vy) > SWIPE_THRESHOLD_VELOCITY) {
                        if (distanceY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
                // Set for every fling that gets this far, even one below the thresholds, so the
                // event always counts as handled.
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }
}
