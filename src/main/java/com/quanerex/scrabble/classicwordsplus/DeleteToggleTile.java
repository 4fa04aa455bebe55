package com.quanerex.scrabble.classicwordsplus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import com.quanerex.scrabble.classicwords.GameActivity;

/**
 * A letter tile whose locked flag flips on each touch down; while unlocked, the delete image is
 * drawn over the normal tile.
 */
public final class DeleteToggleTile extends LetterTile {
	private Bitmap deleteBitmap; // The image to draw when the tile is unlocked
	private Paint bitmapPaint;

	public DeleteToggleTile(GameActivity game_, char letter_, float textSize_) {
		super(game_, letter_, false);

		// Tiles should be locked by default
		locked = true;

		// Set additional text styling parameters
		this.letterX = 0.45F * textSize_;
		this.letterY = 0.765F * textSize_;
		// Offsets and sizes scale with textSize_; e.g. 100 puts the letter at (45, 76.5) with size
		// 70 and value text size 25.9.
		final float letterSize = 0.7F * textSize_;
		letterPaint.setTextSize(letterSize);
		this.valueOffset = 0.89F * textSize_;
		valuePaint.setTextSize(0.37F * letterSize);
		
		// Load images
		deleteBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.delete);

        // Set our paint object to draw bitmaps with
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		// Only ACTION_DOWN toggles, so one press flips once. Returning true for every action keeps
		// the rest of the gesture coming here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Toggle the tile's locked state
			if (locked) {
				locked = false;
			} else {
				locked = true;
			}
			invalidate();
		}
		return true;
	}

	@Override
	protected final void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// Draw background image if tile is unlocked
		if (!locked) {
			// Draw the bitmap using large margins
			final int end = (int)(0.85*getWidth());
			final int start = (int)(0.15*getWidth());
			// The square runs from 15% to 85% of the width on both axes; e.g. width 100 gives (15,
			// 15, 85, 85).
			final Rect rect = new Rect(start,start,end,end);
			canvas.drawBitmap(deleteBitmap, null, rect, bitmapPaint);
		}

	}

	/**
	 * No invalidate here, so the drawn state changes only at the next redraw.
	 */
	@Override
	public final void setLocked(final boolean locked_) {
		locked = locked_;
	}

	@Override
	public final boolean isLocked() {
		return locked;
	}
}
