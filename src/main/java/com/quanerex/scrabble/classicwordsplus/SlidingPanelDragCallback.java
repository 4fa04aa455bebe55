package com.quanerex.scrabble.classicwordsplus;

import android.view.View;

// Callback implementation to implement dragging behaviour for sliding panel
final class SlidingPanelDragCallback extends android.support.v4.widget.am {
	/**
	 * Every callback reads and writes this layout's fields.
	 */
	final LinearLayoutWithDragViewHelper layout;
    
    SlidingPanelDragCallback(LinearLayoutWithDragViewHelper layout_){
    	super();
    	layout = layout_;
    }

	// Decides whether the touched view may be captured for dragging
	@Override
	public final boolean a(View child) {
		// Return early if disabled
		if (!LinearLayoutWithDragViewHelper.dragEnabled) {
			// dragEnabled is static, so this check applies to every panel at once.
			return false;
		}
		
		// Lock the drag to the dragView if desired
		return !layout.lockable || child == layout.dragView;
	}
	
	@Override
	public final void a(View view, int activePointerId) {
		// Redraw the layout
		layout.invalidate();
	}

	@Override
	public final void b(View child, int value) {
		super.b(child, value);
	}

	/**
	 * Marks the panel hidden and targets a top of layout height minus dragView height; e.g. 800
	 * and 300 give 500.
	 */
	private void settleOpen() {
		layout.hidden = true;
		int top = layout.getHeight()-layout.dragView.getHeight();
		layout.dragHelper.a(0, top);
		android.support.v4.view.an.c(layout);
	}

	// Snaps the panel to one of its two positions once it is released
	@Override
	public final void a(View releasedChild, float xvel, float yvel) {
        int top = layout.getHeight()-layout.dragView.getHeight();
        // top is the fully shown position and bottom the peek position; e.g. layout 800, dragView
        // 300, peekView 60 give 500 and 740.
        int bottom = layout.getHeight()-layout.peekView.getHeight();

		// If velocity is large enough, force snap shut or open
		if (yvel < 0) {
			settleOpen();
			
			// No velocity, so base snap decision on position
        } else if (yvel > 0 || !((((float)(layout.dragView.getTop()-top))/((float)(bottom-top))) < 0.8f) && !layout.hidden || layout.hidden && (((float)(layout.dragView.getTop()-top))/((float)(bottom-top))) > 0.2f) {
    		layout.hidden = false;
            top = layout.getHeight()-layout.peekView.getHeight();
            layout.dragHelper.a(0, top);
            android.support.v4.view.an.c(layout);
    	} else {
    		settleOpen();
    	}
	}

	@Override
	public final void a(int edgeFlags, int pointerId) {
		super.a(edgeFlags, pointerId);
	}

	@Override
	public final void b(int edgeFlags, int pointerId) {
		// The pointer is handed to dragView only while interceptTouch is set.
		if (layout.interceptTouch)
			layout.dragHelper.a(layout.dragView, pointerId);
	}
	
	@Override
	public final int a(View child, int top, int dy) {
		// If snap (not free drag) is enabled, clamp position to the allowed range
		if (layout.snapToPeek){
			// With snapping on, top is held between these two; e.g. 800, 300 and 60 keep it within
			// 500..740.
			int closedTop = layout.getHeight()-layout.dragView.getHeight();
			int openTop = layout.getHeight()-layout.peekView.getHeight();
			
			// Clamp the top value to within the valid range
			return Math.min(Math.max(top,closedTop),openTop);
		}
		
		// Default clamping
		return super.a(child,top,dy);
	}

	@Override
	public final int b() {
		// The whole dragView can be dragged
		return layout.dragView.getHeight();
	}
}
