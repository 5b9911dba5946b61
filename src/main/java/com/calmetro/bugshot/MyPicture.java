/*
 * An Action that paints its bitmap unscaled at the canvas's top-left corner; move does nothing.
 */
package com.calmetro.bugshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class MyPicture extends Action {
    Bitmap bitmap;

    MyPicture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void draw(Canvas canvas) {

        canvas.drawBitmap(this.bitmap, 0, 0, null);
    }

    public void move(float x, float y) {
    }

}
