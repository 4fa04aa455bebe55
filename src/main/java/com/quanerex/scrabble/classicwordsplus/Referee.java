package com.quanerex.scrabble.classicwordsplus;

import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.dorvara.solver.WordFinder;
import com.dorvara.solver.BoardState;
import com.dorvara.solver.Candidate;
import com.dorvara.solver.CandidateComparator;
import com.dorvara.solver.Dedup;
import com.dorvara.solver.BoardLayout;
import com.dorvara.solver.WordDictionary;
import com.quanerex.analytics.AnalyticsHelper;
import com.quanerex.scrabble.classicwords.GameActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public final class Referee {
    private BoardState board;
    private WordDictionary dictionary;
    private WordDictionary droidDictionary;
    private WordFinder finder;

    public Dedup grid;
    public ArrayList history;
    public LetterBag letterBag;
    public BoardLayout layout;
    public String droidRack;
    public byte playerMoves;
    public int bestMoveScore;
    public String bestWord;
    public byte bingoCount;
    public GameState state;

    private GameActivity activity;

    public String notes;

    SkillLevel skill;

    public String hint;

    public int playerScore;
    public int droidScore;
    public byte droidPasses;
    public byte droidMoves;  // number of moves the droid actually played (not swapped, not passed)
    public String resultNote;

    /** maximum random offset added to the droid's target score */
    public short randomRange;

    public short tolerance;  // accepted margin around the droid's target score

    Map<SkillLevel, Integer> levelScores;

    public Dedup savedGrid;

    public Candidate lastCandidate;

    // set when a move is accepted, cleared when grid is rebuilt from the tiles
    private boolean gridOutdated;

    /**
     * level must be a valid index into SkillLevel.values(). A null dicoDroid makes the droid share
     * the player's dictionary.
     */
    public Referee(GameActivity activite, WordDictionary dictionnaire, WordDictionary dicoDroid, int lang, int level) {
        state = GameState.beforeStart;
        resultNote = "";
        playerScore = droidScore = 0;
        playerMoves = 0;
        bingoCount = 0;
        bestMoveScore = 0;

        randomRange = 7;
        tolerance = 5;

        // There is no god entry, so pickMove must not run for that level.
        levelScores = Collections.synchronizedMap(new EnumMap<SkillLevel, Integer>(SkillLevel.class));
        levelScores.put(SkillLevel.idiot_beginner, 6);
        levelScores.put(SkillLevel.beginner, 9);
        levelScores.put(SkillLevel.normal, 13);
        levelScores.put(SkillLevel.expert, 19);
        levelScores.put(SkillLevel.very_expert, 23);

        lastCandidate = null;

        // Constructor sets the dictionary, and creates a board with the tiles
        // from the game, and some additional data structures.
        activity = activite;
        dictionary = dictionnaire;
        if (dicoDroid == null){
            droidDictionary = dictionary;  // same dico for player an droid
            Log.i("_AI_","Same dico for Player and Droid");
        } else {
            droidDictionary = dicoDroid;  // player and droid use different dicos
            Log.i("_AI_", "Droid uses a BASIC dico");
        }

        layout = new BoardLayout(DictionarySpinnerAdapter.dictionaryLanguages[lang]);

        letterBag = new LetterBag(layout);
        droidPasses = 0;
        droidMoves = 0;
        history = new ArrayList();

        // The board is 15 by 15, and the loops in this class assume that size.
        grid = new Dedup(15);

        // skill level from its index
        skill = SkillLevel.values()[level];
    }

    // player's dictionary
    public final WordDictionary getDictionary() {
        return dictionary;
    }

    /**
     * Starts a new game, with a newly configured board
     *
     */
    public final void drawGame(){
        playerScore = droidScore = 0;
        state = GameState.ongoing;

        if (activity._isSoloMode) {
            // Solo Mode

            // first: player plays as P1
            activity._isP1Active = true;

            // init droid rack
            droidRack = "";

            // attribuer 7 lettres au droid
            fillRack();
            activity.completeRack(false);

            // The starting side is random. When the droid starts, it plays after 2000 ms.
            if (activity._playerPlaysFirst || new Random().nextBoolean()) {
                // user starts
                activity._isP1Active = true;
                activity.toastShort(R.string.player_won_draw);
                activity.saveGameStateToPrefs();
            } else {
                activity._isP1Active = false;
                activity.toastShort(R.string.droid_won_draw);
                // let the droid play after a delay
                activity.scheduleDroidPlayAndCompletePlayerRack(2000);  // 2000 ms
            }
        } else {
            // PnP Mode:

            // for each player, draw 7 tiles from bag
            activity.setActivePlayerInPnPMode(true, false);
            // Each rack is filled while its player is active, P1 then P2, before the random pick
            // of who starts.
            activity.completeRack(true);
            activity.setActivePlayerInPnPMode(false, false);
            activity.completeRack(true);

            boolean whoIsP1 = new Random().nextBoolean();
            activity.setActivePlayerInPnPMode(whoIsP1, false);  // random pick of who starts

            // display the PassThePhoneDialog box
            String playerName = activity._isP1Active?activity._playerName1:activity._playerName2;
            final String pnpDrawTitle = String.format(activity.getString(R.string.pnp_player_won_draw), playerName);
            activity.showPassThePhoneDialog(pnpDrawTitle, "");
        }

        // update player score with initial value to 0 to clear out old values (silently)
        activity.visuallyUpdatePlayerScoreWithAnim(playerScore, playerScore, true);
        activity.visuallyUpdatePlayerScoreWithAnim(droidScore, droidScore, false);

        // refresh the letters-left display
        updateLettersLeft();
    }

    // attribute missing letters to droid
    public final void fillRack() {
        // Tops the rack up to 7; an empty rack draws 7.
        byte count = (byte) (7 - droidRack.length());
        droidRack = droidRack + letterBag.drawLetterString(count);
    }

    /**
     * True when a move was accepted and grid does not hold its tiles yet
     */
    public final boolean needsUpdate() {
        return gridOutdated;
    }

    /**
     * Rebuilds grid from the tiles on the board
     */
    public final void update() {
        refreshGrid(activity._listOfLetters);
    }

    /**
     * Rebuilds the grid from the locked tiles of the list
     * @param list
     */
    public final void refreshGrid(ArrayList list) {
        // Only locked tiles enter grid. Tiles still being placed stay out so playWord can tell
        // them from board letters.
        grid.clear();
        gridOutdated = false;

        Iterator iterator = list.iterator();

        while(iterator.hasNext()) {
            LetterTile letterTile = (LetterTile)iterator.next();

            if(letterTile.isLocked()) {
                grid.set(letterTile.col, letterTile.row, letterTile.getLetter());
            }
        }
    }

    /**
     * Discards every tile view and rebuilds them from grid. Marks set on old views must be applied
     * again afterwards, as droidPlay does.
     */
    public final void redrawBoard() {
        char letter;
        activity.removeAllViewsOnTheBoard();
        activity._listOfLetters.clear();

        for (int col = 0; col < 15; ++col) {
            for (int row = 0; row < 15; ++row) {
                // '_' marks an empty square.
                letter = grid.get(col, row).charValue();

                if (letter != '_') {
                    LetterTile tile;

                    tile = new LetterTile(activity, letter, true, col, row, true, false);
                    activity.boardAndRack.addView(tile);
                    activity._listOfLetters.add(tile);
                }
            }
        }

        activity.repositionAllLetters(false);
    }

    /** Indique si un coup est légal et retourne son score
     * @param testmode
     * @param modifiedTiles
     * @return int score
     */
    public final int playWord(ArrayList modifiedTiles, boolean testmode) {
        final char empty = '_';

        int row, col;
        boolean vertical = true;
        boolean horizontal = true;

        // Holds only this move's unlocked letters, while this.grid holds only locked ones. That
        // separation is how the checks below tell new letters from board letters.
        Dedup dedup = new Dedup(15);  // letters placed during this move
        ArrayList usedTiles = new ArrayList();

        int lastcol = -1;
        int lastrow = -1;
        int startcol = -1;
        int startrow = -1;
        int anchorcol;
        int anchorrow;
        int wordstart;
        String word = "";

        // 1. Parcourt les lettres posées pour vérifier leur validité de pose

        // collect the letters that are not locked yet
        Iterator iterator = modifiedTiles.iterator();

        // checking player move:
        while(iterator.hasNext()) {
            LetterTile tile = (LetterTile)iterator.next();
            if (tile.isLocked()) {
                continue;
            }
            dedup.set(tile.col, tile.row, tile.getLetter());
            usedTiles.add(tile);
        }

        // paranoid: if no tile was played, refuse
        if (usedTiles.isEmpty()) {
            return -4;  // status: invalid word
        }

        // scan grid for the various word segments
        for (col = 0; col < 15; col++) {
            for (row = 0; row < 15; row++) {
                if (dedup.get(col, row).charValue() != empty) {
                    // update first usefull tile coordinate
                    if (startcol == -1 && startrow == -1) {
                        startrow = row;
                        startcol = col;
                    }

                    // 1.1 le mot est-il correctement orienté (vertical ou horizontal, sous forme de segment continu) ?
                    if (lastrow >= 0 && row == lastrow) {
                        // 2nd letter is on the same row
                        if (!horizontal) {
                            return -1;
                        }
                        vertical = false;

                        // an empty square before the letter must directly follow the previous letter
                        if (this.grid.getSafe(col - 1, row).charValue() == empty && (lastcol + 1) != col) {
                            // A gap between new letters passes this check only when the square
                            // just before is a locked letter. Longer gaps fail the segment check
                            // further down.
                            return -1;
                        }

                    } else if (lastcol >= 0 && col == lastcol) {
                        // 2nd letter is on the same column
                        if (!vertical) {
                            return -1;
                        }
                        horizontal = false;

                        // an empty square before the letter must directly follow the previous letter
                        if (this.grid.getSafe(col, row - 1).charValue() == empty && (lastrow + 1) != row) {
                            return -1;
                        }

                    } else if (lastcol >= 0 || lastrow >= 0) {
                        // Neither in the same row nor the same column as the previous new letter.
                        return -1;
                    }

                    lastrow = row;
                    lastcol = col;
                }
            }
        }

        // paranoid: no tile found, refuse
        if (startcol == -1 || startrow == -1) {
            return -4;
        }

        // on pose une lettre en 1er : on doit garder l'orientation H/V de cette lettre
        if (usedTiles.size() == 1) {
            // A single letter takes its orientation from locked neighbours: none above or below
            // means horizontal, otherwise vertical. getSafe is used because startrow - 1 and
            // startrow + 1 may leave 0..14.
            if (this.grid.getSafe(startcol, startrow - 1).charValue() == empty && this.grid.getSafe(startcol, startrow + 1).charValue() == empty) {
                vertical = false;
            } else {
                horizontal = false;
            }
        }

        // 2. retrieve word from letters played

        // init word with 1st letter
        word = word + dedup.get(startcol, startrow).charValue();

        // 2.1. test HORIZONTAL
        if (horizontal) {
            anchorrow = -1;
            anchorcol = -1;
            // Extends right through both locked and new letters until a square is empty in both
            // grids. The first locked letter puts the anchor on the new letter just before it.
            for (col = startcol + 1; col < 15; col++) {
                if (this.grid.get(col, startrow).charValue() != empty) {
                    if (anchorcol == -1 && anchorrow == -1) {
                        // store the MIN coord of the segment
                        anchorcol = col - 1;
                        anchorrow = startrow;
                    }
                    // add the character to the word
                    word = word + this.grid.get(col, startrow).charValue();
                } else {
                    if (dedup.get(col, startrow).charValue() == empty) {
                        // on a passé les lettres obligatoires et on arrive à une nouvelle case libre -> stop!
                        break;
                    }
                    word = word + dedup.get(col, startrow).charValue();
                }
            }

            // remonte le mot en ajoutant les lettres déjà posées devant
            col = startcol - 1;
            wordstart = startcol;
            // Extends left through locked letters only. Any such letter moves the anchor to
            // startcol, and wordstart ends on the leftmost letter.
            while (col >= 0 && this.grid.get(col, startrow).charValue() != empty) {
                anchorcol = col + 1;
                word = this.grid.get(col, startrow).charValue() + word;
                wordstart = col;
                col--;
                anchorrow = startrow;
            }

            // check les lettres superposees possibles
            for (col = startcol; col <= lastcol; col++) {
                // From the first to the last new letter, every square must hold a new or locked
                // letter. A new letter with a locked neighbour above or below anchors the word at
                // the lowest such column.
                if (dedup.get(col, startrow).charValue() != empty) {
                    // a new letter touching letters above or below anchors the word
                    if ((this.grid.getSafe(col, startrow - 1).charValue() != empty || this.grid.getSafe(col, startrow + 1).charValue() != empty)
                            && (anchorcol == -1 || anchorcol > col)) {
                        anchorrow = startrow;
                        anchorcol = col;
                    }
                } else if (this.grid.getSafe(col, startrow).charValue() == empty) {
                    // empty square found inside the segment => refuse to go any further
                    return -1;
                }
            }

        } else { // 2.2. test VERTICAL
            anchorrow = -1;
            anchorcol = -1;
            for (row = startrow + 1; row < 15; row++) {
                if (this.grid.get(startcol, row).charValue() != empty) {
                    if (anchorcol == -1 && anchorrow == -1) {
                        // store the MIN coord of the segment
                        anchorrow = row - 1;
                        anchorcol = startcol;
                    }
                    word = word + this.grid.get(startcol, row).charValue();
                } else {
                    if (dedup.get(startcol, row).charValue() == empty) {
                        break;
                    }
                    word = word + dedup.get(startcol, row).charValue();
                }
            }

            row = startrow - 1;
            wordstart = startrow;
            while (row >= 0 && this.grid.get(startcol, row).charValue() != empty) {
                anchorrow = row + 1;
                word = this.grid.get(startcol, row).charValue() + word;
                wordstart = row;
                row--;
                anchorcol = startcol;
            }

            // check les lettres superposees
            for (row = startrow; row <= lastrow; row++) {
                if (dedup.get(startcol, row).charValue() != empty) {
                    // a new letter touching letters left or right anchors the word
                    if ((this.grid.getSafe(startcol - 1, row).charValue() != empty || this.grid.getSafe(startcol + 1, row).charValue() != empty)
                            && (anchorrow == -1 || anchorrow > row)) {
                        anchorrow = row;
                        anchorcol = startcol;
                    }
                } else if (this.grid.getSafe(startcol, row).charValue() == empty) {
                    // empty square found inside the segment => refuse to go any further
                    return -1;
                }
            }
        }

        // 3. a letter on the central square anchors the first move
        if (dedup.get(7, 7).charValue() != empty) {
            // Covering the centre square counts as connected even on an empty board.
            anchorcol = 7;
            anchorrow = 7;
        }

        // 4. word not connected to the board, abort
        if (anchorcol < 0 || anchorrow < 0) {
            return -2;
        }

        String[] invalidWords = {null};

        ArrayList permCandidateList = new ArrayList();  // for "heritage"
        // Stays -3 if constructing the candidate or the board throws before score returns.
        short status = -3;
        Candidate permCandidate;

        try {
            if (vertical) {
                // The offset is the anchor's distance from the word start, e.g. anchor row 5 with
                // wordstart 3 gives 2. removeUsedTiles subtracts it back.
                permCandidate = new Candidate(word, (byte) anchorrow, (byte) anchorcol, (byte) (anchorrow - wordstart));
                board = new BoardState(Dedup.copyCells(this.grid.cells), layout, dictionary);
                status = board.dictionary.scoreWord(permCandidate, true, true, invalidWords, true, permCandidateList);

                permCandidate.fixed = false;

            } else {
                // HORIZONTAL
                permCandidate = new Candidate(word, (byte) anchorcol, (byte) anchorrow, (byte) (anchorcol - wordstart));
                board = new BoardState(this.grid.cells, layout, dictionary);
                status = board.dictionary.scoreWord(permCandidate, true, true, invalidWords, true, permCandidateList);

                permCandidate.fixed = true;
            }

            permCandidate.score = status;

        } catch (Exception e) {
            e.printStackTrace();
            return status;
        }

        // Test mode returns before scoring, locking and history, so it can preview any placement.
        if (testmode) {
            // Check mode only - return the score from status
            return status;
        }

        if (status >= 0) {
            // Besides the score, an accepted move resets droidPasses, which checkGameEnd counts
            // toward ending the game.
            addScore(status);

            // an accepted move breaks the no move / pass streak
            droidPasses = 0;

            // clear the last-move mark on all letters
            for (final Iterator<LetterTile> it = modifiedTiles.iterator(); it.hasNext(); ) {
                it.next().setLastMove(false);
            }

            // Taken before grid is rebuilt, so it holds the board without this move's letters.
            // teachWord searches this snapshot.
            savedGrid = this.grid.copy();

            // mettre à TRUE les lettres posees qui n'avaient pas encore été validées
            for (final Iterator<LetterTile> it = usedTiles.iterator(); it.hasNext(); ) {
                final LetterTile currentTile = it.next();
                currentTile.setLocked(true);

                activity._listOfNewlyPlacedPlayerLettersToBeHiddenByTeacher.add(currentTile);

                if (!activity._isSoloMode) {
                    currentTile.setLastMove(true);  // if PnP mode, mark as last move immediately
                }
            }

            // on fixe aussi le nb de players moves et bingos (ne sert que pour les stats perso)
            playerMoves++;

            // Incremente le compteur de BINGOS, si on a utilisé les 7 lettres du porteur
            if (usedTiles.size() == 7) {
                // Seven new tiles means the whole rack was used.
                bingoCount++;
            }

            if (status > bestMoveScore) {
                bestMoveScore = status;  // best score ever for any move (useful later for stats screen)
                bestWord = permCandidate.word;  // best word ever
            }

            // store the move, and its cross words with the opposite orientation
            if (permCandidate.fixed) {
                // Cross words are stored with the orientation opposite to the main word.
                this.history.add(permCandidate);
                for (int i=0; i < permCandidateList.size(); i++) {
                    ((Candidate) permCandidateList.get(i)).fixed = false;
                }
                this.history.addAll(permCandidateList);
            } else {
                this.history.add(permCandidate);
                for (int i=0; i < permCandidateList.size(); i++) {
                    ((Candidate) permCandidateList.get(i)).fixed = true;
                }
                this.history.addAll(permCandidateList);
            }

            // retain last candidate, point to just inserted new candidate
            lastCandidate = permCandidate;
            gridOutdated = true;

            return status;
        } else {
            if (invalidWords[0] != null) {
                // display a toast warning
                activity.toast(String.format(activity.getResources().getString(R.string.player_word_invalid), invalidWords[0].toUpperCase()));
            }
            return status;
        }
    }

    public final void updateLettersLeft() {
        TextView letters = ((TextView) activity.findViewById(R.id.nb_letters_left));
        letters.setText(Integer.toString(letterBag.letterCount()));

        activity.hideWordDelimiter();
    }

    private void addScore(int score) {
        final int diff;

        // In PnP mode droidScore holds player 2's score. In solo mode every call goes to
        // playerScore, including the negative amounts at game end.
        if (!activity._isSoloMode && !activity._isP1Active) {
            diff = droidScore;
            droidScore += score;

            activity.visuallyUpdatePlayerScoreWithAnim(diff, droidScore, false);
        } else {
            // Player gets the points of move
            diff = playerScore;
            playerScore += score;

            activity.visuallyUpdatePlayerScoreWithAnim(diff, playerScore, true);
        }

        updateLettersLeft();
    }

    private void addDroidScore(int score) {
        final int diff = droidScore;
        droidScore += score;
        activity.visuallyUpdatePlayerScoreWithAnim(diff, droidScore, false);
        updateLettersLeft();
    }

    /**
     * Plays one droid move onto grid and returns it. Returns null on a pass, a swap or any
     * exception.
     */
    private Candidate droidPlay(String rack) {

        Candidate candidate = null;

        try {
            // display droid rack in logcat
            Log.d("__DROID_RACK__", rack);
            finder = new WordFinder(layout, droidDictionary);

            final ArrayList bigList = new ArrayList(1);

            // generate list of Candidates sorted by score
            candidate = finder.bestWord(grid.cells, rack, bigList);

            // if no candidate, swap rack or pass
            if (candidate == null) {
                droidPasses++;

                // A swap needs at least 7 tiles in the bag; with fewer, the droid passes. Both
                // count toward droidPasses.
                if (letterBag.letterCount() < 7) {
                    // display Droid have passed toast
                    activity.toast(String.format(activity.getResources().getString(R.string.droid_has_passed)));
                } else {
                    activity.toast(String.format(activity.getResources().getString(R.string.droid_swapped_rack)));

                    // swap 7 letter tiles with letter bag
                    final String previousRack = droidRack;
                    // New tiles are drawn before the old ones go back, so the droid cannot redraw
                    // its own discarded letters in the same swap.
                    droidRack = letterBag.drawLetterString(7);
                    for (int index = 0; index < previousRack.length(); index++) {
                        letterBag.addLetter(previousRack.charAt(index));
                    }
                }
            } else {
                // god keeps the finder's best move. Every other level picks from the full list in
                // bigList.get(0).
                if (skill != SkillLevel.god) {
                    if (bigList.size() <= 0) {
                        Log.e("ARBITRE", "ERROR 10: Droid moves list empty.");
                    }
                    candidate = pickMove((ArrayList) bigList.get(0));
                }

                droidPasses = 0;
                droidMoves++;  // total number of times droid plays

                // just display a toast "Droid has played PALP (14 points)"
                activity.toast(String.format(activity.getResources().getString(R.string.droid_has_played), candidate.word.toUpperCase(), candidate.score));

                // Must run before grid.placeCandidate below. A candidate letter counts as played
                // from the rack only while its square on grid is still '_'.
                removeUsedTiles(candidate);

                // compléter le porte-lettres
                fillRack();

                // Adds the finder's score; the rescoring below only collects cross words for
                // history, and its result is ignored.
                addDroidScore(candidate.score);

                final ArrayList crossWords = new ArrayList(); // for "heritage"

                final String[] invalidWords = new String[1];

                if (!candidate.fixed) {
                    board = new BoardState(Dedup.copyCells(grid.cells), layout, droidDictionary);

                    board.dictionary.scoreWord(candidate, true, false, invalidWords, true, crossWords);
                    for (int i = 0; i < crossWords.size(); i++) {
                        ((Candidate) crossWords.get(i)).fixed = true;  // inverse visibility
                    }

                } else {
                    board = new BoardState(grid.cells, layout, droidDictionary);

                    board.dictionary.scoreWord(candidate, true, false, invalidWords, true, crossWords);
                }

                // append the move and its cross words to history
                this.history.add(candidate);
                this.history.addAll(crossWords);

                // append newly added letters to grid
                final ArrayList<Integer> cols = new ArrayList<Integer>(7);
                final ArrayList<Integer> rows = new ArrayList<Integer>(7);
                // cols and rows receive the newly filled squares, used below to mark the droid's
                // last move after redrawBoard recreates every tile.
                grid.placeCandidate(candidate, cols, rows);

                redrawBoard();

                // on affiche les lettres posées par le droid en fixed text (= dernier move)
                for (int i = 0; i < cols.size(); i++) {
                    for (final LetterTile tile : activity._listOfLetters) {
                        if (tile.col == cols.get(i) && tile.row == rows.get(i)) {
                            tile.setLastMove(true);
                            tile.invalidate();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            candidate = null;
        }
        return candidate;
    }

    /**
     * Selection d'un mouvement en fonction du niveau de jeu gérée par le Delta:
     * picks a move whose score is close to the target score of the skill level
     *
     * @param movesList
     * @return Candidate
     */
    private Candidate pickMove(ArrayList movesList) {
        // all scores that can match are between property score offset and store temporary results in sub-list
        final short targetScore;
        final short minScore;
        final short maxScore;
        int chosenScore = 0;
        final ArrayList<Candidate> successList;
        // nextInt gives 0..randomRange-1, so with 7 the delta lies in -6..+6. randomRange must
        // stay above 0 or nextInt throws.
        final int delta = new Random().nextInt(this.randomRange);
        if (new Random().nextBoolean()) {
            // negative delta
            chosenScore = delta * -1;
        } else {
            // positive delta
            chosenScore = delta;
        }

        // levelScores has no entry for god. droidPlay calls pickMove only for other levels;
        // otherwise this unboxing would fail.
        final int fixedLevelScore = levelScores.get(skill);
        // Keeps the droid's running total near fixedLevelScore per move, counting this one.
        // Example: normal (13), droidMoves 2, droidScore 30, delta +3 gives 13 * 3 - 30 + 3 = 12,
        // so with tolerance 5 the accepted scores are 7..17.
        targetScore = (short) ((fixedLevelScore * (droidMoves + 1)) - droidScore + chosenScore);

        // define limits
        minScore = (short) (targetScore - tolerance);
        maxScore = (short) (tolerance + targetScore);

        successList = new ArrayList<Candidate>();
        // Walking from the end assumes movesList is in ascending score order. Larger scores are
        // skipped, and the first score below minScore ends the scan.
        for (int i = movesList.size() - 1; i >= 0; i--) {
            final Candidate currentCandidate = (Candidate) movesList.get(i);

            // check maxScore - not too large
            if (currentCandidate.score > maxScore) {
                continue;
            }

            // cut out as soon as minScore is reached
            if (currentCandidate.score >= minScore) {
                // add all moves that are within scoreMin & scoreMax margin
                successList.add(currentCandidate);
            } else {
                break;  // stop as soon as minScore is reached
            }
        }

        // if success list is empty, nothing was within the margin
        if (successList.size() <= 0) {
            // return the first Candidate from the end whose score does not exceed targetScore
            for (int i = movesList.size() - 1; i >= 0; i--) {
                // Fallback when nothing is in the margin: take the highest-scoring move not above
                // targetScore. If every move exceeds it, take index 0, the lowest one.
                final Candidate currentCandidate = (Candidate) movesList.get(i);  // no need to check candidate for null here

                if (currentCandidate.score > targetScore) {
                    continue;
                } else {
                    return currentCandidate;
                }
            }
            return (Candidate) movesList.get(0);
        } else {
            // final pass to pick the best word
            Collections.sort(successList, new CandidateComparator());
        }

        // After sorting, the last element is taken.
        return successList.get(successList.size()-1);  // return the last candidate after sort
    }

    /**
     * Droid to move.
     */
    public final Candidate droidTurn() {
        Candidate droidMove = null;

        // check player & droid rack
        if (checkGameEnd()) {
            finishSoloGame();  // this displays the final score and note

        } else {
            droidMove = droidPlay(droidRack);

            activity.updateFullBoardFromListOfLetters();  // mettre à jour le moteur

            // Checked again after the droid's move, which may have emptied its rack or been a
            // fourth pass.
            if (checkGameEnd()) {
                finishSoloGame();
            }
        }

        return droidMove;
    }

    private void finishSoloGame() {
        boolean playerVictory = false;

        final String theFinalScore = String.format(activity.getResources().getString(R.string.final_score), droidScore, activity.getString(R.string.droid_name), playerScore, activity.getString(R.string.player_name));

        // A tie falls to the else branch and counts as a player win.
        if (droidScore > playerScore) {
            // ! PLAYER DEFEAT

            // send event to Google Analytics:
            AnalyticsHelper.logEvent(activity.analytics, DictionarySpinnerAdapter.dictionaryFiles[activity._dicoId], skill.name(), "PLAYER_LOST");

            activity.showGameOverDialog(activity.getResources().getString(R.string.you_lost_short), activity.getResources().getString(R.string.you_lost_long) + theFinalScore + "\n\n" + resultNote);
        } else {
            // ! PLAYER WINS :-)

            playerVictory = true;

            // send event to Google Analytics:
            AnalyticsHelper.logEvent(activity.analytics, DictionarySpinnerAdapter.dictionaryFiles[activity._dicoId], skill.name(), "PLAYER_WON");

            // setup dialog to congrat user with:
            activity.showGameOverDialog(activity.getResources().getString(R.string.you_won_short), activity.getResources().getString(R.string.you_won_long) + theFinalScore + "\n\n" + resultNote);
        }

        // The stats of this game are counted by GameOverActivity.
        state = GameState.finished;

    }

    public final void finishPnPGame() {
        final String finalPnPScore = String.format(activity.getString(R.string.final_score), playerScore, activity._playerName1, droidScore, activity._playerName2);

        // Google Analytics
        AnalyticsHelper.logEvent(activity.analytics, DictionarySpinnerAdapter.dictionaryFiles[activity._dicoId], activity._playerName1 + " vs. " + activity._playerName2, "no_label");

        // playerScore is player 1's score and droidScore is player 2's.
        if (droidScore > playerScore) {
            activity.showMessageInSexyDialog(activity.getString(R.string.pnp_game_over), String.format(activity.getString(R.string.pnp_johndoe_has_won), activity._playerName2) + finalPnPScore + "\n\n" + resultNote);
        } else if (playerScore> droidScore) {
            activity.showMessageInSexyDialog(activity.getString(R.string.pnp_game_over), String.format(activity.getString(R.string.pnp_johndoe_has_won), activity._playerName1) + finalPnPScore + "\n\n" + resultNote);
        } else {
            activity.showMessageInSexyDialog(activity.getString(R.string.pnp_game_over), activity.getString(R.string.pnp_draw_game) + finalPnPScore + "\n\n" + resultNote);
        }

        state = GameState.finished;
    }

    /**
     * Checks whether the game is over; when a rack runs out, settles the remaining rack letters
     */
    public final boolean checkGameEnd() {
        // In solo mode the game ends only with the bag empty and one rack empty. A player rack
        // missing 7 letters is empty.
        final boolean endOfGame;

        // always check Droid passes count (turns w/ no move) 1st
        if (droidPasses >= 4) {
            activity.toastLong(R.string.six_turns_no_move);
            // two players can no longer play: game is over !
            endOfGame = true;

        } else {
            // l'adversaire vient de jouer, il faut vérifier le nb de lettres restantes et s'il en reste 0
            if (activity._isSoloMode) {
                // SOLO MODE
                if (letterBag.letterCount() == 0) {
                    // test droid's rack: if empty, the game is over
                    if (droidRack.length() == 0) {
                        endOfGame = true;
                    } else {
                        // the droid's rack is not empty yet => check the player's rack
                        endOfGame = (activity.computeNbLettersMissingFromPlayerRack() >= 7);
                    }
                } else {
                    endOfGame = false;
                }
            } else {
                // PASS-N-PLAY MODE check if any of the 2 racks is empty and letterbag is empty
                if (letterBag.letterCount() == 0) {
                    // at least one player has no more letters on his rack ?
                    endOfGame = (activity.computeNbLettersMissingFromPlayerRack(activity._listOflettersOnRackP1) >= 7
                            || activity.computeNbLettersMissingFromPlayerRack(activity._listOflettersOnRackP2) >= 7);
                } else {
                    endOfGame = false;
                }
            }

            // Settlement happens inside this check, so a true result has already moved rack
            // points. Calling it again on the same ended position would settle the racks a second
            // time.
            if (endOfGame) {
                endByRackOut();
            }
        }

        return endOfGame;
    }

    private void endByRackOut() {
        String winner;
        final String loser;
        final ArrayList rackList;
        final ArrayList<String> note = new ArrayList<String>();
        if (activity._isSoloMode)  {
            // End game by a Rack-out (last tile used)

            if (droidRack.length() == 0) {
                // add the value of the Player number of points left
                int allRackLettersGoTo = 0;
                // Droid went out: the player's remaining tile values move from the player to the
                // droid. A blank is listed as "_" but is still priced through layout.
                for (final Iterator<LetterTile> it = activity._listOflettersOnRack.iterator(); it.hasNext(); ) {
                    final LetterTile currentLetterTile = it.next();

                    if (currentLetterTile != null) {
                        if (currentLetterTile.getLetter() == '?') {
                            note.add("_");
                        } else {
                            note.add(Character.toString(currentLetterTile.getLetter()));
                        }

                        allRackLettersGoTo += layout.letterScore(currentLetterTile.getLetter());
                    }
                }

                String listOfPlayerRackLetters = TextUtils.join(",", note);

                resultNote = String.format(activity.getResources().getString(R.string.you_had_these_letters), listOfPlayerRackLetters, allRackLettersGoTo, allRackLettersGoTo);

                addDroidScore(allRackLettersGoTo);
                addScore(-allRackLettersGoTo);
            } else {
                // add the value of the Droid number of points left
                int allRackLettersGoTo = 0;
                // Player went out: the droid's remaining values move from the droid to the player.
                for (int i = 0; i < droidRack.length(); i++) {
                    note.add(Character.toString(droidRack.charAt(i)));
                    allRackLettersGoTo += layout.letterScore(droidRack.charAt(i));
                }

                String listOfDroidRackLetters = TextUtils.join(",", note);
                resultNote = String.format(activity.getResources().getString(R.string.droid_had_these_letters), listOfDroidRackLetters, allRackLettersGoTo, allRackLettersGoTo);

                addDroidScore(-allRackLettersGoTo);
                addScore(allRackLettersGoTo);
            }
        } else {
            // Determine which player rack is empty, P1 or P2
            if(activity.computeNbLettersMissingFromPlayerRack(activity._listOflettersOnRackP1) >= 7) {
                // P1 went out: P2's remaining letters count
                rackList = activity._listOflettersOnRackP2;
                winner = activity._playerName1;
                loser = activity._playerName2;

                activity._isP1Active = true;
            } else {
                // P2 went out: P1's remaining letters count
                rackList = activity._listOflettersOnRackP1;
                winner = activity._playerName2;
                loser = activity._playerName1;

                activity._isP1Active = false;
            }

            int allRackLettersGoTo = 0;
            for (final Iterator<LetterTile> it = rackList.iterator(); it.hasNext(); ) {
                final LetterTile currentLetterTile = it.next();

                if (currentLetterTile != null) {
                    note.add(Character.toString(currentLetterTile.getLetter()));
                    allRackLettersGoTo += layout.letterScore(currentLetterTile.getLetter());
                }
            }

            String listOfPlayerRackLetters = TextUtils.join(",", note);
            resultNote = String.format(activity.getResources().getString(R.string.pnp_player_had_these_letters), loser, winner, listOfPlayerRackLetters, allRackLettersGoTo);

            addScore(allRackLettersGoTo);

            // switch to the OTHER player who gets the tile value deleted
            activity._isP1Active = !activity._isP1Active;  // negate the boolean
            // After the flip, addScore deducts from the other player. Example: P1 out, P2 holding
            // 5 points gives P1 +5 and P2 -5. _isP1Active is left on the losing side.
            addScore(-allRackLettersGoTo);
        }
    }

    /**
     * Removes from the droid's rack the letters that the candidate puts on empty squares
     * @param candidate
     */
    private void removeUsedTiles(Candidate candidate) {
        String lettersPlayed = "";
        int col;
        int row;
        char letter;
        char gridLetter;
        int j = 0;

        if (candidate.fixed) {
            // HORIZONTAL word: vary the column

            // For each letter of the candidate word on an empty square, keep the letter
            col = candidate.row - candidate.offset;
            for (int i = col; i < col + candidate.word.length(); i++) {
                gridLetter = grid.get(i, candidate.col).charValue();

                if (gridLetter == '_') {
                    letter = candidate.word.charAt(j);  // getString letter from String
                    lettersPlayed = lettersPlayed + letter;
                }
                j++;
            }
        } else {
            // VERTICAL word: keep col but vary row
            row = candidate.row - candidate.offset;
            for (int i = row; i < row + candidate.word.length(); i++) {

                gridLetter = grid.get(candidate.col, i).charValue();

                if (gridLetter == '_') {
                    letter = candidate.word.charAt(j);  // getString letter from String
                    lettersPlayed = lettersPlayed + letter;
                }
                j++;
            }
        }

        for (int i = 0; i < lettersPlayed.length(); i++) {
            // The left droidRack is read before the assignment runs, so equals is true only when
            // replaceFirst removed nothing. The letter then came from a blank, and one '?' is
            // removed instead.
            if (droidRack.equals(droidRack = droidRack.replaceFirst(lettersPlayed.substring(i, i + 1), ""))) {
                // if droid rack has not been updated above,
                // remove ? from droid rack
                droidRack = droidRack.replaceFirst("\\?", "");
            }
        }
    }

    /**
     * Searches savedGrid, the board before the player's last accepted move, with the droid's
     * dictionary. Before any accepted move savedGrid is null, and the resulting exception yields
     * null.
     */
    public final Candidate teachWord(String rack) {
        Candidate candidate;
        Log.d("TEACHER", "player rack: " + rack);

        finder = new WordFinder(layout, droidDictionary);

        final ArrayList bigList = new ArrayList(1);

        try {
            // generate list of Candidates sorted by score
            candidate = finder.bestWord(savedGrid.cells, rack, bigList);

        } catch (Exception e) {
            e.printStackTrace();
            candidate = null;
        }

        return candidate;
    }
}
