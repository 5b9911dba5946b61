/*
 * A freehand stroke: the path starts at the touch-down point, and each move adds a straight
 * segment to the new point while MyShape updates the end point.
 */
package com.calmetro.bugshot;

import android.graphics.Canvas;
import android.graphics.Path;

class MyPath extends MyShape {

    Path path = new Path();

    MyPath(float x, float y, int color, int size) {
        super(x, y, color, size);
        path.moveTo(x, y);
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, stroke());
    }

    public void move(float x, float y) {
        super.move(x, y);
        path.lineTo(x, y);
    }
}
