package com.cybenor.bsd;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class MainActivityBackNewPL$4 implements View.OnTouchListener {
    private MainActivityBackNewPL activity;

    MainActivityBackNewPL$4(MainActivityBackNewPL mainActivityBackNewPL) {
        this.activity = mainActivityBackNewPL;
    }

    /**
     * Drags the handle vertically. Raw screen coordinates keep the delta correct while the view
     * moves. Always returns true so the rest of the gesture is delivered.
     */
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case 0:
                // Action 0 is ACTION_DOWN: highlight blue and record the start point.
                this.activity.yLineView.setBackgroundColor(Color.parseColor("#0000FF"));
                this.activity.lastRawY = (int) motionEvent.getRawY();
                return true;
            case 1:
                // Action 1 is ACTION_UP: restore green and publish the final line position, 20 px
                // below the handle's top edge.
                this.activity.yLineView.setBackgroundColor(Color.parseColor("#00FF00"));
                this.activity.lastRawY = (int) motionEvent.getRawY();
                this.activity.lineY = view.getTop() + 20;
                return true;
            case 2:
                // Incremental delta, since lastRawY is refreshed on every move.
                int rawY = ((int) motionEvent.getRawY()) - this.activity.lastRawY;
                int left = view.getLeft();
                int bottom = view.getBottom() + rawY;
                int right = view.getRight();
                int top = rawY + view.getTop();
                if (top < this.activity.minY) {
                    top = this.activity.minY;
                    bottom = this.activity.minY + view.getHeight();
                }
                // Checked after the top clamp, so the lower bound wins when both apply. Example:
                // top 200, height 40, delta 50, maxY 270 gives bottom 290, clamped to 230..270.
                if (bottom > this.activity.maxY) {
                    top = this.activity.maxY - view.getHeight();
                    bottom = this.activity.maxY;
                }
                view.layout(left, top, right, bottom);
                this.activity.lastRawY = (int) motionEvent.getRawY();
                this.activity.lineY = view.getTop() + 20;
                view.postInvalidate();
                return true;
            default:
                return true;
        }
    }
}
