/*
 * Plays two-player games on one device end to end under Robolectric, reusing the game screen
 * helpers and preference setup of GameActivityTest. newGame fills the welcome form and starts the
 * game screen from the intent it fires. firstMove then closes the draw dialog and plays a word, so
 * later tests begin with one move made. The tests read the game activity's fields directly:
 * _isP1Active picks whose rack and name are current. The first player's score is kept in
 * _arbitre.playerScore and the second's in droidScore. The resume and end tests check the saved
 * game in the GAME_STATE_2P preferences.
 */
package com.quanerex.scrabble.classicwords;

import static com.quanerex.scrabble.classicwords.GameActivityTest.app;
import static com.quanerex.scrabble.classicwords.GameActivityTest.click;
import static com.quanerex.scrabble.classicwords.GameActivityTest.dropCatThroughTheCentre;
import static com.quanerex.scrabble.classicwords.GameActivityTest.idle;
import static com.quanerex.scrabble.classicwords.GameActivityTest.letters;
import static com.quanerex.scrabble.classicwords.GameActivityTest.rack;
import static com.quanerex.scrabble.classicwords.GameActivityTest.rackCount;
import static com.quanerex.scrabble.classicwords.GameActivityTest.start;
import static com.quanerex.scrabble.classicwords.GameActivityTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanerex.scrabble.classicwordsplus.GameState;
import com.quanerex.scrabble.classicwordsplus.LetterTile;
import com.quanerex.scrabble.classicwordsplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pass and play: two players on one device. */
@RunWith(RobolectricTestRunner.class)
public class PassAndPlayTest {

	@Before
	public void preferences() {
		// Reuses the preference seeding of GameActivityTest by calling it on a fresh instance, as
		// it is an instance method.
		new GameActivityTest().preferences();
	}

	/** PassAndPlayActivity's New game with player 1's name left empty and player 2 named Bob. */
	private static GameActivity newGame() {
		PassAndPlayActivity welcome = Robolectric.buildActivity(PassAndPlayActivity.class).setup().get();
		((EditText) welcome.findViewById(R.id.player2Name)).setText("Bob");
		welcome.findViewById(R.id.btn_new_game).performClick();
		// Robolectric records the started intent instead of launching it, so start builds the game
		// screen from it.
		return start(shadowOf(welcome).getNextStartedActivity());
	}

	private static String dialogTitle() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString();
	}

	private static void closeDialog() {
		// Closes the latest dialog with its OK button; as the first test shows, this reveals the
		// active player's rack.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		idle();
	}

	private static String name(GameActivity activity) {
		// The active player's name, used to build the expected dialog titles.
		return activity._isP1Active ? activity._playerName1 : activity._playerName2;
	}

	@Test
	public void aGameStartsWithBothRacksDealtAndTheDrawnPlayerFirst() {
		GameActivity activity = newGame();
		assertEquals("Player 1", activity._playerName1);
		assertEquals("Bob", activity._playerName2);
		assertEquals(7, rackCount(activity._listOflettersOnRackP1));
		assertEquals(7, rackCount(activity._listOflettersOnRackP2));
		// The title is checked against whichever player is active, so the test holds whoever the
		// draw picks.
		assertEquals(name(activity) + " won the draw and plays first", dialogTitle());
		// the racks stay hidden until the phone is in the right hands
		assertEquals(View.INVISIBLE, activity._listOflettersOnRackP1.get(0).getVisibility());
		assertEquals(View.INVISIBLE, activity._listOflettersOnRackP2.get(0).getVisibility());

		closeDialog();
		LetterTile own = activity._listOflettersOnRack.get(0);
		// The other player's rack is picked from _isP1Active, while _listOflettersOnRack holds the
		// active player's tiles.
		LetterTile other = (activity._isP1Active ? activity._listOflettersOnRackP2 : activity._listOflettersOnRackP1).get(0);
		assertEquals(View.VISIBLE, own.getVisibility());
		assertEquals(View.INVISIBLE, other.getVisibility());
	}

	/** The drawn player plays CAT through the centre. */
	private static GameActivity firstMove() {
		GameActivity activity = newGame();
		closeDialog();
		// Sets the rack to known letters so the played word and its score are fixed.
		rack(activity, "CATQZXV");
		dropCatThroughTheCentre(activity);
		click(activity, R.id.btn_play);
		return activity;
	}

	@Test
	public void aMoveScoresForTheActivePlayerAndHandsTheTurnOver() {
		GameActivity activity = firstMove();
		// the turn has gone to the other player: the mover's side has the points
		boolean p1Played = !activity._isP1Active;
		// CAT through the centre scores 10 for the mover and nothing for the other player.
		assertEquals(10, p1Played ? activity._arbitre.playerScore : activity._arbitre.droidScore);
		assertEquals(0, p1Played ? activity._arbitre.droidScore : activity._arbitre.playerScore);
		// The mover's rack is drawn back up to seven tiles.
		assertEquals(7, rackCount(p1Played ? activity._listOflettersOnRackP1 : activity._listOflettersOnRackP2));
		// The next player is prompted by name before seeing their rack.
		assertEquals(name(activity) + ", your turn", dialogTitle());
		closeDialog();
		assertEquals(View.VISIBLE, activity._listOflettersOnRack.get(0).getVisibility());
	}

	@Test
	public void aResumedGameHasTheSameRacksAndScores() {
		GameActivity activity = firstMove();
		String rack1 = letters(activity);
		// Switching the active player twice reads both racks and leaves the original player
		// active.
		activity.setActivePlayerInPnPMode(!activity._isP1Active, false);
		String rack2 = letters(activity);
		activity.setActivePlayerInPnPMode(!activity._isP1Active, false);
		int p1 = activity._arbitre.playerScore, p2 = activity._arbitre.droidScore;
		// The static controller from GameActivityTest drives the last started game screen through
		// to destroy before the welcome screen is reopened.
		GameActivityTest.controller.pause().stop().destroy();

		PassAndPlayActivity welcome = Robolectric.buildActivity(PassAndPlayActivity.class).setup().get();
		// A saved game makes the resume button visible.
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_resume_game).getVisibility());
		welcome.findViewById(R.id.btn_resume_game).performClick();
		GameActivity resumed = start(shadowOf(welcome).getNextStartedActivity());
		assertEquals(activity._isP1Active, resumed._isP1Active);
		assertEquals(rack1, letters(resumed));
		resumed.setActivePlayerInPnPMode(!resumed._isP1Active, false);
		assertEquals(rack2, letters(resumed));
		assertEquals(p1, resumed._arbitre.playerScore);
		assertEquals(p2, resumed._arbitre.droidScore);
		// (7, 7) is where CAT's A was dropped through the centre.
		assertEquals('A', resumed._fullBoard.get(7, 7).charValue());
		assertEquals("Bob", resumed._playerName2);
	}

	@Test
	public void theEndOfTheGameNamesTheWinner() {
		GameActivity activity = firstMove();
		closeDialog();
		// After firstMove and the closed turn dialog, the inactive player is the one who scored
		// 10, so that player must win.
		String winner = activity._isP1Active ? activity._playerName2 : activity._playerName1;
		// the bag is empty and the player who just played has no letters left
		activity._arbitre.letterBag.setLetters("");
		java.util.List<LetterTile> done = activity._isP1Active ? activity._listOflettersOnRackP2 : activity._listOflettersOnRackP1;
		// Nulling all seven slots empties the mover's rack, so with an empty bag the pass ends the
		// game.
		for (int i = 0; i < 7; i++) done.set(i, null);
		click(activity, R.id.btn_pass);

		assertEquals(GameState.finished, activity._arbitre.state);
		assertEquals(activity.getString(R.string.pnp_game_over), dialogTitle());
		String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
		assertTrue(message, message.startsWith(winner + " has won!"));
		// The default of true means the flag must really be stored as false, leaving no game to
		// resume.
		assertTrue(!app().getSharedPreferences("GAME_STATE_2P", Context.MODE_PRIVATE).getBoolean("isGameOngoing", true));
	}

	@Test
	public void aStoredDictionaryPastTheListIsNotResumed() {
		app().getSharedPreferences("GAME_STATE_2P", Context.MODE_PRIVATE).edit()
				.putBoolean("isGameOngoing", true).putInt("dico_id", 99).commit();
		PassAndPlayActivity welcome = Robolectric.buildActivity(PassAndPlayActivity.class).setup().get();
		welcome.findViewById(R.id.btn_resume_game).performClick();
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertTrue(toasted("ERROR: Bad PNP dictionary. We are sorry for the inconvenience."));
		// nor from the welcome screen's card
		WelcomeActivity card = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		card.findViewById(R.id.btn_pnp_resume_game).performClick();
		assertNull(shadowOf(card).getNextStartedActivity());
	}
}
