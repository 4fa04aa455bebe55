/*
 * Drives GameActivity in Robolectric as a player would. Intents start a solo game; helpers then
 * fill the rack, drag tiles by touch events onto board cells and press buttons. The main looper is
 * idled or moved forward so posted work and the droid's delayed turn run. Results are read back
 * from the activity's fields, the toasts and dialogs shown, and the "GAME_STATE" preferences.
 * controller is static and set by each start, so a test can take the same activity through pause,
 * stop and destroy.
 */
package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvara.solver.WordDictionary;
import com.quanerex.scrabble.classicwordsplus.BoardCell;
import com.quanerex.scrabble.classicwordsplus.DeleteToggleTile;
import com.quanerex.scrabble.classicwordsplus.GameState;
import com.quanerex.scrabble.classicwordsplus.LetterTile;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.classicwordsplus.SkillLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileInputStream;
import java.time.Duration;

/** A solo game on the real game screen. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A new solo game on the English (WWF) dictionary where the player plays first. */
	static Intent solo() {
		return new Intent(app(), GameActivity.class).putExtra("isSoloMode", true)
				.putExtra("level_id", SkillLevel.normal.ordinal()).putExtra("dict_id", 0)
				.putExtra("intent_key_player_play_first", true);
	}

	/**
	 * Replaced by every start; the resume test uses it to close the first activity before it
	 * starts the next one.
	 */
	static ActivityController<GameActivity> controller;

	static GameActivity start(Intent intent) {
		// After setup runs create, start and resume, the idle lets what the screen posts while
		// opening run, such as its first toast.
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		idle();
		return controller.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void later(int millis) {
		// Moves the looper clock forward and runs messages delayed up to that time; the tests wait
		// for the droid's answer with 1500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Puts these letters (no blanks) on the active rack. */
	static void rack(GameActivity activity, String letters) {
		// Needs at least 7 letters; clearing wildcard makes each tile a plain letter, so a blank
		// dealt by the bag cannot remain.
		for (int i = 0; i < 7; i++) {
			final LetterTile tile = activity._listOflettersOnRack.get(i);
			tile.wildcard = false;
			tile.setLetter(letters.charAt(i));
		}
	}

	/** CAT across the centre row, the centre under the A: the first word most tests play. */
	static void dropCatThroughTheCentre(GameActivity activity) {
		// Cells are given as (col, row): columns 6 to 8 of row 7.
		drop(activity, 'C', 6, 7);
		drop(activity, 'A', 7, 7);
		drop(activity, 'T', 8, 7);
	}

	/** Drags the first rack tile with this letter onto the cell, as a finger does. */
	static void drop(GameActivity activity, char letter, int col, int row) {
		LetterTile tile = null;
		for (LetterTile t : activity._listOflettersOnRack) {
			// Only the first match is taken; a letter missing from the rack leaves tile null, and
			// the next line then fails.
			if (tile == null && t != null && t.getLetter() == letter) tile = t;
		}
		final RelativeLayout.LayoutParams from = (RelativeLayout.LayoutParams) tile.getLayoutParams();
		final RelativeLayout.LayoutParams board = (RelativeLayout.LayoutParams) activity._plateauImage.getLayoutParams();
		// The up event's position is a distance from the tile's own margins: the cell's place on
		// the board, centred for the smaller tile, minus where the tile sits now.
		final float x = board.leftMargin + BoardCell.cellOffsets[col] + (BoardCell.cellSize - LetterTile.tileSize) / 2 - from.leftMargin;
		final float y = board.topMargin + BoardCell.cellOffsets[row] + (BoardCell.cellSize - LetterTile.tileSize) / 2 - from.topMargin;
		// A down event and an up event 50 ms later make up the whole drag; no move events are
		// sent.
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static void click(GameActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Looks through every toast shown since the test began, not only the last, and only those
	 * whose view is a TextView.
	 */
	static boolean toasted(String text) {
		for (Toast toast : shadowOf(app()).getShownToasts()) {
			if (toast.getView() instanceof TextView && text.equals(((TextView) toast.getView()).getText().toString())) return true;
		}
		return false;
	}

	static int rackCount(java.util.List<LetterTile> rack) {
		int count = 0;
		// Slots emptied by a drop are null, so this counts the tiles still on the rack.
		for (LetterTile tile : rack) if (tile != null) count++;
		return count;
	}

	@Before
	public void preferences() {
		// no zoom on drop and no definition lookups, unless a test asks for them
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(app().getString(R.string.key_auto_zoom), false)
				.putBoolean(app().getString(R.string.key_auto_definition), false).commit();
	}

	@Test
	public void newGameDealsSevenTilesAndLaysOutBoardAndRack() {
		GameActivity activity = start(solo());

		// 86 is what the bag holds after both racks of 7 are dealt.
		assertEquals(7, rackCount(activity._listOflettersOnRack));
		assertEquals(7, activity._arbitre.droidRack.length());
		assertEquals("86", ((TextView) activity.findViewById(R.id.nb_letters_left)).getText().toString());
		// With the play-first extra, the player is shown as the winner of the draw.
		assertTrue(toasted(activity.getString(R.string.player_won_draw)));
		assertEquals(GameState.ongoing, activity._arbitre.state);
		// the board is square above the rack, the tiles sit on the rack
		BoardView board = activity._plateauImage;
		assertTrue(board.getWidth() > 0);
		assertEquals(board.getWidth(), board.getHeight());
		// The board is laid out square and ends above the rack, and a rack tile shares the board's
		// parent so it can be dragged over the board.
		assertTrue(board.getBottom() <= activity.rackView.getTop());
		LetterTile tile = activity._listOflettersOnRack.get(0);
		assertTrue(tile.getTop() >= activity.rackView.getTop());
		assertEquals(activity.boardAndRack, tile.getParent());
	}

	@Test
	public void firstWordThroughCentreScoresAndTheDroidAnswers() throws Exception {
		// the player's first game: the droid's first move is explained once
		GameActivity activity = start(solo().putExtra("droid_played_shown", true));
		rack(activity, "CATQZXV");
		// The droid's rack is fixed, but its word is not checked exactly, only that it comes from
		// the basic word list.
		activity._arbitre.droidRack = "DOGSEAR";
		dropCatThroughTheCentre(activity);
		assertEquals(3, activity._listOfLetters.size());

		click(activity, R.id.btn_play);
		// C3 A1 T1 with the centre's double word
		assertEquals(10, activity._arbitre.playerScore);
		assertTrue(activity._listOfLetters.get(0).isLocked());
		// Right after playing, the rack holds 7 - 3 = 4 tiles; once the droid has answered, it
		// holds 7 again.
		assertEquals(4, rackCount(activity._listOflettersOnRack));

		later(1500);
		assertEquals(1, activity._arbitre.droidMoves);
		assertTrue(activity._arbitre.droidScore > 0);
		assertEquals(7, rackCount(activity._listOflettersOnRack));
		// the droid's word comes from its word list (the basic dictionary)
		WordDictionary basic = new WordDictionary(new FileInputStream("src/main/assets/en_45000.dawg"), "en");
		String toast = null;
		for (Toast shown : shadowOf(app()).getShownToasts()) {
			String text = ((TextView) shown.getView()).getText().toString();
			if (text.startsWith("The droid played ")) toast = text;
		}
		// The word sits between the fixed prefix and the opening bracket: for example, "The droid
		// played DOGS (14 points)" gives DOGS.
		String word = toast.substring("The droid played ".length(), toast.indexOf(" ("));
		boolean[] found = new boolean[1];
		// found[0] is set only when the whole word is in the basic dictionary.
		basic.matchPrefix(word, 0, basic.letterValue(word.charAt(0)), found);
		assertTrue(word, found[0]);
		assertTrue(toast.endsWith("(" + activity._arbitre.droidScore + " points)"));
		assertEquals(activity.getString(R.string.droid_played_title),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
		// After it is shown once, the explanation is remembered in the preferences.
		assertTrue(app().getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE).getBoolean("droid_played_shown", false));

		// a word away from the tiles on the board is refused
		rack(activity, "CATQZXV");
		// (0, 0) and (1, 0) lie far from the tiles around the centre.
		drop(activity, 'C', 0, 0);
		drop(activity, 'A', 1, 0);
		click(activity, R.id.btn_play);
		assertTrue(toasted(activity.getString(R.string.word_not_connected)));
	}

	@Test
	public void movesOutOfLineOffTheCentreOrNotInTheDictionaryAreRefused() {
		GameActivity activity = start(solo());
		rack(activity, "CATQZXV");
		drop(activity, 'C', 6, 7);
		// A at (7, 8) is diagonal to C at (6, 7), so the two tiles share neither a row nor a
		// column.
		drop(activity, 'A', 7, 8);
		click(activity, R.id.btn_play);
		assertTrue(toasted(activity.getString(R.string.word_not_aligned)));

		// Recall brings the dropped tiles back before each new attempt.
		click(activity, R.id.btn_recall);
		drop(activity, 'C', 0, 0);
		drop(activity, 'A', 1, 0);
		drop(activity, 'T', 2, 0);
		click(activity, R.id.btn_play);
		// CAT in row 0 is in line but misses the centre, which the first word must cover.
		assertTrue(toasted(activity.getString(R.string.first_word_on_center)));

		click(activity, R.id.btn_recall);
		assertEquals(0, activity._listOfLetters.size());
		drop(activity, 'Q', 6, 7);
		drop(activity, 'Z', 7, 7);
		drop(activity, 'X', 8, 7);
		click(activity, R.id.btn_play);
		// The refusal names the word as it was laid. No score is added, the tiles stay unlocked on
		// the board, and after 1500 ms the droid still has not played.
		assertTrue(toasted("QZX is not in the dictionary"));
		assertEquals(0, activity._arbitre.playerScore);
		assertFalse(activity._listOfLetters.get(0).isLocked());
		later(1500);
		assertEquals(0, activity._arbitre.droidMoves);
	}

	/** Lets go of a picked-up tile at these raw coordinates (far down: the rack, far left or right: its ends). */
	static void release(LetterTile tile, float x, float y) {
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void aBlankAsksForItsLetterAndTilesGoBackToTheRackOrChangePlace() {
		GameActivity activity = start(solo());
		rack(activity, "CATQZXV");
		LetterTile blank = activity._listOflettersOnRack.get(0);
		// Turned into a blank by hand; dropping it opens a letter chooser.
		blank.wildcard = true;
		blank.setLetter('?');
		drop(activity, '?', 7, 7);
		// A, B, C, ...
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		idle();
		// A blank given a letter holds it in lower case.
		assertEquals('c', blank.getLetter());

		// down onto the last slot: the rack closes the gap and the blank is a blank again
		release(blank, 10000, 10000);
		assertEquals(0, activity._listOfLetters.size());
		assertEquals("ATQZXV?", letters(activity));
		// onto the first slot: the others move along
		release(blank, -10000, 10000);
		assertEquals("?ATQZXV", letters(activity));
	}

	@Test
	public void swapRefusesAnEmptyChoiceAndSwapsTheChosenLetters() {
		GameActivity activity = start(solo());
		rack(activity, "CATQZXV");
		click(activity, R.id.btn_renew);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming with nothing chosen shows a toast and leaves the dialog open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(toasted(activity.getString(R.string.no_letter_selected)));
		assertTrue(dialog.isShowing());

		// choose Q and Z
		java.util.List<DeleteToggleTile> items = new java.util.ArrayList<DeleteToggleTile>();
		collect(dialog.getWindow().getDecorView(), items);
		// Tiles are collected in view-tree order, so items 3 and 4 are the Q and Z of CATQZXV; a
		// down event toggles each one.
		items.get(3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		items.get(4).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(7, rackCount(activity._listOflettersOnRack));
		// Still 86: the two chosen letters go back into the bag and two new ones are drawn.
		assertEquals(86, activity._arbitre.letterBag.letterCount());
		// C, A and T were not chosen and still fill the first three slots.
		assertEquals("CAT", letters(activity).substring(0, 3));
		// the droid plays next
		assertTrue(activity._buttonsGrayedOutAndLettersUnmovable);
	}

	static void collect(View view, java.util.List<DeleteToggleTile> items) {
		if (view instanceof DeleteToggleTile) items.add((DeleteToggleTile) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), items);
		}
	}

	static String letters(GameActivity activity) {
		StringBuilder letters = new StringBuilder();
		for (LetterTile tile : activity._listOflettersOnRack) letters.append(tile == null ? '_' : tile.getLetter());
		return letters.toString();
	}

	@Test
	public void theEndOfTheGameOpensGameOverWithItsData() {
		GameActivity activity = start(solo());
		rack(activity, "CATSDOG");
		// the droid has played its last letters: the bag and its rack are empty
		activity._arbitre.letterBag.setLetters("");
		activity._arbitre.droidRack = "";
		// The pass followed by 1500 ms is enough to reach the end of the game.
		click(activity, R.id.btn_pass);
		later(1500);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameOverActivity.class.getName(), next.getComponent().getClassName());
		GameOverActivity.GameOverData data = (GameOverActivity.GameOverData) next.getSerializableExtra("intent_key_game_over_data");
		// C3 A1 T1 S1 D2 O1 G2 go from the player to the droid
		assertEquals(11, data.getDroidScore());
		// The 11 points are taken from the player, who ends at -11, and given to the droid, which
		// ends at +11 from 0.
		assertEquals(-11, data.getPlayerScore());
		assertFalse(data.isPlayerWinner());
		assertTrue(data.isPlayedFirst());
		assertEquals(SkillLevel.normal, data.getLevel());
		assertEquals(0, data.getDictionaryId());
		// The game screen closes and the game is no longer marked as ongoing.
		assertTrue(activity.isFinishing());
		assertFalse(app().getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE).getBoolean("isGameOngoing", true));
	}

	@Test
	public void aSavedGameResumesWithTheSameBoardRacksAndScores() {
		GameActivity activity = start(solo());
		rack(activity, "CATQZXV");
		dropCatThroughTheCentre(activity);
		click(activity, R.id.btn_play);
		later(1500);
		// The board string stored with the game after the droid's turn; the resumed grid must
		// rebuild it cell for cell.
		String board = app().getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE).getString("board", "");
		String rack = letters(activity);
		String droidRack = activity._arbitre.droidRack;
		String bag = activity._arbitre.letterBag.toString();
		int playerScore = activity._arbitre.playerScore, droidScore = activity._arbitre.droidScore;
		// Closing the screen this way leaves isGameOngoing true, which is what lets the next start
		// resume the game.
		controller.pause().stop().destroy();
		assertTrue(app().getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE).getBoolean("isGameOngoing", false));

		// WelcomeActivity's Resume
		GameActivity resumed = start(new Intent(app(), GameActivity.class).putExtra("isSoloMode", true)
				.putExtra("level_id", SkillLevel.normal.ordinal()).putExtra("dict_id", 0));
		StringBuilder grid = new StringBuilder();
		// The 225 cells are read in order, with i / 15 as the first index and i % 15 as the
		// second.
		for (int i = 0; i < 225; i++) grid.append(resumed._arbitre.grid.get(i / 15, i % 15).charValue());
		assertEquals(board, grid.toString());
		assertEquals('C', resumed._fullBoard.get(6, 7).charValue());
		assertEquals(rack, letters(resumed));
		assertEquals(droidRack, resumed._arbitre.droidRack);
		assertEquals(bag, resumed._arbitre.letterBag.toString());
		assertEquals(playerScore, resumed._arbitre.playerScore);
		assertEquals(droidScore, resumed._arbitre.droidScore);
		// Every stored cell that is not '_' comes back as a tile on the board.
		assertEquals(board.replace("_", "").length(), resumed._listOfLetters.size());
	}

	@Test
	public void quittingEndsTheGameWithoutSavingIt() {
		GameActivity activity = start(solo());
		click(activity, R.id.btn_options);
		// Item 1 of the options menu, then the confirmation's positive button, lead to the QUIT
		// state.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(GameState.QUIT, activity._arbitre.state);
		assertTrue(toasted(activity.getString(R.string.stats_ignored)));
		assertTrue(activity.isFinishing());
		controller.pause();
		// Checked after pause, where the game would be saved; a quit game leaves isGameOngoing
		// false.
		assertFalse(app().getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE).getBoolean("isGameOngoing", true));
	}

	@Test
	public void shakingShufflesTheRackWhenShakeToShuffleIsOn() throws InterruptedException {
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(app().getString(R.string.key_shake_to_shuffle), true).commit();
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the activity starts, so the activity can register a
		// listener on it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		GameActivity activity = start(solo());

		for (int i = 0; i < 5; i++) {
			// the detector reads the wall clock: three fast moves 150 ms apart make a shake
			Thread.sleep(150);
			// Values alternate between 0 and 10 on all three axes, so each event differs strongly
			// from the one before.
			float value = (i % 2 == 0) ? 0f : 10f;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { value, value, value }).build());
		}
		// The check relies on the 100 ms vibration as the sign that the shake was taken as a
		// shuffle.
		assertEquals(100, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
