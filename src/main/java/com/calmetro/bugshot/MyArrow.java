/*
 * Draws three segments in one drawLines call: the shaft, then two head strokes from the end point.
 * Each head stroke is 4×size long and sits 0.5 radian either side of the shaft, pointing back
 * toward the start.
 */
package com.calmetro.bugshot;

import android.graphics.Canvas;

/**
 * A line with a head of two strokes at its end point.
 */
class MyArrow extends MyShape {

    MyArrow(float x, float y, int color, int size) {
        super(x, y, color, size);
    }

    public void draw(Canvas canvas) {
        double angle = Math.atan2(endY - startY, endX - startX);
        float head = 4 * size;
        canvas.drawLines(new float[]{startX, startY, endX, endY,
                endX, endY, endX - head * (float) Math.cos(angle - 0.5), endY - head * (float) Math.sin(angle - 0.5),
                endX, endY, endX - head * (float) Math.cos(angle + 0.5), endY - head * (float) Math.sin(angle + 0.5)},
                stroke());
    }
}
