/*
 * Draws a voice-note button as an image tinted by setColor, with a short label painted centred
 * beneath the image. The constructor makes the bottom padding one text height taller, and the
 * label is drawn in that extra space. setText stores the label and invalidates the view so that
 * onDraw paints it again.
 */
package com.calmetro.bugshot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A voice note on the canvas: the voice image in the note's colour, with its label (such as "5s")
 * drawn beneath it.
 */
public class AudioButton extends ImageButton {
    private String text = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AudioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.voice);
        // The size is 12sp turned into pixels with scaledDensity, so the label follows the user's
        // font-size setting.
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        // The bottom padding grows by one text height so the image is drawn above the label's row
        // rather than under it.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) textSize);
    }

    public void setColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline is getHeight() minus the padding's old value, because the added textSize
        // cancels the extra padding. With no bottom padding in the layout, the label sits on the
        // view's bottom edge.
        canvas.drawText(text, getWidth() / 2f, getHeight() - getPaddingBottom() + paint.getTextSize(), paint);
    }
}
