/*
 * Draws a segmented ring sized to the view's smaller side, with an optional image centred inside
 * it. The segment count, the two colours, the gap and the ring width are read from the Volume
 * styleable once, in the constructor; unset attributes fall back to 20 segments, red, grey, a gap
 * of 5 and a width of 20. setCurrentCount chooses how many segments take the first colour,
 * counting clockwise from the top, and asks for a redraw.
 */
package com.calmetro.bugshot;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recorder's volume: a ring of dotCount segments, splitSize degrees apart, the first
 * currentCount of them in firstColor and the rest in secondColor, round the bg image.
 */
public class Volume extends View {
    public boolean isPlaying;
    private final Drawable bg;
    private final int dotCount;
    private final int firstColor;
    private final int secondColor;
    private final int splitSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int currentCount;

    public Volume(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Volume);
        bg = a.getDrawable(R.styleable.Volume_bg);
        dotCount = a.getInt(R.styleable.Volume_dotCount, 20);
        firstColor = a.getColor(R.styleable.Volume_firstColor, Color.RED);
        secondColor = a.getColor(R.styleable.Volume_secondColor, Color.GRAY);
        splitSize = a.getInt(R.styleable.Volume_splitSize, 5);
        paint.setStrokeWidth(a.getDimension(R.styleable.Volume_circleWidth, 20));
        // The TypedArray is recycled only after every attribute has been read from it.
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Lights count segments; dotCount or more lights them all.
     */
    public void setCurrentCount(int count) {
        currentCount = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius keeps the whole stroke inside the view. In a 200×200 view with width 20, r is
        // 90, so the ring's outer edge reaches 100 from the centre, which is the view's edge.
        float r = (Math.min(getWidth(), getHeight()) - paint.getStrokeWidth()) / 2;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // With 20 segments each one spans 18 degrees. Each arc is drawn splitSize degrees short,
        // so with a gap of 5 that leaves 13 coloured degrees and a 5-degree gap.
        float step = 360f / dotCount;
        for (int i = 0; i < dotCount; i++) {
            paint.setColor(i < currentCount ? firstColor : secondColor);
            // Canvas angles start at three o'clock and grow clockwise, so the -90 offset puts
            // segment 0 at twelve o'clock.
            canvas.drawArc(oval, i * step - 90, step - splitSize, false, paint);
        }
        if (bg != null) {
            int half = (int) (r / 2);
            // The image box is r wide and r tall, centred on the ring, so it fills half the ring's
            // diameter.
            bg.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            bg.draw(canvas);
        }
    }
}
