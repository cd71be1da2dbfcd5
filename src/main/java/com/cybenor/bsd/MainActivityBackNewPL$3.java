package com.cybenor.bsd;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class MainActivityBackNewPL$3 implements View.OnTouchListener {
    private MainActivityBackNewPL activity;

    MainActivityBackNewPL$3(MainActivityBackNewPL mainActivityBackNewPL) {
        this.activity = mainActivityBackNewPL;
    }

    /**
     * Drags the handle horizontally. Raw screen coordinates are used so the delta stays correct
     * while the view moves under the finger. Always returns true to keep receiving the gesture.
     */
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case 0:
                // Action 0 is ACTION_DOWN: highlight blue and record the start point.
                this.activity.xLineView.setBackgroundColor(Color.parseColor("#0000FF"));
                this.activity.lastRawX = (int) motionEvent.getRawX();
                return true;
            case 1:
                // Action 1 is ACTION_UP: restore green and publish the final line position, 20 px
                // right of the handle's left edge.
                this.activity.xLineView.setBackgroundColor(Color.parseColor("#00FF00"));
                this.activity.lastRawX = (int) motionEvent.getRawX();
                this.activity.lineX = view.getLeft() + 20;
                return true;
            case 2:
                // Incremental delta from the previous event, since lastRawX is updated on every
                // move.
                int rawX = ((int) motionEvent.getRawX()) - this.activity.lastRawX;
                int left = view.getLeft() + rawX;
                int bottom = view.getBottom();
                int right = rawX + view.getRight();
                int top = view.getTop();
                if (left < this.activity.minX) {
                    left = this.activity.minX;
                    right = this.activity.minX + view.getWidth();
                }
                // The max check runs after the min check, so the upper bound wins when both apply.
                // Example: left 100, width 40, delta 30, maxX 150 gives right 170, clamped to
                // 110..150.
                if (right > this.activity.maxX) {
                    left = this.activity.maxX - view.getWidth();
                    right = this.activity.maxX;
                }
                view.layout(left, top, right, bottom);
                this.activity.lastRawX = (int) motionEvent.getRawX();
                this.activity.lineX = view.getLeft() + 20;
                view.postInvalidate();
                return true;
            default:
                return true;
        }
    }
}
