package com.quanerex.scrabble.classicwordsplus;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.quanerex.scrabble.classicwords.GameActivity;

/**
 * Draggable letter tile. On the board it is sized to cellSize; on the rack or while dragged it is
 * sized to tileSize.
 */
public class LetterTile extends BoardCell {

	// size of a tile on the rack or while dragged, and left offset of the rack
	public static float tileSize, rackOffset;
	protected static float dragTextSize;
	
	// x position of each rack slot
	private static float[] rackPositions = new float[rackSize];
	
	/**
	 * These stay 0 until setBoardScale and setRackLayout run, and both must run before tiles are
	 * drawn.
	 */
	private static float boardValueTextSize = 0, dragValueTextSize = 0;

	protected float letterX, letterY, valueOffset;
	public boolean wildcard;
	protected char letter;
	private String letterText, valueText;

	private boolean onBoard;
	private boolean wasOnBoard;
	private boolean enlarged;
	/**
	 * Locked tiles ignore touches and always use the rack background.
	 */
	protected boolean locked;

	// nearest grid cell results: [0] pixel position, [1] index, [2] offset from that position
	private int[] colHit = new int[3];
	/**
	 * Overwritten by nearestGridCell on every drop.
	 */
	private int[] rowHit = new int[3];

	protected Paint letterPaint, valuePaint;

	/*
	 * Setup the LetterTile
	 */
	protected LetterTile(GameActivity activity, char lett, boolean isComputerLetterTile) {
		// The one-argument BoardCell constructor leaves activity unset, so it is assigned here.
		super(activity);

		this.activity = activity;
		
		// '?' is a blank tile with no letter chosen yet.
		wildcard = lett == '?';
		
		if( isComputerLetterTile )
		{
			blueBg = getResources().getDrawable(R.drawable.letter_blue);
			this.setBackgroundDrawable(blueBg);
		}
		else
		{
			rackBg	= getResources().getDrawable(R.drawable.letter);
			boardBg = getResources().getDrawable(R.drawable.letter_very_darker); 
			this.setBackgroundDrawable(rackBg);
		}

		letterPaint = new Paint();
		letterPaint.setColor(Color.BLACK);
		letterPaint.setAntiAlias(true);
		letterPaint.setFakeBoldText(true);
		letterPaint.setStyle( Style.FILL );
		// The letter is centered on letterX. The value is right-aligned at valueOffset.
		letterPaint.setTextAlign(Paint.Align.CENTER);

		valuePaint = new Paint();
		valuePaint.setColor(Color.BLACK); 
		valuePaint.setAntiAlias(true);
		valuePaint.setFakeBoldText(true);
		valuePaint.setStyle(Paint.Style.FILL);
		valuePaint.setTextAlign(Paint.Align.RIGHT);
		
		// set the letter and its value text
		setLetter(lett);
	}

	/*
	 * Construct the LetterTile
	 */
	public LetterTile(final GameActivity activity, final char lett,
			final boolean onBoard, final int col, final int row,
			final boolean locked, final boolean isComputerLetterTile) {
		this(activity, lett, isComputerLetterTile);

		this.col = col;
		this.row = row;

		// setOnBoard reads the static text sizes, so the layout setters must already have run.
		setOnBoard(onBoard);
		
		// Computer tiles skip setLocked because it calls updateBackground. That would replace the
		// blue background with rackBg or boardBg, which are null for these tiles.
		if( !isComputerLetterTile )
		{
			this.setLocked(locked);
		}
		else
		{
			this.locked = locked;
			this.setShadowed(true);
		}
	}

	/**
	 * The value text is 0.37 of the board letter size.
	 */
	public static void setBoardScale(int tileSize) {
		BoardCell.setBoardSize(tileSize);

		boardValueTextSize = boardTextSize * 0.37F;
	}

	/**
	 * Example: tileSize 60 and rackOffset 20 give slots at 20, 80 … 380, drag text 42 and value
	 * text 15.54.
	 */
	public static void setRackLayout(int tileSize, int rackOffset) {
		LetterTile.rackOffset = rackOffset;
		LetterTile.tileSize = tileSize;

		dragTextSize = LetterTile.tileSize * 0.7F;
		dragValueTextSize = dragTextSize * 0.37F;

		// rack positions used when a tile is drawn or moved on the rack
		for (int i = 0; i < rackSize; i++) {
			rackPositions[i] = i * LetterTile.tileSize + LetterTile.rackOffset;
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// A blank without a chosen letter shows only its value.
		if (this.letter != '?') {
			canvas.drawText(letterText, letterX, letterY, letterPaint);
		}
		canvas.drawText(valueText, valueOffset, valueOffset, valuePaint);
	}

	// margins of the tile when the touch started, so that the tile moves
	// along with the finger instead of jumping to it
	private float startLeftMargin;
	private float startTopMargin;

	private void captureStartMargins() {
		RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) getLayoutParams());
		startLeftMargin = layoutParams.leftMargin;
		startTopMargin = layoutParams.topMargin;
	}

	private float touchStartX;
	private float touchStartY;

	@Override
	public boolean onTouchEvent( MotionEvent event)
	{
		// Returning false lets the touch pass to views below.
		if (locked)
			return false;

		// The touch is consumed so the tile stays put while moves are blocked.
		if (activity._buttonsGrayedOutAndLettersUnmovable) {
			return true;
		}

		final int action = event.getAction();
		// Raw screen coordinates stay consistent while the tile's own layout moves.
		final float motionX = event.getRawX();
		final float motionY = event.getRawY();

		if (action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_POINTER_DOWN) {
			touchStartX = motionX;
			touchStartY = motionY;

			this.bringToFront();

			// Picking a tile up frees its rack slot at once; col is the rack slot here.
			if (!onBoard) {
				activity._listOflettersOnRack.set( col, null );
				
				captureStartMargins();
			} else {
				// the tile grows from cell size to tile size, keep it centered
				RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) getLayoutParams());
				// Example: tileSize 60 and cellSize 40 shift left and top by 10, so the enlarged
				// tile stays centered on its cell.
				layoutParams.leftMargin -= (tileSize - cellSize) / 2;
				
				layoutParams = ((RelativeLayout.LayoutParams) getLayoutParams());
				layoutParams.topMargin -= (tileSize - cellSize) / 2;

				// Margins are captured after the shift so the drag starts from the enlarged
				// position.
				captureStartMargins();

				// free the previous board position for other tiles
				activity._fullBoard.set( col, row, '_');
				
				enlarged = true;
				this.updateTextSizes();

				layoutParams = ((RelativeLayout.LayoutParams) getLayoutParams());
				layoutParams.height = (int) tileSize;
				layoutParams.width = (int) tileSize;

				updateBackground();
				setLayoutParams(layoutParams);
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			// drag the tile along with the finger
			final RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) getLayoutParams());

			// New margin is the start margin plus the finger's travel. Example: margin 100, touch
			// from 300 to 340 gives 140.
			layoutParams.setMargins((int) (motionX + (startLeftMargin - touchStartX)),
					(int) (motionY + (startTopMargin - touchStartY)), 0, 0);

			// The size is reapplied on every move so the tile keeps the drag size.
			layoutParams.height = (int) tileSize;
			layoutParams.width = (int) tileSize;

			setLayoutParams(layoutParams);
		} else if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_POINTER_UP
				|| action == MotionEvent.ACTION_CANCEL) {

			// remember whether the letter was on the board, and remove it
			// from the rack list if it was on the rack
			wasOnBoard = this.onBoard;
			
			// Clears any rack slot still holding this tile.
			if( !wasOnBoard )
				for( int i = 0; i < activity._listOflettersOnRack.size(); i++)
				{
					if( activity._listOflettersOnRack.get( i ) == this )
					{
						activity._listOflettersOnRack.set( i, null );
					}
				}

			// Same position as the last move.
			final float leftPos = motionX + (startLeftMargin - touchStartX);

			final float topPos = motionY + (startTopMargin - touchStartY);

			// dropped low enough: the letter goes back to the rack
			if (topPos > activity.boardAndRack.getHeight()
					- activity.rackView.getHeight() - tileSize / 2) {
				// Reached when the top edge is below the layout height minus the rack height minus
				// half a tile. Example: 1000, 120 and 60 put the limit at 850.
				this.setOnBoard(false); 
				this.updateBackground();
			} else {
				this.setOnBoard(true);
				this.updateBackground();
			}

			if (this.onBoard) {
				// ///////////////////////////////
				// CASE OF BOARD
				if (wildcard && this.letter == '?')
					activity.askForValueOfWildcardAndUpdateLetterView(this);

				// Adding half a tile and removing half a cell matches the tile's center to a
				// cell's center on the board image. Index [2] carries the signed offset from that
				// cell.
				colHit = BoardCell.nearestGridCell(cellOffsets, leftPos
						- ((RelativeLayout.LayoutParams) activity._plateauImage
								.getLayoutParams()).leftMargin + tileSize / 2
						- cellSize / 2);
				rowHit = BoardCell.nearestGridCell(cellOffsets, topPos
						- ((RelativeLayout.LayoutParams) activity._plateauImage
								.getLayoutParams()).topMargin + tileSize / 2
						- cellSize / 2);

				colHit[0] += ((RelativeLayout.LayoutParams) activity._plateauImage
						.getLayoutParams()).leftMargin;
				this.col = colHit[1];

				rowHit[0] += ((RelativeLayout.LayoutParams) activity._plateauImage
						.getLayoutParams()).topMargin;
				this.row = rowHit[1];

				// if the cell is taken, jump to a free neighbour in the
				// direction of the largest offset
				if ( activity._fullBoard.get( col, row ) != '_') {
					boolean jumpyJump = false;

					// Checks the axis with the larger offset; a positive offset means the tile
					// lies past the cell's origin.
					if (Math.abs(colHit[2]) > Math.abs(rowHit[2])) {
						if (colHit[2] > 0) {
							if (col + 1 < activity._arbitre.layout.boardSize
									&& activity._fullBoard.get(col+1, row)
											== '_') {
								col++;
								jumpyJump = true;
							}
						} else
						{
							if (col - 1 >= 0
									&& activity._fullBoard.get(col-1, row)
											== '_') {
								col--;
								jumpyJump = true;
							}
						}
					} else
					{
						if (rowHit[2] > 0) {
							if (row + 1 < activity._arbitre.layout.boardSize
									&& activity._fullBoard.get(col, row+1)
											== '_') {
								row++;
								jumpyJump = true;
							}
						} else
						{
							if (row - 1 >= 0
									&& activity._fullBoard.get(col, row-1)
											== '_') {
								row--;
								jumpyJump = true;
							}
						}
					}

					// Scans the whole board for the empty cell with the smallest squared distance.
					// 450 exceeds the largest one on a 15 by 15 board (392). Ties keep the first
					// found. On a full board col and row stay unchanged.
					if (jumpyJump == false) {
						// otherwise go to the nearest free cell
						int lowestDist = 225 * 2;

						final int x0 = col;
						final int y0 = row;

						for (int x = 0; x < activity._arbitre.layout.boardSize; x++) {
							for (int y = 0; y < activity._arbitre.layout.boardSize; y++) {
								if (activity._fullBoard.get(x, y)
										== '_') {
									int newdst = (int) (Math.pow(x0 - x, 2) + Math
											.pow(y0 - y, 2));

									if (newdst < lowestDist) {

										col = x;
										row = y;
										lowestDist = newdst;
									}
								}
							}
						}
					}
				}

				// Only a rack-to-board move changes the lists; a board-to-board move only changes
				// col and row.
				if( wasOnBoard != onBoard )
				{
					// was on the rack, now on the board
					activity.moveLetterFromRackListToBoardList( this );
				}

				// Zooms only when not already zoomed.
				if( !activity._plateauImage.zoomed && activity._autoZoom  )
					activity._plateauImage.snapToCell( col, row );

			} // end if onboard
			else
			{
				// ////////////////////////////////////////////////////////////////////////////
				// CASE OF CHEVALET
				
				// a wildcard back on the rack loses its chosen letter
				if (wildcard)
					this.letter = '?';  

				// col becomes the nearest rack slot index.
				colHit = BoardCell.nearestGridCell(rackPositions,
						(int) (leftPos));
				this.col = colHit[1]; 

				// slot taken: shift letters towards the nearest free slot
				if (activity._listOflettersOnRack.get( col ) != null) {
					// Looks right of the drop slot first, then left. The tiles in between shift
					// one step toward the free slot.
					int targetCol = -1;
					
					for (int i = this.col + 1; i < rackSize; i++) {
						if (activity._listOflettersOnRack.get( i ) == null) {
							targetCol = i;
							break;
						}
					}

					if (targetCol == -1)
						for (int i = this.col - 1; i >= 0; i--) {
							if (activity._listOflettersOnRack.get( i ) == null) {
								targetCol = i;
								break;
							}
						}

					// Example: a drop on slot 2 with slot 5 free moves 4→5, 3→4, 2→3, then the
					// tile takes slot 2.
					if (targetCol > this.col) {
						for (int i = targetCol; i > this.col; i--) {
							activity._listOflettersOnRack.set( i, activity._listOflettersOnRack.get( i-1 ) );
						}
					} // end if target > c
					else if (targetCol >= 0) {
						for (int i = targetCol; i < this.col; i++) {
							activity._listOflettersOnRack.set( i, activity._listOflettersOnRack.get( i+1 ) );
						}
					} else {
						// With no free slot, the tile still overwrites slot col below.
						activity.toast("ERROR 9: cannot find a FREE SPOT for letter. Please contact the developer for assistance.");
					}

					activity._listOflettersOnRack.set(this.col, this);

				} else {
					activity._listOflettersOnRack.set(this.col, this);
				}

				// Rack col values are renumbered from the list positions.
				activity.recomputeRackLettersIdFromTheirPosInArrayAndReposition();
				
				if( wasOnBoard != onBoard )
					activity.moveLetterFromBoardListToRackList( this );

				// END CHEVALET PART
				// ////////////////////////////////////////////////////////////////////////////

			} // END dropping LETTER STRATEGY

			updatePosition();

			// Rebuilt after every drop, which also fills the cell cleared when the tile was picked
			// up.
			activity.updateFullBoardFromListOfLetters();

			if ( activity._preview_score ) {
				activity.previewScoreOfPlayerWord();
			}
			
			if( activity.areThereNonStickyLettersOnBoard() )
			{
				activity.showButtonsForWhenPlayerHasLettersOnBoard();
			}
			else
				activity.showButtonsForWhenPlayerHasAllHisLettersOnRack();

		} // end ACTION_UP putting down a letter
		return true;
	} // end onTouchEvent()

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// DeleteToggleTile keeps the size measured by super.
		if (!(this instanceof DeleteToggleTile)) {
			if (enlarged)
				setMeasuredDimension((int) tileSize, (int) tileSize);
			else
				setMeasuredDimension((int) cellSize, (int) cellSize);
		}
	}

	public final void updatePosition() {
		if (onBoard) {

			layoutOnBoard();

		} else {
			this.bringToFront();
			
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					(int) tileSize, (int) tileSize);

			try {
				// A col outside rackPositions throws, and the tile falls back to the first slot.
				layoutParams.setMargins((int) rackPositions[col],
						activity._verticalPosOfLetterOnRack, 0, 0);
			} catch (final Exception e) {
				// col out of the rack: fall back to the first slot
				layoutParams.setMargins((int) rackPositions[0],
						activity._verticalPosOfLetterOnRack, 0, 0);
			}

			setLayoutParams(layoutParams);
		}
	} // updatePosition()
	
	/** background depends on the locked state and on the position (board or rack) **/
	public final void updateBackground()
	{

		// Only unlocked tiles on the board use boardBg.
		if (!locked && onBoard) {
			setBackgroundDrawable(boardBg);
		} else {
			setBackgroundDrawable(rackBg);
		}
	}

	public void setLocked(boolean locked) {
		this.locked = locked;

		this.updateBackground();
	}

	public boolean isLocked() {
		return locked;
	}

	/** marks a tile of the last move with its own background **/
	public final void setLastMove(final boolean lastMove) {
		if (lastMove) {
			setBackgroundDrawable(getResources().getDrawable(R.drawable.letter_last_move));
		} else {
			updateBackground();
		}
	}

	private boolean shadowed = false;
	
	private Drawable rackBg = null, boardBg = null, blueBg = null;

	/**
	 * A shadow radius of 6 draws a black halo behind white text; radius 0 removes it.
	 */
	public final void setShadowed(final boolean shadowed) {
	
		this.shadowed = shadowed;
		
		if( this.shadowed )
		{
			// white text with a black halo
			letterPaint.setColor( Color.WHITE );
			letterPaint.setShadowLayer(6.0f, 0.0f, 0.0f, Color.BLACK);
			
			valuePaint.setColor( Color.WHITE );
			valuePaint.setShadowLayer(6.0f, 0.0f, 0.0f, Color.BLACK);
		}
		else
		{
			letterPaint.setColor( Color.BLACK );
			letterPaint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.BLACK);
			
			valuePaint.setColor( Color.BLACK );
			valuePaint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.BLACK);
		}
	}

	public final void setOnBoard(final boolean onBoard) {
		this.onBoard = onBoard;

		// off the board the tile is drawn at tile size
		enlarged = !onBoard;
		// Text positions depend on enlarged, so they are recomputed here.
		updateTextSizes();
	}

	/**
	 * Positions scale with the current size. Example: cellSize 40 puts the letter at (18, 30.6)
	 * and the value's corner at 35.6.
	 */
	public final void updateTextSizes() {
		if (!enlarged) {
			letterX = cellSize * 0.45F;
			letterY = cellSize * 0.765F; 
			letterPaint.setTextSize(boardTextSize);
			valueOffset = cellSize * 0.89F;
			valuePaint.setTextSize(boardValueTextSize);
		} else {
			letterX = tileSize * 0.45F;
			letterY = tileSize * 0.765F;
			letterPaint.setTextSize(dragTextSize);
			valueOffset = tileSize * 0.89F;
			valuePaint.setTextSize(dragValueTextSize);
		}
	}
	
	public final char getLetter() {
		return letter;
	}

	/**
	 * Needs activity._arbitre to be set, since the value text is read from its rules.
	 */
	public final void setLetter(final char letter) {
		this.letter = letter;
		letterText = Character.toString(letter);
		
		// lower case marks a wildcard with a chosen letter: shown upper case in italic serif
		if( Character.isLowerCase( letter )){
			letterText = letterText.toUpperCase();
			final Typeface t = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
			letterPaint.setTypeface(t);
		} else {
			final Typeface t = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL );
			letterPaint.setTypeface(t);
		}
		
		// letterValue gets the char as stored, including '?' and lower-case wildcard letters.
		valueText = Integer.toString(activity._arbitre.layout.letterScore(letter));
	}

}
