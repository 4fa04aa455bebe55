package com.quanerex.scrabble.classicwordsplus;

// Defines a callback for pinch gestures in the PinchGestureDetector
public interface PinchListener {

    /**
     * Called for each accepted move during a pinch. Returning true makes that move the baseline
     * for the next scale factor.
     */
    public abstract boolean onScale(PinchGestureDetector detector);
    
}
