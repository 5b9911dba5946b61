package com.calmetro.bugshot;

import android.graphics.Canvas;

/**
 * Centred on the touch-down point, with the finger on its outline.
 */
class MyCircle extends MyShape {

    MyCircle(float x, float y, int color, int size) {
        super(x, y, color, size);
    }

    public void draw(Canvas canvas) {
        // The radius is the drag length: from (0, 0) to (30, 40) it is 50.
        canvas.drawCircle(startX, startY, (float) Math.hypot(endX - startX, endY - startY), stroke());
    }
}
