package com.quanerex.scrabble.classicwordsplus;

// Convenience adapter for the PinchListener interface which is implemented by default as no-ops
public class PinchListenerAdapter implements PinchListener {

	@Override
	public boolean onScale(final PinchGestureDetector detector) {
		// Returning false keeps the baseline, so factors keep measuring from the last accepted
		// event.
		return false;
	}
	
}
