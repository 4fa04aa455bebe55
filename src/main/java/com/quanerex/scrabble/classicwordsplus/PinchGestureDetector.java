/*
 * Detects a two-finger pinch and reports it through PinchListener.onScale. A second finger going
 * down takes a copy of the event as the baseline and checks both pointers against the screen edges
 * shrunk by the system edge slop. The gesture starts at once when both pointers are inside, or
 * else on the first move that brings both inside. While it runs, each move recomputes the span
 * vectors and focus against the baseline, and the baseline advances only when the listener returns
 * true. The stored MotionEvent copies are owned here and are recycled by resetState, which runs on
 * pointer up, on cancel and on every new pinch.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

// Gesture detector which handles pinches (the zoom in and out gesture)
public final class PinchGestureDetector {
	private final Context context;
	private final PinchListener listener;
	private boolean inProgress;
	private MotionEvent previousEvent;
	private MotionEvent currentEvent;
	private float currSpan;
	private float prevSpan;
	private float focusX;
	private float focusY;
	private long timeDelta;
	private float scaleFactor;
	private float prevPressure;
	private float currPressure;
	private float prevVectorX;
	private float prevVectorY;
	private float currVectorX;
	private float currVectorY;
	
	// Edge detection
	private final float edgeSlop;
	/**
	 * True while two pointers are down but the pinch has not started because one or both are
	 * within edgeSlop of a screen side.
	 */
	private boolean checkEdges;
	/**
	 * Screen-pixel limits cached at pointer down; for example, a width of 1080 with a slop of 24
	 * gives 1056.
	 */
	private float rightBound;
	private float bottomBound;
	
	/**
	 * The edge slop is taken from the scaled ViewConfiguration value, so it is in pixels for this
	 * screen density.
	 */
	public PinchGestureDetector(final Context context_, final PinchListener listener_) {
		final ViewConfiguration config = ViewConfiguration.get(context_);
		context = context_;
		listener = listener_;
		edgeSlop = config.getScaledEdgeSlop();
	}
	
	// Handles touch events and sends callback in the listener while the pinch goes on
	public final boolean onTouchEvent(final MotionEvent event) {
		final int actionCode = event.getAction();
		
		if (!inProgress) {
			
            // The mask strips the pointer-index bits, so a second finger's POINTER_DOWN matches
            // whatever its index.
            switch (actionCode & MotionEvent.ACTION_MASK) {
            
				// New pinch
				case MotionEvent.ACTION_POINTER_DOWN: {
					
					// Cache screen bounds
					final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
					rightBound = metrics.widthPixels-edgeSlop;
					bottomBound =  metrics.heightPixels-edgeSlop;
					
                    // Recycles any leftover copies first; previousEvent must then be set before
                    // updateStateByEvent, which reads it.
                    resetState();
                    previousEvent =  MotionEvent.obtain(event);
	                timeDelta = 0;
                    // The current event equals the baseline here, so the span vectors match and
                    // the scale factor starts at 1.
                    updateStateByEvent(event);
                    
                	// Check if both pointers are out of bounds
                	boolean index0Invalid = false;
        			boolean index1Invalid = false;
        			
        			{
        				final float edge = edgeSlop;
        				final float right = rightBound;
        				final float bottom = bottomBound;
        				final float x0 = event.getRawX();
        				final float y0 = event.getRawY();
        				// Raw coordinates are used because the bounds are whole-screen pixels,
        				// while getX/getY are view-relative.
        				final float x1 = getRawSpanX(event);
        				final float y1 = getRawSpanY(event);

        				// A pointer counts as invalid if it is inside the slop band on any side;
        				// for example, x0 = 10 with a slop of 24 is invalid.
        				index0Invalid = x0 < edge || y0 < edge || x0 > right || y0 > bottom;
        				index1Invalid = x1 < edge || y1 < edge || x1 > right || y1 > bottom;
        			}
    				
                    // Both pointers are in-bounds
    				if (!index0Invalid && !index1Invalid) {
    					// The gesture starts immediately; checkEdges stays false because
    					// resetState has just cleared it.
    					inProgress = true;
    				}
    				
                    // One pointer in bounds, one out of bounds: focus on the one in bounds
    				else if (!index0Invalid) {
    					checkEdges = true;
                        focusX = event.getX(0);
                        focusY = event.getY(0);
    				} else if (!index1Invalid) {
    					checkEdges = true;
                        focusX = event.getX(1);
                        focusY = event.getY(1);
    				}
                    
                    // Both pointers are out of bounds
    				else {
    					checkEdges = true;
                        // -1 marks that neither pointer gives a usable focus point.
                        focusX = -1;
                        focusY = -1;
    				}
    				
					break;
				}
				
            	case MotionEvent.ACTION_MOVE: {
					
            		// Outside a running pinch, only moves that are waiting on the edge check are
            		// processed; other moves are ignored.
            		if (checkEdges) {
            			boolean index0Invalid = false;
            			boolean index1Invalid = false;
            			
            			{
            				final float edge = edgeSlop;
            				final float right = rightBound;
            				final float bottom = bottomBound;
            				final float x0 = event.getRawX();
            				final float y0 = event.getRawY();
            				final float x1 = getRawSpanX(event);
            				final float y1 = getRawSpanY(event);

            				index0Invalid = x0 < edge || y0 < edge || x0 > right || y0 > bottom;
            				index1Invalid = x1 < edge || y1 < edge || x1 > right || y1 > bottom;
            			}
        				
                        // Both pointers are in-bounds
        				if (!index0Invalid && !index1Invalid) {
        					
        					// The pinch gesture can be considered started
        					checkEdges = false;
        					// The baseline is still the copy taken at pointer down, so the first
        					// scale after this compares against where the fingers started.
        					inProgress = true;
        				}
        				
	                    // One pointer in bounds, one out of bounds: focus on the one in bounds
        				else if (!index0Invalid) {
        					checkEdges = true;
	                        focusX = event.getX(0);
	                        focusY = event.getY(0);
        				} else if (!index1Invalid) {
        					checkEdges = true;
	                        focusX = event.getX(1);
	                        focusY = event.getY(1);
        				}
	                    
	                    // Both pointers are out of bounds
        				else {
        					checkEdges = true;
	                        focusX = -1;
	                        focusY = -1;
        				}
        				
        				break;
            		}
            		
            		break;
            	}
            	
            	// One pointer lifted
				case MotionEvent.ACTION_POINTER_UP: {
					if (checkEdges) {
						// The masked bits give the index of the lifted pointer; the focus moves to
						// the other pointer, which assumes exactly two pointers.
						final int index = ((actionCode & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == 0 ? 1 : 0;
						focusX = event.getX(index);
						focusY = event.getY(index);
						// one pointer is left: nothing to check until the next ACTION_POINTER_DOWN
						checkEdges = false;
					}
					break;
				}

            }
            
        } else {
            switch (actionCode & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE: {
                    // This updates currentEvent and the vectors on every move, even when the
                    // pressure filter below drops the callback.
                    updateStateByEvent(event);
                    
                    // Only accept the event if our relative pressure is within a certain limit. 
                    // This helps filter out shaky motion events
                    if ((currPressure / prevPressure) > 0.67f) {
                    	// If the listener returns true, this move becomes the new baseline; if it
                    	// returns false, the baseline stays, so later factors measure the whole
                    	// movement since the last accepted step.
                    	if (listener.onScale(this)) {
                    		previousEvent.recycle();
                    		previousEvent = MotionEvent.obtain(event);
                    	}
                    }
                    break;
                }

				case MotionEvent.ACTION_POINTER_UP: {
					updateStateByEvent(event);
					
					// Determine id of the pointer that left. Only the other point is left in its place.
                    final int index = ((actionCode & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) == 0 ? 1 : 0;
                    focusX = event.getX(index);
                    focusY = event.getY(index);
                    
					// The focus set just above survives the reset, because resetState clears only
					// the events and flags.
					resetState();

                    break;
				}
                case MotionEvent.ACTION_CANCEL:
                	resetState();
                    break;
            }
        }
        
        // Every event is reported as consumed, whether or not a pinch is active.
        return true;
    }

	// Raw screen x of the second pointer
	private static float getRawSpanX(final MotionEvent event) {
		// Applies pointer 0's offset between view and screen to pointer 1. For example, rawX 300
		// and getX 100 give an offset of 200, so pointer 1 at x 150 maps to 350.
		return event.getRawX()-event.getX()+event.getX(1);
	}

	// Raw screen y of the second pointer
	private static float getRawSpanY(final MotionEvent event) {
		return event.getRawY()-event.getY()+event.getY(1);
	}
	
	/**
	 * Needs previousEvent to be non-null and both events to carry at least two pointers. The
	 * cached spans and factor are reset to -1 so that getScaleFactor recomputes them lazily from
	 * the new vectors.
	 */
	private void updateStateByEvent(final MotionEvent currentEvent_) {
        if (currentEvent!=null){
        	currentEvent.recycle();
        }
        currentEvent = MotionEvent.obtain(currentEvent_);
        currSpan = -1;
        prevSpan = -1;
        scaleFactor = -1;
        final MotionEvent prev = previousEvent;
        final float px0 = prev.getX(0);
        final float py0 = prev.getY(0);
        final float px1 = prev.getX(1);
        final float py1 = prev.getY(1);
        final float cx0 = currentEvent_.getX(0);
        final float cy0 = currentEvent_.getY(0);
        final float cx1 = currentEvent_.getX(1);
        final float cy1 = currentEvent_.getY(1);
        final float cvx = cx1 - cx0;
        final float cvy = cy1 - cy0;
        prevVectorX = px1 - px0;
        prevVectorY = py1 - py0;
        currVectorX = cvx;
        currVectorY = cvy;
        // The focus is the midpoint between the two current pointers.
        focusX = cx0 + cvx * 0.5f;
        focusY = cy0 + cvy * 0.5f;
        timeDelta = currentEvent_.getEventTime() - prev.getEventTime();
        currPressure = currentEvent_.getPressure(0) + currentEvent_.getPressure(1);
        prevPressure = prev.getPressure(0) + prev.getPressure(1);
    }

    /**
     * Releases both stored event copies and stops the gesture; the next pinch needs a fresh
     * POINTER_DOWN.
     */
    private void resetState() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null) {
        	currentEvent.recycle();
            currentEvent = null;
        }
        checkEdges = false;
        inProgress = false;
    }

	public final boolean isInProgress() {
		return inProgress;
	}

	public final float getFocusX() {
		return focusX;
	}

	public final float getFocusY() {
		return focusY;
	}

	// Ratio of the current pointer span to the previous one
	public final float getScaleFactor() {
		// -1 is the "not computed" marker that updateStateByEvent sets. For example, a previous
		// vector (3,4) has span 5 and a current vector (6,8) has span 10, giving a factor of 2.
		if (scaleFactor == -1) {
			if (currSpan == -1) {
	            currSpan = FloatMath.sqrt(currVectorX * currVectorX + currVectorY * currVectorY);
	        }
	        if (prevSpan == -1) {
	            prevSpan =  FloatMath.sqrt(prevVectorX * prevVectorX + prevVectorY * prevVectorY);
	        }
	        scaleFactor = currSpan / prevSpan;
		}
		
		return scaleFactor;
	}
}
