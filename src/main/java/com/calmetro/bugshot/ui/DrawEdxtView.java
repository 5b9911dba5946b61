/*
 * An EditText that can be dragged by touch: a down event stores the finger's offset inside the
 * view, and each move event repositions the view from the screen coordinates minus that offset.
 */
package com.calmetro.bugshot.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

@SuppressLint("NewApi")
public class DrawEdxtView extends EditText {
	public DrawEdxtView(Context context) {
		super(context);
		init();
	}
	public DrawEdxtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public DrawEdxtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public float editX=0;
	public float editY=0;
	public float x=0;
	public float y=80;
	public void init() {
		setOnTouchListener(meListener);
	}
	
	// Moves the text field along with the finger, keeping the touch offset inside the view
	OnTouchListener meListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			if(e.getAction()==MotionEvent.ACTION_DOWN){
				
				editX = e.getX();
				editY = e.getY();
				
			}
			else if(e.getAction()==MotionEvent.ACTION_MOVE){
				
				x = e.getRawX() - editX ;
				// The view's height is also subtracted, so with rawY 500, height 60 and editY 20,
				// y becomes 420.
				y = e.getRawY() - getHeight() - editY;
				
				setX(x);
				setY(y);
			}else{
				// Other actions, such as ACTION_UP, return false so the EditText's own touch
				// handling receives them.
				return false;
			}
			return true;
		}
	};
	
}
