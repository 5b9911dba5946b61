/*
 * An outline rectangle with the touch-down point and the latest point as opposite corners. Taking
 * min and max lets the drag go in any direction.
 */
package com.calmetro.bugshot;

import android.graphics.Canvas;

class MyRect extends MyShape {

    MyRect(float x, float y, int color, int size) {
        super(x, y, color, size);
    }

    public void draw(Canvas canvas) {
        canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY),
                Math.max(startX, endX), Math.max(startY, endY), stroke());
    }
}
