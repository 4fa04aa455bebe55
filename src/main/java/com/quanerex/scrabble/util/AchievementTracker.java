package com.quanerex.scrabble.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.games.Games;
import com.quanerex.scrabble.classicwords.GameOverActivity;
import com.quanerex.scrabble.util.games.GamesHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Checks the achievements of a finished game and unlocks them on Google Play Games. While the
 * player is not signed in, the achievements earned are held as pending and unlocked at the next
 * start of a listening screen that finds the player signed in. The game-over screens listening
 * show the number of pending achievements in their bubble.
 */
public final class AchievementTracker {

    private static final String TAG = "CW_GoogleGamesServices";

    /** Difficulty achievements: a game won at that level. */
    public enum AchievementDifficulty {
        NORMAL("achievement_win_normal"),
        HARD("achievement_win_hard"),
        VERYHARD("achievement_win_very_hard"),
        EXTREMELYHARD("achievement_win_extremely_hard");

        final String id;

        AchievementDifficulty(String id) {
            this.id = id;
        }
    }

    /** Score achievements: a game of at least that many points. */
    private static final int[] SCORE_STEPS = {200, 300, 400, 500};

    private static AchievementTracker instance;

    /** Earned but not yet unlocked on Play Games, in the order earned. */
    private final Set<String> pending = new LinkedHashSet<String>();
    private final List<GameOverActivity> listeners = new ArrayList<GameOverActivity>();

    public static synchronized AchievementTracker getInstance() {
        if (instance == null) {
            instance = new AchievementTracker();
        }
        return instance;
    }

    public void addListener(GameOverActivity listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GameOverActivity listener) {
        listeners.remove(listener);
    }

    /** A screen starts: unlocks what is pending if the player is signed in by now. */
    public void startListening(Activity activity) {
        if (!pending.isEmpty() && isSignedIn()) {
            for (Iterator<String> it = pending.iterator(); it.hasNext(); ) {
                Games.Achievements.unlock(GamesHelper.getInstance().googleApiClient, it.next());
                it.remove();
            }
            notifyListeners();
        }
    }

    public void stopListening(Activity activity) {
    }

    /** The score of the game just finished: earns each score achievement it reaches. */
    public void setScore(int score) {
        for (int step : SCORE_STEPS) {
            if (score >= step) {
                earn("achievement_score_" + step);
            }
        }
    }

    /** A game was won at this difficulty. */
    public void checkDifficulty(AchievementDifficulty difficulty) {
        earn(difficulty.id);
    }

    public int getPendingCount() {
        return pending.size();
    }

    private void earn(String id) {
        if (isSignedIn()) {
            Games.Achievements.unlock(GamesHelper.getInstance().googleApiClient, id);
        } else if (pending.add(id)) {
            Log.d(TAG, "Achievement pending until sign in: " + id);
            notifyListeners();
        }
    }

    private static boolean isSignedIn() {
        return GamesHelper.getInstance() != null && GamesHelper.getInstance().isSignedIn();
    }

    private void notifyListeners() {
        for (GameOverActivity listener : new ArrayList<GameOverActivity>(listeners)) {
            listener.showBubble(pending.size());
        }
    }

    private AchievementTracker() {
    }
}
