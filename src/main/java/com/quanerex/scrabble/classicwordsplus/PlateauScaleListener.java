package com.quanerex.scrabble.classicwordsplus;

// Scale gesture callback class which handles pinch gestures on the plateau
final class PlateauScaleListener extends PinchListenerAdapter {
	final PlateauView view;

	PlateauScaleListener(final PlateauView view_) {
		view = view_;
	}

	@Override
	public final boolean onScale(final PinchGestureDetector detector) {
		view.tapPending = true;
		// Factors between 0.95 and 1.05 do nothing.
		final float factor = detector.getScaleFactor();

		// Request zoom out if a pinch in is detected and the board is
		// already in its zoomed state
		if (factor < 0.95 && view.zoomed) {
			view.game.newZoomOut();
		} else if (factor > 1.05 && !view.zoomed) {
			final float scaleX = detector.getFocusX();
			final float scaleY = detector.getFocusY();
			view.zoomToPoint(scaleX, scaleY);
		}
		// A factor inside the dead band keeps the baseline, so a slow pinch adds up its moves.
		return factor < 0.95 || factor > 1.05;
	}
}
