/*
 * Draws a straight stroke from the touch-down point to the finger's latest point, with the shared
 * stroke paint.
 */
package com.calmetro.bugshot;

import android.graphics.Canvas;

class MyLine extends MyShape {

    MyLine(float x, float y, int color, int size) {
        super(x, y, color, size);
    }

    public void draw(Canvas canvas) {
        canvas.drawLine(startX, startY, endX, endY, stroke());
    }
}
