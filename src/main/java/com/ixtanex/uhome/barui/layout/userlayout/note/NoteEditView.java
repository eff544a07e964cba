package com.ixtanex.uhome.barui.layout.userlayout.note;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixtanex.uhome.barui.common.Utils;

public class NoteEditView extends EditText {

	private int downX;
	private int downY;
	private int upX;
	private int upY;
	
	public NoteEditView(Context context) {
		super(context);
	}
	
	/**
	 * ACTION_UP is passed on only when the finger did not move, so a drag does not act as a tap;
	 * after a drag the base view gets ACTION_CANCEL instead.
	 * Always returns true so the view keeps the gesture. Actions not listed are consumed without
	 * being forwarded.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			upX = (int) event.getX();
			upY = (int) event.getY();
			if (Utils.isNotMove(downX, downY, upX, upY)) {
				super.onTouchEvent(event);
			} else {
				// A drag ends as a cancel: the press and a pending long press end with it.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			super.onTouchEvent(event);
			break;
		}
		return true;
	}
}
