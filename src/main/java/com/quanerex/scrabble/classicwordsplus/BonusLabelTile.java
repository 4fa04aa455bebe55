/*
 * Draws one fixed text label, such as a bonus name, centred in a square board cell that ignores
 * touches. A single static paint is shared by every instance. updateTextMetrics sizes that paint
 * from the static cellSize and recomputes the static text position, so it must run before labels
 * are drawn; centerX stays 0 until the first call.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import com.quanerex.scrabble.classicwords.GameActivity;

public final class BonusLabelTile extends BoardCell {
    String label;
    // Drawing objects
    static float baselineY = 50;
    private static float centerX;
    private static Paint labelPaint;
    
    // Set up the label paint
    static {
    	labelPaint = new Paint();
        labelPaint.setColor(0xFFFFFFFF); // Text color
        labelPaint.setAntiAlias(true);
        labelPaint.setFakeBoldText(false);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }
    
    public BonusLabelTile(final GameActivity game_, final int x, final int y, final String label_) {
    	super(game_, x, y);
    	label = label_;
    }
    
    
    // Refresh textSize metrics
    public final static void updateTextMetrics(){
    	// The text is 48% of the cell height; the line below measures the sample "DW" to get the
    	// glyph height.
    	labelPaint.setTextSize(cellSize*0.48f);
    	final Rect r = new Rect();
    	labelPaint.getTextBounds("DW", 0, 2, r);
        // Centres the glyph height vertically. For example, with cellSize 100 and a glyph height
        // of 30: 100 - (100-30)/2 = 65.
        baselineY = cellSize - (cellSize-Math.abs(r.top-r.bottom))/2;
        centerX = cellSize/2;
    }

	
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		// Returning false lets touches fall through to whatever lies beneath the label.
		return false;
	}
	
	
	
	
	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Overrides the parent's measurement so the tile is always a cellSize by cellSize square.
        setMeasuredDimension((int)cellSize,(int)cellSize);
    }
	

	public final void refreshLabel() {
		layoutOnBoard();
	}


	@Override
	protected final void onDraw(final Canvas canvas)
	{
		// Draw the cell's label text
		canvas.drawText(label,centerX,baselineY,labelPaint);
	}
}
