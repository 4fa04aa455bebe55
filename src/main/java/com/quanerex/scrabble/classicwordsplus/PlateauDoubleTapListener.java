package com.quanerex.scrabble.classicwordsplus;

import android.view.GestureDetector;
import android.view.MotionEvent;

// Callback class for plateau double tap gestures
final class PlateauDoubleTapListener implements GestureDetector.OnDoubleTapListener {
	final PlateauView view;
	
	PlateauDoubleTapListener(final PlateauView view_) {
		view = view_;
	}
	
	@Override
	public final boolean onSingleTapConfirmed(final MotionEvent e) {
		return false;
	}
	
	@Override
	public final boolean onDoubleTap(final MotionEvent e) {
		// Record that a gesture has occurred
		view.tapPending = true;
		
		// If the board is already zoomed in, the user is toggling a zoom out
		if (view.zoomed) {
			view.game.newZoomOut();
			
		// Board is not zoomed, so zoom in on the tapped point
		} else {
			// The coordinates are relative to the view that received the event.
			view.zoomToPoint(e.getX(), e.getY());
		}
		return false;
	}

	@Override
	public final boolean onDoubleTapEvent(final MotionEvent e) {
		return false;
	}
}
