package com.calmetro.bugshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing: an ordered list of actions, drawn in order onto the surface and onto getBitmap.
 */
public class Doodle extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Path is also newAction's fallback for any type without a case.
     */
    public enum ActionType {
        Path, Line, Rect, Circle, Arrow
    }

    /**
     * Drawn first to last, so later actions paint over earlier ones; index 0 holds the background
     * picture when one is set.
     */
    private final List<Action> actions = new ArrayList<Action>();
    /**
     * The action a move extends. It is null after back, so a move with no fresh down adds nothing.
     */
    private Action current;
    private ActionType type = ActionType.Path;
    private int color = Color.BLACK;
    private int size = 5;

    public Doodle(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Touches reach the drawing through MainActivity.onTouchEvent, which first decides whether the
     * touch places a voice note, so the view itself takes none.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Up and every other action leave the actions as they are, but the view is still redrawn.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            current = newAction(x, y);
            actions.add(current);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && current != null) {
            current.move(x, y);
        }
        redraw();
        return true;
    }

    private Action newAction(float x, float y) {
        switch (type) {
            case Line:
                return new MyLine(x, y, color, size);
            case Rect:
                return new MyRect(x, y, color, size);
            case Circle:
                return new MyCircle(x, y, color, size);
            case Arrow:
                return new MyArrow(x, y, color, size);
            default:
                return new MyPath(x, y, color, size);
        }
    }

    public void setSize(int size) {
        // The stroke width in pixels for shapes made later; each shape keeps the width it was made
        // with.
        this.size = size;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    /**
     * Takes a colour as "#rrggbb".
     */
    public void setColor(String color) {
        // parseColor throws IllegalArgumentException on a string it cannot read, and the old
        // colour is then kept.
        this.color = Color.parseColor(color);
    }

    public int getColor() {
        return color;
    }

    /**
     * Adds the text in the current colour; an empty text adds nothing.
     */
    public void write(String text, float x, float y, int size) {
        if (text.length() > 0) {
            actions.add(new MyText(x, y, text, color, size));
            redraw();
        }
    }

    /**
     * Removes the last action and returns how many remain.
     */
    public int back() {
        if (!actions.isEmpty()) {
            // This also removes the background picture when it is the only action left.
            actions.remove(actions.size() - 1);
            // Dropped so that a stray move cannot extend the removed action.
            current = null;
            redraw();
        }
        return actions.size();
    }

    public List<MyText> getAllText() {
        List<MyText> texts = new ArrayList<MyText>();
        for (Action a : actions) {
            if (a instanceof MyText) {
                texts.add((MyText) a);
            }
        }
        return texts;
    }

    /**
     * Draws the whole drawing afresh, at the view's size, on a white ground.
     */
    public Bitmap getBitmap() {
        // createBitmap throws while the view has no size, that is before layout.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawAll(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The picture goes beneath the drawing, in place of an earlier one.
     */
    public void setBackground(Bitmap bitmap) {
        // Only index 0 is checked, so replacing a background never leaves two.
        if (!actions.isEmpty() && actions.get(0) instanceof MyPicture) {
            actions.remove(0);
        }
        actions.add(0, new MyPicture(bitmap));
        redraw();
    }

    private void drawAll(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        for (Action a : actions) {
            a.draw(canvas);
        }
    }

    private void redraw() {
        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas returns null while no surface exists; changes made then appear at the next
        // surfaceChanged.
        if (canvas != null) {
            drawAll(canvas);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        redraw();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
