package com.quanerex.scrabble.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanerex.scrabble.classicwordsplus.R;

import java.io.Serializable;

/**
 * A board theme: its SKU, name and price, whether it is owned and in use, and the drawables it
 * gives the game screen (board cells, background, definition, rack, scores and buttons).
 * It is Serializable so that it can be handed to GameActivity as the preview extra.
 */
public class BoardTheme implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The SKUs of this edition carry OWN_VERSION_KEY; the other edition's carry OTHER_VERSION_KEY.
     */
    public static final String OWN_VERSION_KEY = "plus";
    public static final String OTHER_VERSION_KEY = "free";
    /** The spring theme: everybody owns it, so it is the same in both editions. */
    public static final String DEFAULT_THEME_SKU = "theme_spring";
    public static final String NIGHT_THEME_SKU = "theme_night_" + OWN_VERSION_KEY;

    /** Where the current theme is kept (the theme shop keeps its cache in the same file). */
    private static final String PREFERENCES = "themes_cache_preferences";
    private static final String KEY_CURRENT_SKU = "current_theme_sku";
    private static final String KEY_CURRENT_PRICE = "current_theme_price";

    private final String sku;
    private final String name;
    private String price;
    private boolean owned;
    private boolean inUse;

    private final int coverImage;
    private final int boardNormalRes, boardDlRes, boardTlRes, boardDwRes, boardTwRes, boardStarRes;
    private final int backgroundDrawable, definitionDrawable, rackDrawable, scoresDrawable;
    private final int shuffleButtonDrawable, buttonDrawable;

    /**
     * Any SKU but the night theme's gets the default (spring) look.
     */
    public BoardTheme(Context context, String sku, String price, boolean owned, boolean inUse) {
        this.sku = sku;
        this.price = price;
        this.owned = owned;
        this.inUse = inUse;
        if (NIGHT_THEME_SKU.equals(sku)) {
            name = context.getString(R.string.theme_name_night);
            coverImage = R.drawable.theme_night_cover;
            boardNormalRes = R.drawable.board_night_normal;
            boardDlRes = R.drawable.board_night_dl;
            boardTlRes = R.drawable.board_night_tl;
            boardDwRes = R.drawable.board_night_dw;
            boardTwRes = R.drawable.board_night_tw;
            boardStarRes = R.drawable.board_night_star;
            backgroundDrawable = R.drawable.theme_night_background;
            definitionDrawable = R.drawable.theme_night_definition;
            rackDrawable = R.drawable.theme_night_rack;
            scoresDrawable = R.drawable.theme_night_scores;
            shuffleButtonDrawable = R.drawable.theme_night_shuffle_button;
            buttonDrawable = R.drawable.theme_night_button;
        } else {
            name = context.getString(R.string.theme_name_spring);
            coverImage = R.drawable.theme_spring_cover;
            boardNormalRes = R.drawable.board_normal;
            boardDlRes = R.drawable.board_dl;
            boardTlRes = R.drawable.board_tl;
            boardDwRes = R.drawable.board_dw;
            boardTwRes = R.drawable.board_tw;
            boardStarRes = R.drawable.board_star;
            backgroundDrawable = R.drawable.theme_spring_background;
            definitionDrawable = R.drawable.theme_spring_definition;
            rackDrawable = R.drawable.theme_spring_rack;
            scoresDrawable = R.drawable.theme_spring_scores;
            shuffleButtonDrawable = R.drawable.theme_spring_shuffle_button;
            buttonDrawable = R.drawable.theme_spring_button;
        }
    }

    /**
     * The theme last saved with saveAsCurrent (owned and in use), or the default theme.
     */
    public static BoardTheme loadCurrent(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return new BoardTheme(context,
                preferences.getString(KEY_CURRENT_SKU, DEFAULT_THEME_SKU),
                preferences.getString(KEY_CURRENT_PRICE, "0"), true, true);
    }

    public void saveAsCurrent(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_CURRENT_SKU, sku)
                .putString(KEY_CURRENT_PRICE, price)
                .apply();
    }

    public boolean isSameAs(BoardTheme other) {
        return other != null && sku.equals(other.sku);
    }

    public String getSku() { return sku; }
    public String getName() { return name; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public boolean isOwned() { return owned; }
    public void setOwned() { owned = true; }
    public boolean isInUse() { return inUse; }
    public void setInUse(boolean inUse) { this.inUse = inUse; }

    public int getCoverImage() { return coverImage; }
    public int getBoardNormalRes() { return boardNormalRes; }
    public int getBoardDlRes() { return boardDlRes; }
    public int getBoardTlRes() { return boardTlRes; }
    public int getBoardDwRes() { return boardDwRes; }
    public int getBoardTwRes() { return boardTwRes; }
    public int getBoardStarRes() { return boardStarRes; }
    public int getBackgroundDrawable() { return backgroundDrawable; }
    public int getDefinitionDrawable() { return definitionDrawable; }
    public int getRackDrawable() { return rackDrawable; }
    public int getScoresDrawable() { return scoresDrawable; }
    public int getShuffleButtonDrawable() { return shuffleButtonDrawable; }
    public int getButtonDrawable() { return buttonDrawable; }
}
