/*
 * Draws the 15 x 15 word-game board from one bitmap per bonus type and turns touches into board
 * actions. A fling across cells asks the activity to highlight a word. A double tap or pinch-out
 * zooms the board to a cell through snapToCell, and a double tap or pinch-in while zoomed hands
 * back to activity.resetBoard. A single-finger drag pans the zoomed board by rewriting its
 * RelativeLayout margins. setActivity and then initGestureDetector must run before touches arrive,
 * because the activity, the scale detector and the gesture detector are all null until then. Cell
 * size and board size come from updateCellSize, which reads the layout params.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.quanerex.scrabble.classicwordsplus.BoardCell;
import com.quanerex.scrabble.classicwordsplus.LetterTile;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.util.BoardTheme;

public class BoardView extends View implements GestureDetector.OnGestureListener {

	private Paint paint;
	private GestureDetector gestureDetector;
	private Rect cellRect;
	/**
	 * Decoded once per instance in loadBitmaps and scaled into cellRect on every draw, so onDraw
	 * does no decoding.
	 */
	private Bitmap normalBitmap, dlBitmap, tlBitmap, dwBitmap, twBitmap, starBitmap;
	/**
	 * Pixel edge of one drawn cell; updateCellSize sets it to the layout height divided by 15.
	 */
	private int cellSize;
    /**
     * Board size as last read from the layout params by updateCellSize; dragBoard, snapToCell and
     * centerBoard use it to clamp the margins.
     */
    float boardWidth, boardHeight;
    private GameActivity activity;

    /**
     * Static, so every BoardView shares these ids; applyTheme overwrites them and loadBitmaps
     * reads them, which means a theme only reaches views constructed after it is applied.
     */
    private static int normalBoardRes = R.drawable.board_normal;
    private static int dlBoardRes = R.drawable.board_dl;
    private static int tlBoardRes = R.drawable.board_tl;
    private static int dwBoardRes = R.drawable.board_dw;
    private static int twBoardRes = R.drawable.board_tw;
    private static int starBoardRes = R.drawable.board_star;

    private final float density = getResources().getDisplayMetrics().density;
    /**
     * Converts the swipe thresholds from dp to pixels, adding 0.5 before truncation to round; at
     * density 2.0, 15 dp gives (int) 30.5 = 30 px, and 50 dp gives 100 px.
     */
    private final int swipeDistanceMin = (int) (15 * density + 0.5f);
    private final int swipeVelocityMin = (int) (5 * density + 0.5f);
    private final int swipeOffAxisMax = (int) (50 * density + 0.5f);

    // Pinch and pan variables
    private float marginX, marginY, startX, startY;
    /**
     * Stays null when the SDK check in setActivity fails, and onTouchEvent then skips pinch
     * handling and the pinch guard on dragging.
     */
    private ScaleGestureDetector scaleDetector = null;

    // Used for drag support
    // The ‘active pointer’ is the one currently moving our object
    private int activePointerId = -1;
    /**
     * Set by a double tap, by a pinch step, or by a touch-down while unzoomed; when pinch is
     * supported and this is true, ACTION_MOVE does not drag the board. A zoomed ACTION_DOWN or
     * ACTION_UP clears it.
     */
    public boolean gestureActive = false;
    /**
     * Set by snapToCell. It decides whether a double tap or pinch zooms in or resets, whether
     * flings are ignored, and whether touches drag the board.
     */
    public boolean zoomed;

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Decodes the bitmaps here, so each constructed view uses whichever theme ids were current
        // at construction time.
        loadBitmaps();
    }

    public BoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadBitmaps();
    }

    /**
     * Only swaps resource ids; bitmaps already decoded by existing views are left unchanged.
     */
    public static void applyTheme(BoardTheme theme) {
        normalBoardRes = theme.getBoardNormalRes();
        dlBoardRes = theme.getBoardDlRes();
        tlBoardRes = theme.getBoardTlRes();
        dwBoardRes = theme.getBoardDwRes();
        twBoardRes = theme.getBoardTwRes();
        starBoardRes = theme.getBoardStarRes();
    }


	@Override
	public void onDraw(Canvas canvas) {

        // Nothing to draw until the activity has been set.
        if (activity != null) {
            // The board is 15 x 15 cells.
            for (int i = 0; i < 15; i++) {
                for (int j = 0; j < 15; j++) {
                    // The outer index i is placed horizontally and j vertically by drawCell, so
                    // the bonus grid is read as bonuses[x][y]; a bonus value not listed leaves its
                    // cell undrawn.
                    switch (activity._arbitre.layout.bonuses.get(i).get(j)) {
                        case NL:
                            drawCell(normalBitmap, canvas, i, j);
                            break;
                        case DL:
                            drawCell(dlBitmap, canvas, i, j);
                            break;
                        case TL:
                            drawCell(tlBitmap, canvas, i, j);
                            break;
                        case DW:
                            drawCell(dwBitmap, canvas, i, j);
                            break;
                        case TW:
                            drawCell(twBitmap, canvas, i, j);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Drawn after the loop so the star paints over whatever bonus bitmap the centre cell
            // (7,7) got.
            drawCell(starBitmap, canvas, 7, 7);
        }
	}

	private void drawCell(Bitmap b, Canvas canvas, int i, int j) {
        // For example, with cellSize 40, cell i=2, j=3 covers the rectangle from (80,120) to
        // (120,160); the bitmap is stretched to fit it.
        cellRect.set(cellSize*i, cellSize*j, cellSize*(i+1), cellSize*(j+1));
        canvas.drawBitmap(b, null, cellRect, paint);
	}

    public final void setActivity(GameActivity activity) {
        this.activity = activity;
        // Create scaling object before we initialize the gesture detector.
        if (Integer.valueOf(Build.VERSION.SDK) > 7) {
            scaleDetector = new ScaleGestureDetector(this.activity, new ScaleListener());
        }
    }

    public final void initGestureDetector() {
        // Uses the activity as the context, so setActivity must come first; onTouchEvent feeds
        // every unconsumed event into this detector.
        gestureDetector = new GestureDetector(activity, this);
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            public final boolean onDoubleTap(MotionEvent ev) {
                BoardView.this.gestureActive = true;

                // The same double tap either undoes the zoom or zooms into the tapped cell,
                // depending on the current state.
                if (zoomed) {
                    activity.resetBoard();
                } else {
                    selectAt(ev.getX(), ev.getY());
                }
                return false;
            }

            public final boolean onDoubleTapEvent(MotionEvent ev) {
                return false;
            }

            public final boolean onSingleTapConfirmed(MotionEvent ev) {
                return false;
            }
        });
    }

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
        public final boolean onScale(ScaleGestureDetector detector) {
			BoardView.this.gestureActive = true;
            float factor = detector.getScaleFactor();
        	// The 5% dead band stops small finger jitter from toggling the zoom. For example, a
        	// factor of 0.9 while zoomed resets the board, 1.1 while unzoomed zooms at the pinch
        	// focus, and 1.0 does nothing. Returning true makes the detector measure each factor
        	// from the previous event.
        	if (factor < 0.95 && zoomed) {
                activity.resetBoard();
            } else if (factor > 1.05 && !zoomed) {
                selectAt(detector.getFocusX(), detector.getFocusY());
            }
            
            return true;
		}
	}

	private void loadBitmaps() {
		paint = new Paint();
		// Bitmap filtering smooths the cell images when they are scaled into cells that differ
		// from their native size.
		paint.setFilterBitmap(true);
		cellRect = new Rect();
		
	    // Load all board tile bitmaps
        normalBitmap = BitmapFactory.decodeResource(getResources(), normalBoardRes);
        dlBitmap = BitmapFactory.decodeResource(getResources(), dlBoardRes);
        tlBitmap = BitmapFactory.decodeResource(getResources(), tlBoardRes);
        dwBitmap = BitmapFactory.decodeResource(getResources(), dwBoardRes);
        twBitmap = BitmapFactory.decodeResource(getResources(), twBoardRes);
        starBitmap = BitmapFactory.decodeResource(getResources(), starBoardRes);
	}

	/**
	 * Since h x w are square, update both width and height during layout.
	 */
    public final void updateCellSize() {
        boardHeight = getLayoutParams().height;
        boardWidth = getLayoutParams().width;
		// Truncates to whole pixels; a height of 600 gives 40, while 610 also gives 40 and leaves
		// a 10 px strip undrawn.
		cellSize = (int) (boardHeight / 15.0F);
	}

	/**
	 * Select a square on the game board. This function is called from double tap or pinch.
	 */
	public final void selectAt(float x, float y) {
        // Only element 1 of each nearestGridCell result is used, and it is passed on as the column
        // and row index.
        int[] col = BoardCell.nearestGridCell(BoardCell.cellOffsets, (int) x);
        int[] row = BoardCell.nearestGridCell(BoardCell.cellOffsets, (int) y);

        snapToCell(col[1], row[1]);
	}

    public final void snapToCell(int col, int row) {
        // The definition view is hidden only when it currently sits in the board container, where
        // it would overlap the zoomed board.
        if (activity.findViewById(R.id.definition).getParent() == activity.findViewById(R.id.rl_board_and_rack)) {
            // Make sure no definition is stretched over the board
            activity.findViewById(R.id.definition).setVisibility(View.GONE);
        }
        // Make board fully zoomed
        getLayoutParams().height = activity.boardWidth;
        // Both dimensions take activity.boardWidth, making the board square. updateCellSize must
        // come after this because it reads these params, and the tile scale and BoardLayout are
        // then refreshed from the new size.
        getLayoutParams().width = activity.boardWidth;
        updateCellSize();
        LetterTile.setBoardScale(activity.boardWidth);
        BoardLayout.refresh();
        zoomed = true;

        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) getLayoutParams();

        // Horizontal: left-right
        float maxRight = activity.boardAndRack.getWidth()/2 - BoardCell.cellOffsets[col] - BoardCell.cellSize/2.0F;
        float minLeft = Math.max(Math.min(0, maxRight), activity.boardAndRack.getWidth() - boardWidth);
        // Despite its name, this is the right margin that pairs with minLeft: 400 - 600 + 120 =
        // -80 in the example above.
        float maxLeft = activity.boardAndRack.getWidth() - boardWidth - minLeft;

        // Vertical: top-bottom
        float maxY = (activity.boardAndRack.getHeight() - activity.rackView.getHeight()) / 2 - BoardCell.cellOffsets[row] - BoardCell.cellSize/2.0F;
        float minY = Math.max(Math.min(0, maxY), activity.boardAndRack.getHeight() - activity.rackView.getHeight() - boardHeight);
        float maxBottom = activity.boardAndRack.getHeight() - boardHeight - minY;

        // Margins are passed in left, top, right, bottom order, so minLeft, minY, maxLeft and
        // maxBottom fill those slots.
        rlParams.setMargins((int) minLeft, (int) minY, (int) maxLeft, (int) maxBottom);
        setLayoutParams(rlParams);
        activity.hideWordDelimiter();
        // Tiles are refreshed only after the new layout params are set, so they follow the moved
        // board.
        activity.refreshTiles(true);
    }
	
    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
    	return false;
    }
    
    @Override
	public void onLongPress(MotionEvent ev) {
	}

    @Override
    public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent ev) {
    }

    /**
     * Drag existing background element to new origin. This only applies in zoomed, default board state.
     * Called by TouchEvent.ACTION_MOVE handler.
     */
	private void dragBoard(float newX, float newY) {

        boolean updateX = false;
        boolean updateY = false;

        // Determine new position.  'Remove' last change and then add new one.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		// Adds the finger's displacement since the drag start to the margin at that start. For
		// example, a marginX of -100 with startX 50 and newX 80 gives a left of -70.
		float left = marginX - startX + newX;
		float right = activity.boardAndRack.getWidth() - boardWidth - left;
		float top = marginY - startY + newY;
		float bottom = activity.boardAndRack.getHeight() - boardHeight - top;

        // Adjust if it's over domain or range
        if (left > 0) {
            left = 0;
            right = activity.boardAndRack.getWidth() - boardWidth - left;
            updateX = true;
        } else if (right > 0) {
            right = 0;
            left = activity.boardAndRack.getWidth() - boardWidth - right;
            updateX = true;
        }
        if (top > 0) {
            top = 0;
            bottom = activity.boardAndRack.getHeight() - boardHeight - top;
            updateY = true;
        } else if (bottom > activity.rackView.getHeight()) {
            bottom = activity.rackView.getHeight();
            top = activity.boardAndRack.getHeight() - boardHeight - bottom;
            updateY = true;
        }

        // When clamped, the drag origin is rebased to the current finger position; reversing
        // direction then moves the board at once instead of first undoing the overshoot.
        if (updateX) {
            marginX = left;
            startX = newX;
        }
        if (updateY) {
            marginY = top;
            startY = newY;
        }

        // Adjust view
        params.setMargins((int) left, (int) top, (int) right, (int) bottom);
		setLayoutParams(params);
		// Adjust rack tiles to stay with their cells, accounting for boundary checks.
        activity.refreshTiles(false);
	}

    /**
     * Returning true on down keeps the gesture's later events flowing to this view, which flings
     * and double taps need when unzoomed.
     */
    @Override
    public boolean onDown(MotionEvent ev) {
		return true;
	}
    
    @Override
	public boolean onFling(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
		// Any exception thrown while reading the swipe is logged to Crashlytics, and the fling is
		// reported as unhandled.
		try {
            // Ignore swipes while zoomed
            if (!zoomed && ev1 != null && ev2 != null) {
                boolean isHorizontal, isIncreasing = false;

                // Horizontal is tested first. A swipe must travel past the distance minimum, beat
                // the velocity minimum and drift off-axis less than the maximum. At density 1, a
                // swipe from (10,100) to (200,120) moves 190 > 15 px across and 20 < 50 px down,
                // so it counts as horizontal and increasing.
                if (Math.abs(ev2.getX() - ev1.getX()) > swipeDistanceMin && Math.abs(velocityX) > swipeVelocityMin && Math.abs(ev2.getY() - ev1.getY()) < swipeOffAxisMax) {
                    isHorizontal = true;
                    isIncreasing = ev2.getX() > ev1.getX();
                } else if (Math.abs(ev2.getY() - ev1.getY()) > swipeDistanceMin && Math.abs(velocityY) > swipeVelocityMin && Math.abs(ev2.getX() - ev1.getX()) < swipeOffAxisMax) {
                    isHorizontal = false;
                    isIncreasing = ev2.getY() > ev1.getY();
                } else {
                    Log.d("CW_BOARD", String.format("Swipe not recognized: %f,%f->%f,%f | v=%f,%f", ev1.getX(), ev1.getY(), ev2.getX(), ev2.getY(), velocityX, velocityY));
                    return false;
                }

                if (isIncreasing) {
                    int[] minCol = BoardCell.nearestGridCell(BoardCell.cellOffsets, (int) ev1.getX());
                    int[] minRow = BoardCell.nearestGridCell(BoardCell.cellOffsets, (int) ev1.getY());
                    int[] maxCol = BoardCell.nearestGridCell(BoardCell.cellOffsets, (int) ev2.getX());
                    int[] maxRow = BoardCell.nearestGridCell(BoardCell.cellOffsets, (int) ev2.getY());
                    activity.highlightSwipedWord(isHorizontal, minCol[1], minRow[1], maxCol[1], maxRow[1]);
                } else {
                    int[] minCol = BoardCell.nearestGridCell(BoardCell.cellOffsets, (int) ev2.getX());
                    int[] minRow = BoardCell.nearestGridCell(BoardCell.cellOffsets, (int) ev2.getY());
                    int[] maxCol = BoardCell.nearestGridCell(BoardCell.cellOffsets, (int) ev1.getX());
                    int[] maxRow = BoardCell.nearestGridCell(BoardCell.cellOffsets, (int) ev1.getY());
                    activity.highlightSwipedWord(isHorizontal, minCol[1], minRow[1], maxCol[1], maxRow[1]);
                }
            }
		} catch (Exception e) {
            Crashlytics.logException(e);
		}

		// Always returns false, even when a word was highlighted.
		return false;
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        boolean supportPinch = scaleDetector != null;
        // The following line avoids cell selection on ACTION_MOVE while still supporting smooth scrolling swipes.
        if (supportPinch && (action != MotionEvent.ACTION_MOVE || event.getPointerCount() > 1)) {
            // Let the ScaleGestureDetector inspect all events, except ACTION_MOVE single-touch (causes double-scroll).
            scaleDetector.onTouchEvent(event);
        }

        if (zoomed) {
            // Adds the view's top to turn the touch into container coordinates, which stay stable
            // while the margins move the view; slides below wordBarTop are consumed and never
            // reach the gesture detector.
            float y = event.getY() + getTop();
            // Ignore slides that occur over the word bar
            if (y > activity.wordBarTop) {
            	return true;
            }
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    gestureActive = false;

                    // Save the ID of this pointer
                    activePointerId = event.getPointerId(0);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                    // Records the margins and finger position at the start of the drag; dragBoard
                    // measures all later movement from these.
                    marginX = params.leftMargin;
                    marginY = params.topMargin;
                    startX = event.getX() + getLeft();
                    startY = y;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Dragging is skipped while a double tap or pinch is active, so a zoom gesture
                    // does not also pan the board.
                    if (!supportPinch || (!gestureActive && !scaleDetector.isInProgress())) {
                        int dx = getLeft();
                        int dy = getTop();

                        final int historySize = event.getHistorySize();
                        // Find the index of the active pointer and fetch its position.
                        int pointerIndex = event.findPointerIndex(activePointerId);
                        // Falls back to the first pointer if the tracked ID is not in this event.
                        if (pointerIndex < 0) {
                            pointerIndex = 0;
                        }
                        // Replays the batched historical samples in order before the current one,
                        // so the board follows every point and the clamp rebasing in dragBoard
                        // sees each step.
                        for (int i = 0; i < historySize; i++) {
                            float x = event.getHistoricalX (pointerIndex, i) + dx;
                            float y2 = event.getHistoricalY(pointerIndex, i) + dy;
                            dragBoard(x, y2);
                        }

                        // Perform the scroll as desired...
                        float x = event.getX(pointerIndex) + dx;
                        float y2 = event.getY(pointerIndex) + dy;
                        dragBoard(x, y2);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    gestureActive = false;
                    // "Turn" off our finger
                    activePointerId = -1;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = -1;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // Extract the index of the pointer that left the touch sensor
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            // An unzoomed touch-down marks a gesture as active, so the board cannot be dragged
            // until a zoomed ACTION_DOWN or ACTION_UP clears the flag.
            gestureActive = true;
        }
        // Every event not consumed above reaches the gesture detector, and its result decides
        // whether this view keeps receiving the gesture.
        return gestureDetector.onTouchEvent(event);
    }
    
    public final void centerBoard() {
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) getLayoutParams();
		// Centres the board horizontally and rests its bottom on the rack. For example, with a 400
		// x 700 container, a 400 x 400 board and a 100 high rack, the margins are left 0, top 200,
		// right 0 and bottom 100. Unlike snapToCell, it reads layout-param sizes, not measured
		// sizes.
		float left = (activity.boardAndRack.getLayoutParams().width - boardWidth) / 2;
		float right = activity.boardAndRack.getLayoutParams().width - boardWidth - left;
		float top = (activity.boardAndRack.getLayoutParams().height - boardHeight - activity.rackView.getLayoutParams().height);
		float bottom = (activity.boardAndRack.getLayoutParams().height - boardHeight - top);
		
		rlParams.setMargins((int)left, (int)top, (int)right, (int)bottom);
		setLayoutParams(rlParams);
	}

}
