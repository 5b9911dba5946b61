/*
 * Abstract base for drawable items: each subclass paints itself on a Canvas and carries a color,
 * which is black unless one is given.
 */
package com.calmetro.bugshot;

import android.graphics.Canvas;
import android.graphics.Color;

public abstract class Action {
    public int color;

    Action() {
        this.color = Color.BLACK;
    }

    Action(int color) {
        this.color = color;
    }

    public abstract void draw(Canvas canvas);

    public abstract void move(float x, float y);
}
