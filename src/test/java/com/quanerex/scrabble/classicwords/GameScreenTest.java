/*
 * Robolectric tests cover the game screen beyond playing moves: auto-zoom, double tap and drag on
 * the board, a swipe framing a word, the score on the Play button, the button bar and orientation
 * preferences, the teacher's lesson, word definitions fetched from a local DefinitionServer, the
 * score count-up, the board-only view and the theme preview. Starting, clicking, dropping and
 * advancing time all come from GameActivityTest's static helpers, and preferences reuses its
 * setup. catPlayed builds the common position, tap sends raw touch events, and waitFor polls while
 * background work completes.
 */
package com.quanerex.scrabble.classicwords;

import static com.quanerex.scrabble.classicwords.GameActivityTest.app;
import static com.quanerex.scrabble.classicwords.GameActivityTest.click;
import static com.quanerex.scrabble.classicwords.GameActivityTest.drop;
import static com.quanerex.scrabble.classicwords.GameActivityTest.dropCatThroughTheCentre;
import static com.quanerex.scrabble.classicwords.GameActivityTest.idle;
import static com.quanerex.scrabble.classicwords.GameActivityTest.rack;
import static com.quanerex.scrabble.classicwords.GameActivityTest.rackCount;
import static com.quanerex.scrabble.classicwords.GameActivityTest.solo;
import static com.quanerex.scrabble.classicwords.GameActivityTest.start;
import static com.quanerex.scrabble.classicwords.GameActivityTest.later;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.example.definitions.DefinitionServer;
import com.quanerex.scrabble.classicwordsplus.BoardCell;
import com.quanerex.scrabble.classicwordsplus.DefinitionFetcher;
import com.quanerex.scrabble.classicwordsplus.LetterTile;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.util.BoardTheme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The game screen's other jobs. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	@Before
	public void preferences() {
		// GameActivityTest's preferences is an instance method, so a new instance is made just to
		// run it.
		new GameActivityTest().preferences();
	}

	private static void preference(int key, boolean value) {
		// commit() writes at once, so an activity started afterwards reads the new value.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(app().getString(key), value).commit();
	}

	/** A game where the player has played CAT through the centre. */
	private static GameActivity catPlayed() {
		GameActivity activity = start(solo());
		rack(activity, "CATERSD");
		// Fixing the droid's rack makes both racks known rather than drawn.
		activity._arbitre.droidRack = "DOGSEAR";
		dropCatThroughTheCentre(activity);
		click(activity, R.id.btn_play);
		return activity;
	}

	private static RelativeLayout.LayoutParams params(View view) {
		return (RelativeLayout.LayoutParams) view.getLayoutParams();
	}

	/** A tap on the board at the centre of a cell, at the given time. */
	private static void tap(BoardView board, int col, int row, long time) {
		// cellOffsets gives a cell's left or top edge in board coordinates; adding half a cell
		// puts the touch at the cell's centre.
		float x = BoardCell.cellOffsets[col] + BoardCell.cellSize / 2, y = BoardCell.cellOffsets[row] + BoardCell.cellSize / 2;
		// A down and an up 30 ms apart at one point make a tap; two taps 100 ms apart make a
		// double tap.
		board.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void waitFor(GameActivity activity, java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Waits at most 200 × 50 ms, about 10 s of real time, because the work runs off the main
		// thread; on timeout it returns quietly and the next assertion reports the failure.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			// Runs main-looper tasks the background work has posted, such as showing its result.
			idle();
		}
	}

	@Test
	public void droppingATileZoomsOnItsCellDoubleTapReturnsAndDragPans() {
		preference(R.string.key_auto_zoom, true);
		GameActivity activity = start(solo());
		BoardView board = activity._plateauImage;
		// The unzoomed width, to compare against after zooming out.
		int small = board.getLayoutParams().width;
		rack(activity, "CATERSD");
		drop(activity, 'C', 7, 7);
		assertTrue(board.zoomed);
		assertEquals(activity.boardWidth, board.getLayoutParams().width);
		LetterTile tile = activity._listOfLetters.get(0);
		// the tile follows its cell on the zoomed board
		assertEquals(params(board).leftMargin + (int) BoardCell.cellOffsets[7], params(tile).leftMargin);

		// Event times are set explicitly: taps 100 ms apart pair into a double tap, and each new
		// gesture starts well after the last.
		long now = android.os.SystemClock.uptimeMillis();
		tap(board, 7, 7, now);
		tap(board, 7, 7, now + 100);
		idle();
		assertFalse(board.zoomed);
		assertEquals(small, board.getLayoutParams().width);

		// A double tap on the unzoomed board zooms in again, here on another cell.
		tap(board, 3, 3, now + 1000);
		tap(board, 3, 3, now + 1100);
		idle();
		assertTrue(board.zoomed);
		int left = params(board).leftMargin;
		// a drag moves the zoomed board and its tiles
		board.dispatchTouchEvent(MotionEvent.obtain(now + 2000, now + 2000, MotionEvent.ACTION_DOWN, 100, 100, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(now + 2000, now + 2050, MotionEvent.ACTION_MOVE, 70, 100, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(now + 2000, now + 2100, MotionEvent.ACTION_UP, 70, 100, 0));
		// The finger moved from x 100 to 70, so the board's left margin moves by exactly -30 and
		// the tile keeps cellOffsets[7] from the board's edge.
		assertEquals(left - 30, params(board).leftMargin);
		assertEquals(params(board).leftMargin + (int) BoardCell.cellOffsets[7], params(tile).leftMargin);
		// the rack strip and its tiles draw above the board's tiles, which reach under them when zoomed
		int boardTile = activity.boardAndRack.indexOfChild(tile);
		assertTrue(activity.boardAndRack.indexOfChild(activity.rackView) > boardTile);
		for (LetterTile rackTile : activity._listOflettersOnRack) {
			// Rack slots whose tiles were dropped on the board are null and are skipped.
			if (rackTile != null) assertTrue(activity.boardAndRack.indexOfChild(rackTile) > boardTile);
		}
	}

	@Test
	public void aSwipeAlongARowFramesTheWordThere() {
		GameActivity activity = catPlayed();
		BoardView board = activity._plateauImage;
		float y = BoardCell.cellOffsets[7] + BoardCell.cellSize / 2;
		// onFling is called directly: a horizontal fling along row 7 from column 5 to 9, with x
		// velocity 2000 and none in y.
		board.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, BoardCell.cellOffsets[5], y, 0),
				MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, BoardCell.cellOffsets[9], y, 0), 2000, 0);
		View frame = activity.findViewById(R.id.word_delimiter);
		assertEquals(View.VISIBLE, frame.getVisibility());
		// CAT lies in columns 6 to 8 of row 7, so the frame starts at column 6's offset from the
		// board's edge and spans three cells.
		assertEquals(params(board).leftMargin + (int) BoardCell.cellOffsets[6], params(frame).leftMargin);
		assertEquals(3 * (int) BoardCell.cellSize, params(frame).width);
	}

	@Test
	public void thePlayButtonShowsTheScoreOfTheTilesOnTheBoard() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putInt(app().getString(R.string.key_score_notif_type), 1).commit(); // "Score only"
		GameActivity activity = start(solo());
		Button play = (Button) activity.findViewById(R.id.btn_play);
		rack(activity, "CATERSD");
		drop(activity, 'A', 7, 7);
		drop(activity, 'T', 8, 7);
		// AT: A1 T1 with the centre's double word
		assertEquals("Play (4)", play.getText().toString());
		// Adding C in front makes CAT: 3 + 1 + 1 = 5, doubled by the centre square to 10.
		drop(activity, 'C', 6, 7);
		assertEquals("Play (10)", play.getText().toString());
		click(activity, R.id.btn_recall);
		// Recall returns every tile to the rack, so the label drops its score.
		assertEquals("Play", play.getText().toString());
	}

	@Test
	public void theButtonBarAndTheOrientationFollowThePreferences() {
		preference(R.string.key_dynamic_button_bar, true);
		preference(R.string.key_force_portrait, true);
		GameActivity activity = start(solo());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// with the dynamic bar, Play shows only while tiles are on the board, Shuffle only while not
		assertEquals(View.GONE, activity.findViewById(R.id.btn_play).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_shuffle).getVisibility());
		rack(activity, "CATERSD");
		drop(activity, 'A', 7, 7);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_play).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_shuffle).getVisibility());
	}

	@Test
	public void theTeacherShowsTheBestMoveThenTheDroidPlays() {
		preference(R.string.key_teacher, true);
		GameActivity activity = catPlayed();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_teacher).getVisibility());
		// While the lesson shows, the player's first board tile is hidden.
		assertEquals(View.INVISIBLE, activity._listOfLetters.get(0).getVisibility());
		List<LetterTile> teacherTiles = new ArrayList<LetterTile>();
		// The teacher's tiles are found as LetterTiles in boardAndRack that are neither board
		// tiles nor rack tiles.
		for (int i = 0; i < activity.boardAndRack.getChildCount(); i++) {
			View child = activity.boardAndRack.getChildAt(i);
			if (child instanceof LetterTile && !activity._listOfLetters.contains(child) && !activity._listOflettersOnRack.contains(child)) teacherTiles.add((LetterTile) child);
		}
		assertTrue(teacherTiles.size() >= 3);
		// the lesson's tiles are locked: a touch passes through them
		assertFalse(teacherTiles.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		// The droid waits while the lesson is shown.
		assertEquals(0, activity._arbitre.droidMoves);

		// After 19.5 s the droid has played once, the teacher button is gone and the hidden tile
		// shows again.
		later(19500);
		assertEquals(1, activity._arbitre.droidMoves);
		assertEquals(View.GONE, activity.findViewById(R.id.btn_teacher).getVisibility());
		assertEquals(View.VISIBLE, activity._listOfLetters.get(0).getVisibility());
	}

	@Test
	public void withNoBetterMoveTheTeacherSaysSoAndTheDroidPlaysAtOnce() {
		preference(R.string.key_teacher, true);
		GameActivity activity = start(solo());
		// After CAT the rack holds only four Q's, so the teacher has no better move to show.
		rack(activity, "CATQQQQ");
		dropCatThroughTheCentre(activity);
		click(activity, R.id.btn_play);
		assertTrue(GameActivityTest.toasted(activity.getString(R.string.teacher_no_move)));
		// Only 1.5 s here, against 19.5 s after a lesson.
		later(1500);
		assertEquals(1, activity._arbitre.droidMoves);
	}

	@Test
	public void theDefinitionOfAMoveIsShownThenClosesAndUnknownOrOfflineWordsSaySo() throws Exception {
		preference(R.string.key_auto_definition, true);
		// The server is stopped in finally so a failed assertion does not leave it running.
		DefinitionServer server = DefinitionServer.start();
		try {
			GameActivity activity = catPlayed();
			waitFor(activity, () -> activity._isDefinitionVisible);
			TextView definition = activity._definition;
			assertEquals(View.VISIBLE, definition.getVisibility());
			assertEquals("CAT a small domesticated carnivorous mammal with soft fur", definition.getText().toString());
			// After 9 s the definition hides itself.
			later(9000);
			assertEquals(View.GONE, definition.getVisibility());

			// The word is sent in lower case and shown in upper case, followed by the not-found
			// message.
			new DefinitionFetcher(activity).execute(new String[] { "zzqx" });
			waitFor(activity, () -> definition.getVisibility() == View.VISIBLE);
			assertEquals("ZZQX " + activity.getString(R.string.no_def_found), definition.getText().toString());

			// With no active network the fetcher reports no connection instead of a definition.
			shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			new DefinitionFetcher(activity).execute(new String[] { "dog" });
			// The view is still visible from ZZQX, so the wait keys on the new word's prefix.
			waitFor(activity, () -> definition.getText().toString().startsWith("DOG"));
			assertEquals("DOG " + activity.getString(R.string.no_connection), definition.getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void theScoreCountsUpToTheNewScore() throws Exception {
		GameActivity activity = catPlayed();
		TextSwitcher score = activity._scorePlayerOrP1TextSwitcher;
		// The TextSwitcher steps through values, so the test waits until its current view reads
		// CAT's 10.
		waitFor(activity, () -> "10".equals(((TextView) score.getCurrentView()).getText().toString()));
		assertEquals("10", ((TextView) score.getCurrentView()).getText().toString());
	}

	@Test
	public void theBoardViewShowsTheLastGamesBoardWithoutANewGame() {
		GameActivity game = catPlayed();
		// The saved board after CAT, kept to check later that the board view does not overwrite
		// it.
		String board = app().getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE).getString("board", "");
		GameActivityTest.controller.pause().stop().destroy();
		String lettersLeft = ((TextView) game.findViewById(R.id.nb_letters_left)).getText().toString();

		// GameOverActivity's board button
		GameActivity activity = start(solo().putExtra("intent_key_show_board", true));
		// CAT's three tiles with T at (8, 7), an empty rack, Play disabled and the same
		// letters-left text: the finished board is shown as it was.
		assertEquals(3, activity._listOfLetters.size());
		assertEquals('T', activity._fullBoard.get(8, 7).charValue());
		assertEquals(0, rackCount(activity._listOflettersOnRack));
		assertFalse(activity.findViewById(R.id.btn_play).isEnabled());
		assertEquals(lettersLeft, ((TextView) activity.findViewById(R.id.nb_letters_left)).getText().toString());
		GameActivityTest.controller.pause().stop().destroy();
		assertEquals(board, app().getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE).getString("board", ""));
	}

	@Test
	public void thePreviewShowsTheGameScreenInTheThemeWithoutTouchingTheSavedGame() {
		// A saved ongoing game with a recognisable board string, to detect any overwrite by the
		// preview.
		app().getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE).edit().putBoolean("isGameOngoing", true).putString("board", "saved").commit();
		BoardTheme night = new BoardTheme(app(), BoardTheme.NIGHT_THEME_SKU, "1$", true, false);
		GameActivity activity = start(new android.content.Intent(app(), GameActivity.class)
				.putExtra("key_game_preview_mode", true).putExtra("key_game_preview_theme", night));

		// getCreatedFromResId reports the resource a drawable was loaded from, proving the night
		// theme's rack and background are used.
		assertEquals(R.drawable.theme_night_rack, shadowOf(activity.rackView.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.theme_night_background, shadowOf(activity.findViewById(R.id.motherlayout).getBackground()).getCreatedFromResId());
		// The preview fills the rack with seven tiles but disables Play.
		assertEquals(7, rackCount(activity._listOflettersOnRack));
		assertFalse(activity.findViewById(R.id.btn_play).isEnabled());
		GameActivityTest.controller.pause().stop().destroy();
		// After the preview is destroyed, the saved board and the ongoing flag are unchanged.
		assertEquals("saved", app().getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE).getString("board", ""));
		assertTrue(app().getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE).getBoolean("isGameOngoing", false));
	}
}
