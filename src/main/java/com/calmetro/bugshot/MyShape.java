/*
 * Shared state for shapes drawn by dragging. Start and end both begin at the touch-down point, and
 * move changes only the end. stroke builds a new anti-aliased, round-capped outline paint in the
 * action's colour, at width size, each time a subclass draws.
 */
package com.calmetro.bugshot;

import android.graphics.Paint;

/**
 * A stroke from the touch-down point to the point the finger has moved to.
 */
abstract class MyShape extends Action {

    float startX;
    float startY;
    float endX;
    float endY;
    int size;

    MyShape(float x, float y, int color, int size) {
        super(color);
        this.startX = this.endX = x;
        this.startY = this.endY = y;
        this.size = size;
    }

    public void move(float x, float y) {
        this.endX = x;
        this.endY = y;
    }

    Paint stroke() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(this.color);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(size);
        p.setStrokeCap(Paint.Cap.ROUND);
        return p;
    }
}
