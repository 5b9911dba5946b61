/*
 * An Action that draws a string at a fixed point with its own color and pixel size. move does
 * nothing, and the getters truncate the coordinates to ints.
 */
package com.calmetro.bugshot;

import android.graphics.Canvas;
import android.graphics.Paint;

class MyText extends Action {

    float textX;
    float textY;
    public String text;
    /**
     * Hides Action.color; draw reads this field, so the inherited color stays black.
     */
    int color;
    int size;

    MyText(float x, float y, String text, int color, int size) {
        this.text = text;
        this.textX = x;
        this.textY = y;
        this.color = color;
        this.size = size;
    }

    public void draw(Canvas canvas) {

        Paint p = new Paint();
        p.setColor(this.color);
        p.setTextSize(size);
        // textY is the text baseline, not its top edge.
        canvas.drawText(this.text, this.textX, this.textY, p);
    }

    public void move(float x, float y) {
    }

    public String getText() {
        return text;
    }

    public int getX() {
        return (int) textX;
    }

    public int getY() {
        return (int) textY;
    }
}
