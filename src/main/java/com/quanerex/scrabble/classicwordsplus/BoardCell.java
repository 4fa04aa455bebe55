/*
 * Shared board geometry for views placed on a square grid of gridSize cells. setBoardSize turns
 * the board's pixel size into a cell size, a text size and one pixel offset per row or column, all
 * stored in static fields. layoutOnBoard then uses those offsets, plus the board image's margins,
 * to size and place one cell view. nearestGridCell snaps a pixel coordinate to the closest entry
 * of any offset table. setBoardSize must run before any layout, or every offset and size is still
 * zero.
 */
package com.quanerex.scrabble.classicwordsplus;

import android.view.View;
import android.widget.RelativeLayout;
import com.quanerex.scrabble.classicwords.GameActivity;

public abstract class BoardCell extends View {
	public static float cellSize;
	protected static float boardTextSize;
	protected static int gridSize = 15, rackSize = 7;
	/**
	 * Sized from gridSize when the class loads and filled in by setBoardSize.
	 */
	public static float[] cellOffsets = new float[gridSize];

	public int col, row;
	
	/** ref GameActivity **/
	protected GameActivity activity;
	
	/**
	 * Leaves activity null and col and row at 0, so the caller must set activity before
	 * layoutOnBoard is used.
	 */
	public BoardCell( final GameActivity activity ) {
		super( activity );
	}
	
	public BoardCell(GameActivity activity, int col, int row) {
		super(activity);
		this.activity = activity;
		this.col = col;
		this.row = row;
	}

	public static void setBoardSize(int boardScale) {
		// Example: boardScale 600 gives cellSize 40, text size 28 and offsets 0, 40, …, 560.
		cellSize = (float) boardScale / gridSize;
		boardTextSize = cellSize * 0.7F;

		// pixel offset of each board cell
		for (int i = 0; i < gridSize; i++) {
			cellOffsets[i] = i * cellSize;
		}
	}

	// place the view on its board cell
	public final void layoutOnBoard() {
		// Assumes the view already sits in a RelativeLayout; otherwise there are no RelativeLayout
		// params to cast.
		RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) getLayoutParams());

		layoutParams.height = (int) cellSize;
		layoutParams.width = (int) cellSize;

		// Margins are relative to the board image's own margins, so cells follow the image when it
		// moves; col and row must lie in 0..gridSize-1.
		layoutParams.setMargins((int) (cellOffsets[col]) +
				((RelativeLayout.LayoutParams) activity._plateauImage.getLayoutParams()).leftMargin, 
				(int) (cellOffsets[row]) +
				((RelativeLayout.LayoutParams) activity._plateauImage.getLayoutParams()).topMargin, 0, 0);

		setLayoutParams(layoutParams);
	}

	/*
	 * Finds the offset nearest to cellEdge.
	 * Returns [0] the offset in pixels, [1] its index,
	 * [2] the distance from that offset to cellEdge
	 */
	public static int[] nearestGridCell(float[] cellOffsets, float cellEdge) {

		// The comparison is strict, so on a tie the lower index wins; an empty array throws at the
		// first read.
		int absoluteCellIndex = 0;
		float absoluteCellEdge = cellOffsets[0];
		float absoluteDistance = Math.abs(cellEdge - cellOffsets[0]);
		
		for (int i = 1; i < cellOffsets.length; i++) {
			final float distance = Math.abs(cellEdge - cellOffsets[i]);
			if (distance < absoluteDistance) {
				absoluteDistance = distance;
				absoluteCellEdge = cellOffsets[i];
				absoluteCellIndex = i;
			}
		}

		final int[] cellEdgeAndIndex = new int[3];
		cellEdgeAndIndex[0] = (int) absoluteCellEdge;
		cellEdgeAndIndex[1] = absoluteCellIndex;
		// Signed and truncated: positive when cellEdge lies after the chosen offset. Example:
		// offsets 0, 40, 80 and edge 55 give {40, 1, 15}.
		cellEdgeAndIndex[2] = (int) (cellEdge - absoluteCellEdge);

		return cellEdgeAndIndex;
	}

	// end of class BoardCell
}
