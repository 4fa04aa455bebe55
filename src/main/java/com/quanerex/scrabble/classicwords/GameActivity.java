package com.quanerex.scrabble.classicwords;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.dorvara.core.Move;
import com.dorvara.solver.BonusType;
import com.dorvara.solver.Candidate;
import com.dorvara.solver.Dedup;
import com.dorvara.solver.WordDictionary;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanerex.definition.DefinitionServerList;
import com.quanerex.scrabble.classicwordsplus.BoardCell;
import com.quanerex.scrabble.classicwordsplus.BonusLabelTile;
import com.quanerex.scrabble.classicwordsplus.DefinitionFetcher;
import com.quanerex.scrabble.classicwordsplus.DeleteToggleTile;
import com.quanerex.scrabble.classicwordsplus.DictionarySpinnerAdapter;
import com.quanerex.scrabble.classicwordsplus.DismissOnClickListener;
import com.quanerex.scrabble.classicwordsplus.GameState;
import com.quanerex.scrabble.classicwordsplus.LetterTile;
import com.quanerex.scrabble.classicwordsplus.PostDismissListener;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.classicwordsplus.Referee;
import com.quanerex.scrabble.classicwordsplus.ScoreCountAnimator;
import com.quanerex.scrabble.classicwordsplus.ShakeDetector;
import com.quanerex.scrabble.classicwordsplus.SkillLevel;
import com.quanerex.scrabble.classicwordsplus.TeacherLessonRunnable;
import com.quanerex.scrabble.util.ActivityTracker;
import com.quanerex.scrabble.util.BoardTheme;
import com.quanerex.scrabble.util.MyBaseActivity;
import com.quanerex.scrabble.util.toast.AppToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * The game screen: the board with the player's rack under it, both scores above and the buttons
 * below. Referee runs the game; the tiles are LetterTile views laid out on the board and rack.
 * Solo games are saved in the "GAME_STATE" preferences, pass-and-play games in "GAME_STATE_2P".
 * Listeners are lambdas or named classes: the dialog buttons' listeners (SwapConfirmListener,
 * QuitGameConfirmListener and the others) and the shake listener lie in their own files.
 */
public class GameActivity extends MyBaseActivity {

	/** How the score of a move is shown (key_score_notif_type): the index in score_type_entries. */
	public static final class ScoreNotifType {
		public static final int NONE = 0;
	}

	/** Delay before the droid plays after the player's move, ms. */
	private static final int DROID_DELAY = 1000;
	/** Time a definition stays on screen, ms. */
	private static final int DEFINITION_DELAY = 8000;

	public Referee _arbitre;
	public FirebaseAnalytics analytics;
	public boolean _isSoloMode = true;
	public boolean _isP1Active = true;
	/** The player starts (a rematch after a win or a first move) instead of the draw. */
	public boolean _playerPlaysFirst;
	public String _playerName1, _playerName2;
	public int _dicoId;
	private int levelId;
	private boolean previewMode, showBoardOnly, droidPlayedShown, playedFirst;

	// preferences
	public boolean _autoDefinitions, _autoZoom, _preview_score, shakeToShuffle;
	private boolean teacher, dynamicButtonBar, helpMyLuck;

	// board, rack and tiles
	public BoardView _plateauImage;
	public RelativeLayout boardAndRack;
	public View rackView;
	private View wordDelimiter;
	private Button playButton;
	private TextView playerLabel, droidLabel;
	/** every letter on the board, placed or locked, [col][row] */
	public final Dedup _fullBoard = new Dedup(15);
	/** the tiles on the board */
	public final ArrayList<LetterTile> _listOfLetters = new ArrayList<LetterTile>();
	/** the racks: 7 slots, null for an empty one; _listOflettersOnRack is the active player's */
	public final ArrayList<LetterTile> _listOflettersOnRackP1 = emptyRack(), _listOflettersOnRackP2 = emptyRack();
	public ArrayList<LetterTile> _listOflettersOnRack = _listOflettersOnRackP1;
	public final ArrayList<LetterTile> _listOfNewlyPlacedPlayerLettersToBeHiddenByTeacher = new ArrayList<LetterTile>();
	private final ArrayList<LetterTile> teacherTiles = new ArrayList<LetterTile>();
	private final ArrayList<BonusLabelTile> bonusLabels = new ArrayList<BonusLabelTile>();
	private ArrayList<LetterTile> swapRackTiles;
	private ArrayList<DeleteToggleTile> swapItems;
	/** board size when zoomed; the unzoomed board fits the screen */
	public int boardWidth;
	private int smallBoardWidth, laidOutWidth, laidOutHeight;
	/** top of the rack in boardAndRack: the zoomed board is not dragged from below it */
	public int wordBarTop;
	public int _verticalPosOfLetterOnRack;
	public boolean _buttonsGrayedOutAndLettersUnmovable;
	public String _backupPlayerRackForTeacher = "";

	// scores and definitions
	public TextSwitcher _scorePlayerOrP1TextSwitcher, _scoreDroidOrP2TextSwitcher;
	public TextView _definition;
	public Animation _slideDownAnim;
	public boolean _isDefinitionVisible;
	public final Handler _handlerToDelayDefinitionClosure = new Handler(Looper.getMainLooper());
	public final Runnable _hideDefinitionRunnable = this::hideDefinition;
	public DefinitionServerList _defServersConfiguration;
	public boolean _jsonServerForDefConfIsDead;

	// the moves of both sides for the score sheet, passes and swaps as empty words
	private final ArrayList<Move> playerMoveList = new ArrayList<Move>(), droidMoveList = new ArrayList<Move>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable droidRunnable = this::droidPlayAndCompletePlayerRack;
	private ShakeDetector shakeDetector;

	private static ArrayList<LetterTile> emptyRack() {
		return new ArrayList<LetterTile>(Collections.nCopies(7, (LetterTile) null));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.track(this);
		analytics = FirebaseAnalytics.getInstance(this);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		teacher = prefs.getBoolean(getString(R.string.key_teacher), false);
		_autoDefinitions = prefs.getBoolean(getString(R.string.key_auto_definition), true);
		_preview_score = prefs.getInt(getString(R.string.key_score_notif_type), ScoreNotifType.NONE) != ScoreNotifType.NONE;
		_autoZoom = prefs.getBoolean(getString(R.string.key_auto_zoom), true);
		shakeToShuffle = prefs.getBoolean(getString(R.string.key_shake_to_shuffle), false);
		dynamicButtonBar = prefs.getBoolean(getString(R.string.key_dynamic_button_bar), false);
		helpMyLuck = prefs.getBoolean(getString(R.string.key_help_my_luck), true);
		if (prefs.getBoolean(getString(R.string.key_force_portrait), false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		final Intent intent = getIntent();
		_isSoloMode = intent.getBooleanExtra("isSoloMode", true);
		_dicoId = intent.getIntExtra("dict_id", 0);
		levelId = intent.getIntExtra("level_id", SkillLevel.normal.ordinal());
		_playerPlaysFirst = intent.getBooleanExtra("intent_key_player_play_first", false);
		droidPlayedShown = intent.getBooleanExtra("droid_played_shown", false);
		showBoardOnly = intent.getBooleanExtra("intent_key_show_board", false);
		previewMode = intent.getBooleanExtra("key_game_preview_mode", false);
		_playerName1 = _isSoloMode ? getString(R.string.player_name) : nameExtra("p1Name", R.string.pnp_default_p1_name);
		_playerName2 = _isSoloMode ? getString(R.string.droid_name) : nameExtra("p2Name", R.string.pnp_default_p2_name);

		// the preview shows ThemeActivity's theme; the board view reads its bitmaps when it is made
		final BoardTheme theme = previewMode ? (BoardTheme) intent.getSerializableExtra("key_game_preview_theme") : BoardTheme.loadCurrent(this);
		BoardView.applyTheme(theme);
		setContentView(R.layout.activity_game);
		ThemeActivity.applyThemeToGame(theme, this);
		boardAndRack = (RelativeLayout) findViewById(R.id.rl_board_and_rack);
		_plateauImage = (BoardView) findViewById(R.id.board);
		rackView = findViewById(R.id.rack);
		wordDelimiter = findViewById(R.id.word_delimiter);
		_definition = (TextView) findViewById(R.id.definition);
		_definition.addTextChangedListener(new DefinitionClosure());
		_slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
		_scorePlayerOrP1TextSwitcher = (TextSwitcher) findViewById(R.id.score_player);
		_scoreDroidOrP2TextSwitcher = (TextSwitcher) findViewById(R.id.score_droid);
		playerLabel = (TextView) findViewById(R.id.player_name_label);
		droidLabel = (TextView) findViewById(R.id.droid_name_label);
		playerLabel.setText(_playerName1);
		droidLabel.setText(_playerName2);
		playButton = (Button) findViewById(R.id.btn_play);
		final View buttonBar = findViewById(R.id.button_bar);
		((LinearLayoutWithDragViewHelper) findViewById(R.id.drag_layout)).setupDragViews(buttonBar, buttonBar, this);

		final WordDictionary dictionary, droidDictionary;
		try {
			final String language = DictionarySpinnerAdapter.dictionaryLanguages[_dicoId];
			dictionary = new WordDictionary(getAssets().open(DictionarySpinnerAdapter.dictionaryFiles[_dicoId]), language);
			// the droid plays common words only, unless the preference says otherwise
			droidDictionary = prefs.getBoolean(getString(R.string.key_use_basic_dic), true)
					? new WordDictionary(getAssets().open(DictionarySpinnerAdapter.dictionaryWordLists[_dicoId]), language) : null;
		} catch (IOException e) {
			new AlertDialog.Builder(this).setMessage(R.string.dictionary_load_error).setCancelable(false)
					.setPositiveButton(R.string.btn_ok, new DictionaryErrorListener(this)).show();
			return;
		}
		_arbitre = new Referee(this, dictionary, droidDictionary, _dicoId, levelId);
		_plateauImage.setActivity(this);
		_plateauImage.initGestureDetector();
		if (prefs.getBoolean(getString(R.string.key_special_tiles), true)) {
			addBonusLabels();
		}

		findViewById(R.id.btn_play).setOnClickListener(v -> onPlay());
		findViewById(R.id.btn_pass).setOnClickListener(v -> onPass());
		findViewById(R.id.btn_recall).setOnClickListener(v -> recallLetters());
		findViewById(R.id.btn_shuffle).setOnClickListener(v -> shuffleRack());
		findViewById(R.id.btn_renew).setOnClickListener(v -> onRenew());
		findViewById(R.id.btn_teacher).setOnClickListener(v -> endTeacherLessonNow());
		findViewById(R.id.btn_options).setOnClickListener(v -> onOptions());
		boardAndRack.getViewTreeObserver().addOnGlobalLayoutListener(this::layoutBoardAndRack);

		final SharedPreferences gameState = gameStatePrefs();
		if (previewMode) {
			// a rack to show the tiles, no game: nothing is saved
			completeRack(false);
		} else if (showBoardOnly) {
			restoreGameState(gameState, true);
		} else if (gameState.getBoolean("isGameOngoing", false)) {
			restoreGameState(gameState, false);
		} else {
			_arbitre.drawGame();
			playedFirst = _isP1Active;
		}
		showTheRightButtons();
	}

	private String nameExtra(String key, int defaultName) {
		final String name = getIntent().getStringExtra(key);
		return (name == null || name.length() == 0) ? getString(defaultName) : name;
	}

	private SharedPreferences gameStatePrefs() {
		return getSharedPreferences(_isSoloMode ? "GAME_STATE" : "GAME_STATE_2P", MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shakeToShuffle && _arbitre != null) {
			shakeDetector = new ShakeDetector(this);
			shakeDetector.setShakeListener(new ShuffleOnShakeListener(this, (Vibrator) getSystemService(VIBRATOR_SERVICE)));
		}
	}

	/** The game is saved when the screen goes away, unless it was quit or is over. */
	@Override
	protected void onPause() {
		super.onPause();
		if (shakeDetector != null) {
			shakeDetector.stop();
			shakeDetector = null;
		}
		if (_arbitre == null || previewMode || showBoardOnly) {
			return;
		}
		if (_arbitre.state == GameState.ongoing) {
			saveGameStateToPrefs();
		} else if (_arbitre.state == GameState.QUIT) {
			gameStatePrefs().edit().putBoolean("isGameOngoing", false).apply();
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		_handlerToDelayDefinitionClosure.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/*************************** board geometry ***************************/

	/**
	 * Sizes the board, rack and tiles from the space the layout gave boardAndRack: seven rack
	 * tiles across the width, the unzoomed board above the rack, zoomed cells as large as rack tiles.
	 */
	private void layoutBoardAndRack() {
		final int width = boardAndRack.getWidth();
		// on a tall screen the board sits right under the scores, the rack under it, and the
		// space left over goes between the rack and the buttons
		final int height = Math.min(boardAndRack.getHeight(), width + width / 7 + width / 7 / 5);
		if (width == 0 || height == 0 || (width == laidOutWidth && height == laidOutHeight)) {
			return;
		}
		laidOutWidth = width;
		laidOutHeight = height;
		boardAndRack.getLayoutParams().width = width;
		boardAndRack.getLayoutParams().height = height;
		((LinearLayout.LayoutParams) boardAndRack.getLayoutParams()).weight = 0;
		((LinearLayout.LayoutParams) findViewById(R.id.rack_spacer).getLayoutParams()).weight = 1;

		// in landscape the rack tiles are sized from the height, or the board would be left no room
		final int tileSize = Math.min(width, height) / 7;
		final int rackHeight = tileSize + tileSize / 5;
		rackView.getLayoutParams().height = rackHeight;
		// whole pixels per cell: BoardView draws cells of boardWidth / 15 truncated, while tiles
		// and labels sit on exact fifteenths
		smallBoardWidth = Math.min(width, height - rackHeight) / 15 * 15;
		boardWidth = Math.max(15 * tileSize, smallBoardWidth);
		wordBarTop = height - rackHeight;
		_verticalPosOfLetterOnRack = height - rackHeight + (rackHeight - tileSize) / 2;
		LetterTile.setRackLayout(tileSize, (width - 7 * tileSize) / 2);

		resetBoard();
		repositionAllLetters(true);
		boardAndRack.requestLayout();
	}

	/** Back to the unzoomed board, centred above the rack. */
	public void resetBoard() {
		final ViewGroup.LayoutParams params = _plateauImage.getLayoutParams();
		params.width = smallBoardWidth;
		params.height = smallBoardWidth;
		_plateauImage.updateCellSize();
		LetterTile.setBoardScale(smallBoardWidth);
		BoardLayout.refresh();
		_plateauImage.zoomed = false;
		_plateauImage.centerBoard();
		hideWordDelimiter();
		refreshTiles(true);
	}

	/** Lays the labels and tiles out on their cells again, after a zoom (resize) or a pan. */
	public void refreshTiles(boolean resize) {
		for (BonusLabelTile label : bonusLabels) {
			label.refreshLabel();
			if (resize) label.invalidate();
		}
		final ArrayList<LetterTile> tiles = new ArrayList<LetterTile>(_listOfLetters);
		tiles.addAll(teacherTiles);
		for (LetterTile tile : tiles) {
			if (resize) {
				tile.updateTextSizes();
				tile.invalidate();
			}
			tile.updatePosition();
		}
		raiseRack();
	}

	/** The rack strip and its tiles stay above the board's tiles, which reach under them when zoomed. */
	private void raiseRack() {
		rackView.bringToFront();
		for (ArrayList<LetterTile> rack : Arrays.asList(_listOflettersOnRackP1, _listOflettersOnRackP2)) {
			for (LetterTile tile : rack) if (tile != null) tile.bringToFront();
		}
	}

	public void repositionAllLetters(boolean withRacks) {
		for (LetterTile tile : _listOfLetters) {
			tile.updatePosition();
		}
		if (withRacks) {
			// rack tiles dealt before the first layout got their text sizes from a tile size of 0
			for (ArrayList<LetterTile> rack : Arrays.asList(_listOflettersOnRackP1, _listOflettersOnRackP2)) {
				for (LetterTile tile : rack) if (tile != null) { tile.updateTextSizes(); tile.updatePosition(); }
			}
		}
		raiseRack();
	}

	private void addBonusLabels() {
		for (int col = 0; col < 15; col++) {
			for (int row = 0; row < 15; row++) {
				final BonusType bonus = _arbitre.layout.bonuses.get(row).get(col);
				if (bonus != BonusType.NL && !(col == 7 && row == 7)) {
					final BonusLabelTile label = new BonusLabelTile(this, col, row, bonus.name());
					// just above the board, under the tiles
					boardAndRack.addView(label, 1, new RelativeLayout.LayoutParams(0, 0));
					bonusLabels.add(label);
				}
			}
		}
	}

	/*************************** tiles and racks ***************************/

	/** Fills the empty slots of the active rack from the bag; hidden tiles wait for their player. */
	public void completeRack(boolean hidden) {
		final ArrayList drawn = _arbitre.letterBag.pickLetters(_listOflettersOnRack, helpMyLuck);
		int next = 0;
		for (int slot = 0; slot < 7 && next < drawn.size(); slot++) {
			if (_listOflettersOnRack.get(slot) == null) {
				addRackTile(_listOflettersOnRack, slot, ((Character) drawn.get(next++)).charValue(), hidden);
			}
		}
		_arbitre.updateLettersLeft();
	}

	private void addRackTile(ArrayList<LetterTile> rack, int slot, char letter, boolean hidden) {
		final LetterTile tile = new LetterTile(this, letter, false, slot, 0, false, false);
		boardAndRack.addView(tile);
		rack.set(slot, tile);
		tile.updatePosition();
		if (hidden) tile.setVisibility(View.INVISIBLE);
	}

	public int computeNbLettersMissingFromPlayerRack() {
		return computeNbLettersMissingFromPlayerRack(_listOflettersOnRack);
	}

	public int computeNbLettersMissingFromPlayerRack(ArrayList<LetterTile> rack) {
		return Collections.frequency(rack, null);
	}

	public void moveLetterFromRackListToBoardList(LetterTile tile) {
		final int slot = _listOflettersOnRack.indexOf(tile);
		if (slot >= 0) _listOflettersOnRack.set(slot, null);
		_listOfLetters.add(tile);
	}

	public void moveLetterFromBoardListToRackList(LetterTile tile) {
		_listOfLetters.remove(tile);
	}

	public void recomputeRackLettersIdFromTheirPosInArrayAndReposition() {
		for (int slot = 0; slot < 7; slot++) {
			final LetterTile tile = _listOflettersOnRack.get(slot);
			if (tile != null) {
				tile.col = slot;
				tile.updatePosition();
			}
		}
	}

	public void removeAllViewsOnTheBoard() {
		for (LetterTile tile : _listOfLetters) boardAndRack.removeView(tile);
		for (LetterTile tile : teacherTiles) boardAndRack.removeView(tile);
		teacherTiles.clear();
	}

	/** Rebuilds the letters of the board from the tiles, and the referee's grid from the locked ones. */
	public void updateFullBoardFromListOfLetters() {
		_fullBoard.clear();
		for (LetterTile tile : _listOfLetters) {
			_fullBoard.set(tile.col, tile.row, tile.getLetter());
		}
		_arbitre.refreshGrid(_listOfLetters);
	}

	public boolean areThereNonStickyLettersOnBoard() {
		for (LetterTile tile : _listOfLetters) {
			if (!tile.isLocked()) return true;
		}
		return false;
	}

	/** The letters the active player holds, on the rack or placed this turn, blanks as '?'. */
	private String playerLetters() {
		final StringBuilder letters = new StringBuilder();
		for (LetterTile tile : _listOflettersOnRack) {
			if (tile != null) letters.append(rackLetter(tile));
		}
		for (LetterTile tile : _listOfLetters) {
			if (!tile.isLocked()) letters.append(rackLetter(tile));
		}
		return letters.toString();
	}

	/** The letter a tile stands for on the rack: a blank is '?' whatever letter it was given. */
	private static char rackLetter(LetterTile tile) {
		return tile.wildcard ? '?' : tile.getLetter();
	}

	public void shuffleRack() {
		Collections.shuffle(_listOflettersOnRack);
		recomputeRackLettersIdFromTheirPosInArrayAndReposition();
	}

	/** Puts the tiles placed this turn back on the rack. */
	private void recallLetters() {
		for (LetterTile tile : new ArrayList<LetterTile>(_listOfLetters)) {
			final int slot = _listOflettersOnRack.indexOf(null);
			if (tile.isLocked() || slot < 0) continue;
			if (tile.wildcard) tile.setLetter('?');
			tile.setOnBoard(false);
			tile.col = slot;
			_listOflettersOnRack.set(slot, tile);
			_listOfLetters.remove(tile);
			tile.updateBackground();
			tile.updatePosition();
		}
		updateFullBoardFromListOfLetters();
		previewScoreOfPlayerWord();
		showTheRightButtons();
	}

	/** A blank dropped on the board gets its letter from a list of the language's letters. */
	public void askForValueOfWildcardAndUpdateLetterView(final LetterTile tile) {
		final TreeSet<String> alphabet = new TreeSet<String>();
		for (char letter : _arbitre.layout.getLetters()) {
			if (letter != '?') alphabet.add(String.valueOf(letter));
		}
		final String[] letters = alphabet.toArray(new String[0]);
		new AlertDialog.Builder(this).setTitle(R.string.choose_wildcard_letter).setCancelable(false)
				.setItems(letters, (dialog, which) -> {
					tile.setLetter(Character.toLowerCase(letters[which].charAt(0)));
					tile.invalidate();
					updateFullBoardFromListOfLetters();
					previewScoreOfPlayerWord();
				}).show();
	}

	/*************************** buttons ***************************/

	public void showTheRightButtons() {
		final boolean canPlay = _arbitre != null && canMove();
		final int[] ids = { R.id.btn_shuffle, R.id.btn_recall, R.id.btn_renew, R.id.btn_pass, R.id.btn_play };
		for (int id : ids) {
			findViewById(id).setEnabled(canPlay);
		}
		findViewById(R.id.btn_teacher).setVisibility(teacherTiles.isEmpty() ? View.GONE : View.VISIBLE);
		if (_arbitre != null && areThereNonStickyLettersOnBoard()) {
			showButtonsForWhenPlayerHasLettersOnBoard();
		} else {
			showButtonsForWhenPlayerHasAllHisLettersOnRack();
		}
	}

	/** With the dynamic button bar, only Play and Recall while tiles are on the board. */
	public void showButtonsForWhenPlayerHasLettersOnBoard() {
		showButtons(true);
	}

	public void showButtonsForWhenPlayerHasAllHisLettersOnRack() {
		showButtons(false);
	}

	private void showButtons(boolean lettersOnBoard) {
		final int onBoard = (!dynamicButtonBar || lettersOnBoard) ? View.VISIBLE : View.GONE;
		final int onRack = (!dynamicButtonBar || !lettersOnBoard) ? View.VISIBLE : View.GONE;
		findViewById(R.id.btn_play).setVisibility(onBoard);
		findViewById(R.id.btn_recall).setVisibility(onBoard);
		findViewById(R.id.btn_pass).setVisibility(onRack);
		findViewById(R.id.btn_shuffle).setVisibility(onRack);
		findViewById(R.id.btn_renew).setVisibility(onRack);
	}

	/** Shows on the Play button the score the tiles on the board would make. */
	public void previewScoreOfPlayerWord() {
		final int score = (_preview_score && areThereNonStickyLettersOnBoard()) ? _arbitre.playWord(_listOfLetters, true) : -1;
		playButton.setText(score >= 0 ? getString(R.string.btn_play_score, score) : getString(R.string.btn_play_label));
	}

	private boolean canMove() {
		return _arbitre.state == GameState.ongoing && !_buttonsGrayedOutAndLettersUnmovable && !previewMode && !showBoardOnly;
	}

	private void onPlay() {
		if (!canMove()) return;
		_backupPlayerRackForTeacher = playerLetters();
		_listOfNewlyPlacedPlayerLettersToBeHiddenByTeacher.clear();
		final boolean firstMove = !hasLockedTiles();
		final int score = _arbitre.playWord(_listOfLetters, false);
		if (score < 0) {
			// -3: Referee named the invalid word; -4: nothing placed
			if (score == -1) toast(getString(R.string.word_not_aligned));
			if (score == -2) toast(getString(firstMove ? R.string.first_word_on_center : R.string.word_not_connected));
			return;
		}
		playerMoveList.add(new Move(_arbitre.lastCandidate.word, score));
		updateFullBoardFromListOfLetters();
		previewScoreOfPlayerWord();
		if (_plateauImage.zoomed) resetBoard();
		if (_isSoloMode) {
			if (teacher) {
				_buttonsGrayedOutAndLettersUnmovable = true;
				_isP1Active = false;
				handler.post(new TeacherLessonRunnable(this));
			} else {
				fetchDefinition(_arbitre.lastCandidate.word);
				scheduleDroidPlayAndCompletePlayerRack(DROID_DELAY);
			}
			showTheRightButtons();
			saveGameStateToPrefs();
		} else {
			// the definition shows when the next player takes the phone (PostDismissListener)
			endPnPTurn(String.format(getString(R.string.pnp_last_move), activePlayerName(),
					_arbitre.lastCandidate.word.toUpperCase(), score));
		}
	}

	private boolean hasLockedTiles() {
		for (LetterTile tile : _listOfLetters) {
			if (tile.isLocked()) return true;
		}
		return false;
	}

	private void onPass() {
		if (!canMove()) return;
		recallLetters();
		endTurnWithoutWord();
	}

	/** After a pass or a swap: the droid plays, or the other player gets the phone. */
	private void endTurnWithoutWord() {
		playerMoveList.add(new Move("", 0));
		if (_isSoloMode) {
			scheduleDroidPlayAndCompletePlayerRack(DROID_DELAY);
			saveGameStateToPrefs();
		} else {
			endPnPTurn("");
		}
	}

	/** The swap dialog: a DeleteToggleTile per rack letter; SwapConfirmListener hands the chosen ones to swapLetters. */
	private void onRenew() {
		if (!canMove()) return;
		if (_arbitre.letterBag.letterCount() < 7) {
			toast(getString(R.string.not_enough_letters_to_swap));
			return;
		}
		recallLetters();
		// seven tiles across the dialog, which is narrower than the rack
		final int size = LetterTile.tileSize > 0 ? (int) (LetterTile.tileSize * 0.8f) : 60;
		final LinearLayout row = new LinearLayout(this);
		row.setGravity(android.view.Gravity.CENTER);
		swapRackTiles = new ArrayList<LetterTile>();
		swapItems = new ArrayList<DeleteToggleTile>();
		for (LetterTile tile : _listOflettersOnRack) {
			if (tile == null) continue;
			final DeleteToggleTile item = new DeleteToggleTile(this, tile.getLetter(), size);
			row.addView(item, new LinearLayout.LayoutParams(size, size));
			swapRackTiles.add(tile);
			swapItems.add(item);
		}
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.swap_title).setView(row)
				.setPositiveButton(R.string.btn_renew_label, null)
				.setNegativeButton(R.string.cancel, new SwapCancelListener(this)).create();
		dialog.show();
		final List items = swapItems;
		// the dialog stays open when nothing is chosen
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				v -> new SwapConfirmListener(this, items).onClick(dialog, DialogInterface.BUTTON_POSITIVE));
	}

	/** Swaps the chosen rack letters with the bag; the new letters are drawn before the old go back. */
	void swapLetters(List<LetterTile> chosen) {
		final StringBuilder back = new StringBuilder();
		for (LetterTile item : chosen) {
			final LetterTile tile = swapRackTiles.get(swapItems.indexOf(item));
			back.append(tile.getLetter());
			_listOflettersOnRack.set(_listOflettersOnRack.indexOf(tile), null);
			boardAndRack.removeView(tile);
		}
		completeRack(false);
		for (int i = 0; i < back.length(); i++) {
			_arbitre.letterBag.addLetter(back.charAt(i));
		}
		_arbitre.updateLettersLeft();
		endTurnWithoutWord();
	}

	private void onOptions() {
		new AlertDialog.Builder(this)
				.setItems(R.array.game_options_entries, (dialog, which) -> {
					if (which == 0) {
						startActivity(new Intent(this, MyPreferences.class));
					} else {
						new AlertDialog.Builder(this).setTitle(R.string.quit_game_title).setMessage(R.string.quit_game_question)
								.setPositiveButton(R.string.confirm, new QuitGameConfirmListener(this))
								.setNegativeButton(R.string.cancel, new QuitGameCancelListener(this)).show();
					}
				})
				.setNegativeButton(R.string.cancel, new OptionsCancelListener(this)).show();
	}

	/*************************** turns ***************************/

	private String activePlayerName() {
		return _isP1Active ? _playerName1 : _playerName2;
	}

	/** The droid plays after the delay; the player's rack is completed after its move. */
	public void scheduleDroidPlayAndCompletePlayerRack(int delay) {
		_buttonsGrayedOutAndLettersUnmovable = true;
		_isP1Active = false;
		visualUpdateBasedOnActivePlayer();
		showTheRightButtons();
		handler.removeCallbacks(droidRunnable);
		handler.postDelayed(droidRunnable, delay);
	}

	private void droidPlayAndCompletePlayerRack() {
		endTeacherLesson();
		if (_arbitre.state != GameState.ongoing) return;
		final int passes = _arbitre.droidPasses;
		final Candidate move = _arbitre.droidTurn();
		if (move != null) {
			droidMoveList.add(new Move(move.word, move.score));
		} else if (_arbitre.droidPasses > passes) {
			droidMoveList.add(new Move("", 0));
		}
		if (_arbitre.state != GameState.ongoing) return;
		completeRack(false);
		_isP1Active = true;
		_buttonsGrayedOutAndLettersUnmovable = false;
		visualUpdateBasedOnActivePlayer();
		showTheRightButtons();
		saveGameStateToPrefs();
		if (move != null && droidPlayedShown) {
			// the first move of the droid in the player's first game is explained once
			droidPlayedShown = false;
			getSharedPreferences("GAME_STATE", MODE_PRIVATE).edit().putBoolean("droid_played_shown", true).apply();
			showMessageInSexyDialog(getString(R.string.droid_played_title), getString(R.string.droid_played_message));
		}
	}

	/** Pass and play: refills the mover's rack, then ends the game or hands the phone over. */
	private void endPnPTurn(String lastMove) {
		completeRack(false);
		if (_arbitre.checkGameEnd()) {
			_arbitre.finishPnPGame();
			saveGameStateToPrefs();
			showTheRightButtons();
			return;
		}
		setActivePlayerInPnPMode(!_isP1Active, false);
		saveGameStateToPrefs();
		showPassThePhoneDialog(String.format(getString(R.string.pnp_pass_the_phone), activePlayerName()), lastMove);
	}

	public void setActivePlayerInPnPMode(boolean isP1Active, boolean refresh) {
		_isP1Active = isP1Active;
		_listOflettersOnRack = isP1Active ? _listOflettersOnRackP1 : _listOflettersOnRackP2;
		if (refresh) visualUpdateBasedOnActivePlayer();
	}

	/** Shows the active player's rack (pass and play) and marks the active side's name. */
	public void visualUpdateBasedOnActivePlayer() {
		if (!_isSoloMode) {
			setRackVisible(_listOflettersOnRackP1, _isP1Active);
			setRackVisible(_listOflettersOnRackP2, !_isP1Active);
		}
		playerLabel.setTypeface(null, _isP1Active ? Typeface.BOLD : Typeface.NORMAL);
		droidLabel.setTypeface(null, _isP1Active ? Typeface.NORMAL : Typeface.BOLD);
	}

	private static void setRackVisible(ArrayList<LetterTile> rack, boolean visible) {
		for (LetterTile tile : rack) {
			if (tile != null) tile.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/*************************** teacher ***************************/

	/** Shows the best move for the rack the player had, in the teacher's tiles, in place of the player's move. */
	public void showTeacherLesson(Candidate best, Candidate played) {
		if (best == null || best.score <= played.score) {
			toast(getString(R.string.teacher_no_move));
			// nothing to show: the droid plays after its usual delay, not after the lesson's
			handler.post(() -> scheduleDroidPlayAndCompletePlayerRack(DROID_DELAY));
			return;
		}
		for (LetterTile tile : _listOfNewlyPlacedPlayerLettersToBeHiddenByTeacher) {
			tile.setVisibility(View.INVISIBLE);
		}
		final Dedup board = _arbitre.savedGrid.copy();
		final ArrayList<Integer> cols = new ArrayList<Integer>(), rows = new ArrayList<Integer>();
		board.placeCandidate(best, cols, rows);
		for (int i = 0; i < cols.size(); i++) {
			final int col = cols.get(i), row = rows.get(i);
			final LetterTile tile = new LetterTile(this, board.get(col, row).charValue(), true, col, row, true, true);
			boardAndRack.addView(tile);
			tile.updatePosition();
			teacherTiles.add(tile);
		}
		raiseRack();
		toast(String.format(getString(R.string.teacher_lesson), best.word.toUpperCase(), best.score, played.word.toUpperCase(), played.score));
		showTheRightButtons();
	}

	private void endTeacherLesson() {
		for (LetterTile tile : teacherTiles) boardAndRack.removeView(tile);
		teacherTiles.clear();
		for (LetterTile tile : _listOfNewlyPlacedPlayerLettersToBeHiddenByTeacher) tile.setVisibility(View.VISIBLE);
		_listOfNewlyPlacedPlayerLettersToBeHiddenByTeacher.clear();
	}

	private void endTeacherLessonNow() {
		handler.removeCallbacks(droidRunnable);
		droidPlayAndCompletePlayerRack();
	}

	/*************************** scores, messages, definitions ***************************/

	public void visuallyUpdatePlayerScoreWithAnim(int from, int to, boolean isPlayer) {
		new ScoreCountAnimator(this).execute(new Integer[] { isPlayer ? 1 : 2, from, to });
	}

	public void toast(String text) {
		AppToast.make(this, text, 3500, AppToast.Style.STANDARD).show();
	}

	public void toastShort(int stringId) {
		AppToast.make(this, getString(stringId), 2000, AppToast.Style.STANDARD).show();
	}

	public void toastLong(int stringId) {
		toast(getString(stringId));
	}

	public void showMessageInSexyDialog(String title, String message) {
		showGameMessage(title, message, null);
	}

	/** Hides both racks until the next player closes the dialog (PostDismissListener shows theirs). */
	public void showPassThePhoneDialog(String title, String message) {
		setRackVisible(_listOflettersOnRackP1, false);
		setRackVisible(_listOflettersOnRackP2, false);
		showGameMessage(title, message, new PostDismissListener(this));
	}

	private void showGameMessage(String title, String message, DialogInterface.OnDismissListener onDismiss) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_game_message);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
		dialog.findViewById(R.id.dialog_ok).setOnClickListener(new DismissOnClickListener(this, dialog));
		dialog.setOnDismissListener(onDismiss);
		dialog.setCancelable(false);
		dialog.show();
	}

	/** The end of a solo game: GameOverActivity shows the result, once the last move is recorded. */
	public void showGameOverDialog(String title, String message) {
		handler.post(this::openGameOver);
	}

	private void openGameOver() {
		saveGameStateToPrefs();
		final GameOverActivity.GameOverData data = new GameOverActivity.GameOverData(
				new ArrayList<Move>(playerMoveList), new ArrayList<Move>(droidMoveList),
				_arbitre.playerScore >= _arbitre.droidScore, _arbitre.playerScore, _arbitre.droidScore,
				_arbitre.playerMoves, _arbitre.bingoCount, _arbitre.bestMoveScore, _arbitre.bestWord,
				playedFirst, SkillLevel.values()[levelId], _dicoId);
		startActivity(new Intent(this, GameOverActivity.class).putExtra("intent_key_game_over_data", data));
		finish();
	}

	private void fetchDefinition(String word) {
		if (_autoDefinitions) {
			new DefinitionFetcher(this).execute(new String[] { word });
		}
	}

	private void hideDefinition() {
		_definition.setVisibility(View.GONE);
		_isDefinitionVisible = false;
	}

	/** A definition shown in the bar closes after a while. */
	private final class DefinitionClosure implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			_handlerToDelayDefinitionClosure.removeCallbacks(_hideDefinitionRunnable);
			_handlerToDelayDefinitionClosure.postDelayed(_hideDefinitionRunnable, DEFINITION_DELAY);
		}
	}

	/** Frames the word of the board that a swipe along a row (horizontal) or a column went over. */
	public void highlightSwipedWord(boolean isHorizontal, int minCol, int minRow, int maxCol, int maxRow) {
		final int line = isHorizontal ? minRow : minCol;
		final int from = isHorizontal ? minCol : minRow;
		final int to = isHorizontal ? maxCol : maxRow;
		int start = -1;
		for (int i = from; i <= to && start < 0; i++) {
			if (letterOnLine(isHorizontal, line, i) != '_') start = i;
		}
		if (start < 0) {
			hideWordDelimiter();
			return;
		}
		int end = start;
		while (start > 0 && letterOnLine(isHorizontal, line, start - 1) != '_') start--;
		while (end < 14 && letterOnLine(isHorizontal, line, end + 1) != '_') end++;
		final int cell = (int) BoardCell.cellSize;
		final int length = (end - start + 1) * cell;
		final RelativeLayout.LayoutParams board = (RelativeLayout.LayoutParams) _plateauImage.getLayoutParams();
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(isHorizontal ? length : cell, isHorizontal ? cell : length);
		params.setMargins(board.leftMargin + (int) BoardCell.cellOffsets[isHorizontal ? start : line],
				board.topMargin + (int) BoardCell.cellOffsets[isHorizontal ? line : start], 0, 0);
		wordDelimiter.setLayoutParams(params);
		wordDelimiter.setVisibility(View.VISIBLE);
		wordDelimiter.bringToFront();
	}

	private char letterOnLine(boolean isHorizontal, int line, int i) {
		return (isHorizontal ? _fullBoard.get(i, line) : _fullBoard.get(line, i)).charValue();
	}

	public void hideWordDelimiter() {
		if (wordDelimiter != null) wordDelimiter.setVisibility(View.GONE);
	}

	/*************************** saved game ***************************/

	/**
	 * Saves the game: the board, both racks (the droid's, or player 2's), the bag, the scores and
	 * counters. A finished game is saved as not ongoing; its board stays for the board view.
	 */
	public void saveGameStateToPrefs() {
		if (previewMode || showBoardOnly) return;
		final SharedPreferences.Editor editor = gameStatePrefs().edit();
		editor.putBoolean("isGameOngoing", _arbitre.state == GameState.ongoing);
		final StringBuilder board = new StringBuilder();
		for (int i = 0; i < 225; i++) {
			board.append(_arbitre.grid.get(i / 15, i % 15).charValue());
		}
		editor.putString("board", board.toString());
		editor.putString("bag", _arbitre.letterBag.toString());
		editor.putString("rack1", rackString(_listOflettersOnRackP1));
		editor.putString("rack2", _isSoloMode ? _arbitre.droidRack : rackString(_listOflettersOnRackP2));
		editor.putInt("playerScore", _arbitre.playerScore);
		editor.putInt("droidScore", _arbitre.droidScore);
		editor.putBoolean("isP1Active", _isP1Active);
		editor.putBoolean("playedFirst", playedFirst);
		editor.putInt("playerMoves", _arbitre.playerMoves);
		editor.putInt("bingoCount", _arbitre.bingoCount);
		editor.putInt("bestMoveScore", _arbitre.bestMoveScore);
		editor.putString("bestWord", _arbitre.bestWord);
		editor.putInt("droidMoves", _arbitre.droidMoves);
		editor.putInt("droidPasses", _arbitre.droidPasses);
		editor.putString("playerMoveList", movesString(playerMoveList));
		editor.putString("droidMoveList", movesString(droidMoveList));
		if (_isSoloMode) {
			editor.putInt("level_id", levelId);
			editor.putInt("dict_id", _dicoId);
		} else {
			editor.putString("p1Name", _playerName1);
			editor.putString("p2Name", _playerName2);
			editor.putInt("dico_id", _dicoId);
		}
		editor.apply();
	}

	/** The 7 slots of a rack, '_' for an empty one; the active rack's letters placed this turn fill its gaps. */
	private String rackString(ArrayList<LetterTile> rack) {
		final ArrayList<LetterTile> placed = new ArrayList<LetterTile>();
		if (rack == _listOflettersOnRack) {
			for (LetterTile tile : _listOfLetters) if (!tile.isLocked()) placed.add(tile);
		}
		final StringBuilder letters = new StringBuilder();
		for (LetterTile tile : rack) {
			if (tile == null && !placed.isEmpty()) tile = placed.remove(0);
			letters.append(tile == null ? '_' : rackLetter(tile));
		}
		return letters.toString();
	}

	private static String movesString(ArrayList<Move> moves) {
		final StringBuilder text = new StringBuilder();
		for (Move move : moves) {
			text.append(move.word).append(':').append(move.score).append(';');
		}
		return text.toString();
	}

	private static void readMoves(String text, ArrayList<Move> moves) {
		for (String move : text.split(";")) {
			final int colon = move.indexOf(':');
			if (colon >= 0) moves.add(new Move(move.substring(0, colon), Integer.parseInt(move.substring(colon + 1))));
		}
	}

	/** Puts the tiles of a saved rack string (rackString) back in their slots. */
	private void restoreRack(ArrayList<LetterTile> rack, String letters, boolean hidden) {
		for (int slot = 0; slot < letters.length() && slot < 7; slot++) {
			if (letters.charAt(slot) != '_') addRackTile(rack, slot, letters.charAt(slot), hidden);
		}
	}

	/** Restores a saved game, or only its board (the last game's final board) for the board view. */
	private void restoreGameState(SharedPreferences prefs, boolean boardOnly) {
		final String board = prefs.getString("board", "");
		for (int i = 0; i < board.length() && i < 225; i++) {
			_arbitre.grid.set(i / 15, i % 15, board.charAt(i));
		}
		_arbitre.redrawBoard();
		updateFullBoardFromListOfLetters();
		_arbitre.playerScore = prefs.getInt("playerScore", 0);
		_arbitre.droidScore = prefs.getInt("droidScore", 0);
		_scorePlayerOrP1TextSwitcher.setCurrentText(String.valueOf(_arbitre.playerScore));
		_scoreDroidOrP2TextSwitcher.setCurrentText(String.valueOf(_arbitre.droidScore));
		_arbitre.letterBag.setLetters(prefs.getString("bag", ""));
		if (boardOnly) {
			_arbitre.state = GameState.finished;
			_arbitre.updateLettersLeft();
			return;
		}
		_arbitre.state = GameState.ongoing;
		_arbitre.playerMoves = (byte) prefs.getInt("playerMoves", 0);
		_arbitre.bingoCount = (byte) prefs.getInt("bingoCount", 0);
		_arbitre.bestMoveScore = prefs.getInt("bestMoveScore", 0);
		_arbitre.bestWord = prefs.getString("bestWord", null);
		_arbitre.droidMoves = (byte) prefs.getInt("droidMoves", 0);
		_arbitre.droidPasses = (byte) prefs.getInt("droidPasses", 0);
		playedFirst = prefs.getBoolean("playedFirst", true);
		readMoves(prefs.getString("playerMoveList", ""), playerMoveList);
		readMoves(prefs.getString("droidMoveList", ""), droidMoveList);
		final String rack1 = prefs.getString("rack1", ""), rack2 = prefs.getString("rack2", "");
		restoreRack(_listOflettersOnRackP1, rack1, !_isSoloMode);
		final boolean p1Active = prefs.getBoolean("isP1Active", true);
		if (_isSoloMode) {
			_arbitre.droidRack = rack2;
			_isP1Active = p1Active;
			_arbitre.updateLettersLeft();
			visualUpdateBasedOnActivePlayer();
			if (!p1Active) scheduleDroidPlayAndCompletePlayerRack(DROID_DELAY);
		} else {
			restoreRack(_listOflettersOnRackP2, rack2, true);
			setActivePlayerInPnPMode(p1Active, false);
			_arbitre.updateLettersLeft();
			showPassThePhoneDialog(String.format(getString(R.string.pnp_pass_the_phone), activePlayerName()), "");
		}
	}
}
