/*
 * Robolectric tests that drive MainActivity the way a user does. Touches are sent through
 * dispatchTouchEvent, tools are chosen by clicking a button and then an item in the latest alert
 * dialog, and results are checked by reading pixels from Doodle.getBitmap. Each test gets a newly
 * set-up activity, so no drawing carries over between tests. UploadTest reuses the static touch
 * helper.
 */
package com.calmetro.bugshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.calmetro.bugshot.ui.DrawEdxtView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The canvas as MainActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class CanvasTest {
    private MainActivity activity;
    private Doodle doodle;

    @Before
    public void start() {
        // setup() takes the activity through creation to visible, so the views have been laid out
        // and sized before any pixel is read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        doodle = activity.findViewById(R.id.doodle_surfaceview);
    }

    static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0. Dispatching the event, rather than
        // calling onTouchEvent, lets the view's own dispatch and listeners handle it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A stroke on the canvas, through the activity's window as a finger makes it. */
    private void stroke(float x1, float y1, float x2, float y2) {
        // The touch goes to the decor view so that MainActivity sees it first, because Doodle's
        // dispatchTouchEvent takes no touches itself.
        View window = activity.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, x1, y1);
        touch(window, MotionEvent.ACTION_MOVE, x2, y2);
        // UP repeats the last point, so the shape ends where the MOVE left it.
        touch(window, MotionEvent.ACTION_UP, x2, y2);
    }

    private void pick(int tool, int item) {
        activity.findViewById(tool).performClick();
        // The item is picked by its index in the dialog that the tool button just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private int pixel(int x, int y) {
        // Each read renders a new bitmap of every action on white, so it shows the drawing as it
        // is now.
        return doodle.getBitmap().getPixel(x, y);
    }

    /**
     * A press and release 12 and 5 pixels apart still counts as a tap and hides the bar. A drag
     * then moves the button without toggling, and a motionless tap shows the bar again.
     */
    @Test
    public void menuButtonTapTogglesToolBarAndDragMovesIt() {
        View menu = activity.findViewById(R.id.menu_btn);
        View bar = activity.findViewById(R.id.bottom_layout);
        int left = ((FrameLayout.LayoutParams) menu.getLayoutParams()).leftMargin;
        touch(menu, MotionEvent.ACTION_DOWN, 100, 100);
        touch(menu, MotionEvent.ACTION_UP, 112, 105);
        assertEquals(View.GONE, bar.getVisibility());
        touch(menu, MotionEvent.ACTION_DOWN, 100, 100);
        touch(menu, MotionEvent.ACTION_MOVE, 130, 100);
        touch(menu, MotionEvent.ACTION_UP, 150, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(left + 62, ((FrameLayout.LayoutParams) menu.getLayoutParams()).leftMargin);
        touch(menu, MotionEvent.ACTION_DOWN, 100, 100);
        touch(menu, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void eachShapeDrawsItsOwnStrokeAndIcon() {
        // The icons are listed in the dialog's item order, so item i must set the button to
        // icons[i].
        int[] icons = {R.drawable.brush, R.drawable.line, R.drawable.rect, R.drawable.circle, R.drawable.arrow};
        // Points on each shape drawn from (40, 100) to (140, 200), and one that it leaves white.
        int[][] on = {{90, 150}, {90, 150}, {90, 100}, {181, 100}, {130, 197}};
        // With the default black and width 5, the circle is centred at (40, 100) with radius
        // hypot(100, 100) ≈ 141. So (181, 100) lies on its outline, while (90, 150), about 71 from
        // the centre, lies inside it. The arrow's head is 4×5 = 20 long, and its first stroke runs
        // from (140, 200) to about (121, 194), passing (130, 197).
        int[][] off = {{90, 100}, {130, 197}, {90, 150}, {90, 150}, {90, 100}};
        for (int shape = 0; shape < icons.length; shape++) {
            pick(R.id.shape_picker, shape);
            ImageButton icon = activity.findViewById(R.id.shape_picker);
            assertEquals(icons[shape], shadowOf(icon.getDrawable()).getCreatedFromResId());
            stroke(40, 100, 140, 200);
            assertEquals("shape " + shape, Color.BLACK, pixel(on[shape][0], on[shape][1]));
            assertEquals("shape " + shape, Color.WHITE, pixel(off[shape][0], off[shape][1]));
            // The shape is undone before the next one, so the canvas holds one shape at a time.
            doodle.back();
        }
    }

    @Test
    public void chosenColourTintsButtonAndLaterStrokes() {
        stroke(20, 50, 120, 50);
        // Item 1 of the colour dialog is expected to be red. The first stroke stays black because
        // each action keeps the colour it was created with.
        pick(R.id.color_picker, 1);
        stroke(20, 150, 120, 150);
        assertEquals(Color.BLACK, pixel(70, 50));
        assertEquals(Color.RED, pixel(70, 150));
        // The colour button is tinted with SRC_ATOP, whereas the undo button below uses SRC_IN.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP),
                ((ImageButton) activity.findViewById(R.id.color_picker)).getColorFilter());
    }

    @Test
    public void undoGreysOutWhenEmptyAndBackKeyLeavesOnlyThen() {
        ImageButton undo = activity.findViewById(R.id.undo);
        stroke(20, 50, 120, 50);
        // Undoing the only action clears the canvas and tints undo with the unable colour. The
        // next stroke tints it black again.
        undo.performClick();
        assertEquals(Color.WHITE, pixel(70, 50));
        assertEquals(new PorterDuffColorFilter(activity.getResources().getColor(R.color.unable), PorterDuff.Mode.SRC_IN),
                undo.getColorFilter());
        stroke(20, 50, 120, 50);
        assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN), undo.getColorFilter());
        stroke(20, 150, 120, 150);
        // Back with an action left undoes it and keeps the activity; back with nothing left
        // finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(Color.WHITE, pixel(70, 150));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typedTextIsWrittenAtTheBoxAndAnEmptyBoxWritesNothing() {
        View box = activity.findViewById(R.id.ed_container);
        DrawEdxtView et = activity.findViewById(R.id.et);
        activity.findViewById(R.id.text).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        et.setText("Login fails");
        // Tapping the container ends editing: it hides the box, clears the field and writes the
        // typed text.
        box.performClick();
        assertEquals(View.GONE, box.getVisibility());
        assertEquals("", et.getText().toString());
        activity.findViewById(R.id.text).performClick();
        // Opening and closing the box with an empty field adds no second text, since Doodle.write
        // skips empty text.
        box.performClick();
        assertEquals(1, doodle.getAllText().size());
        MyText text = doodle.getAllText().get(0);
        assertEquals("Login fails", text.getText());
        assertEquals(0, text.getX());
        assertEquals(80, text.getY());
    }

    @Test
    public void textBoxMadeInCodeFollowsTheFinger() {
        DrawEdxtView box = new DrawEdxtView(activity);
        // A DrawEdxtView built in code, outside the layout, still moves with a drag: 40 pixels
        // right moves it 40 pixels.
        touch(box, MotionEvent.ACTION_DOWN, 10, 10);
        touch(box, MotionEvent.ACTION_MOVE, 50, 10);
        assertEquals(40, box.getX(), 0);
    }

    @Test
    public void albumPictureBecomesTheBackgroundAndACancelAsksAgain() throws Exception {
        // Item 0 of the picture dialog is expected to start a system pick of internal images.
        pick(R.id.picture_picker, 0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.INTERNAL_CONTENT_URI, pick.getData());
        // A 100×50 blue picture is saved as a PNG and returned as the pick's result.
        Bitmap picture = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File file = File.createTempFile("album", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Advancing the main looper by 300 ms lets work posted after the result run before the
        // pixels are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        int width = doodle.getWidth();
        // The 2:1 picture is expected to be scaled to the canvas width and drawn at the top, so it
        // covers the first width/2 rows. The pixel just above that line is blue, and the one just
        // below is white.
        assertEquals(Color.BLUE, pixel(width - 1, width / 2 - 1));
        assertEquals(Color.WHITE, pixel(width - 1, width / 2 + 1));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.rechoose_picture), ShadowToast.getTextOfLatestToast());
    }
}
