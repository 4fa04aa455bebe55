/*
 * Builds the score sheet as a table in code and shows it in an AlertDialog. show orders both move
 * lists by who played first and turns them into numbered rows with running totals. It then wraps
 * the table in a ScrollView and replaces any sheet still open. release dismisses the sheet and
 * drops the activity, after which show returns false. addRow and cell create their views with the
 * shared activity, so they run only from inside show.
 */
package com.quanerex.scrabble.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorvara.core.Move;
import com.quanerex.scrabble.classicwordsplus.R;

import java.util.List;

/**
 * The score sheet of a finished game: both sides' moves, turn by turn in the order they were
 * played (the side that played first in the left column), each side's total at the bottom.
 */
public class ScoreSheetDialog {

    /**
     * Set by the constructor and cleared by release; every view of the sheet is created with it.
     */
    private Activity activity;
    /**
     * The sheet on screen, kept so a later show or release can dismiss it.
     */
    private AlertDialog dialog;

    public ScoreSheetDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return true if the sheet was shown, false when the screen is finishing or released
     */
    public boolean show(List<Move> droidMoves, List<Move> playerMoves, boolean playerPlayedFirst) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        // Columns follow turn order, not side: when the droid started, its moves and its colour
        // take the left column.
        List<Move> firstMoves = playerPlayedFirst ? playerMoves : droidMoves;
        List<Move> secondMoves = playerPlayedFirst ? droidMoves : playerMoves;
        int firstColor = activity.getResources().getColor(
                playerPlayedFirst ? R.color.score_sheet_player_color : R.color.score_sheet_droid_color);
        int secondColor = activity.getResources().getColor(
                playerPlayedFirst ? R.color.score_sheet_droid_color : R.color.score_sheet_player_color);

        TableLayout table = new TableLayout(activity);
        table.setStretchAllColumns(true);
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.score_sheet_padding);
        table.setPadding(padding, padding, padding, padding);

        addRow(table, "",
                activity.getString(playerPlayedFirst ? R.string.score_sheet_player : R.string.score_sheet_droid), firstColor,
                activity.getString(playerPlayedFirst ? R.string.score_sheet_droid : R.string.score_sheet_player), secondColor);

        int firstTotal = 0;
        int secondTotal = 0;
        // Runs to the longer list, so a side with one move fewer leaves a blank cell in the last
        // row: 3 moves against 2 give rows 1 to 3, and the third row has an empty right cell.
        for (int turn = 0; turn < Math.max(firstMoves.size(), secondMoves.size()); turn++) {
            String first = "";
            String second = "";
            if (turn < firstMoves.size()) {
                first = text(firstMoves.get(turn));
                // Totals add each move's score as its row is built, so the bottom row always
                // matches the rows above it.
                firstTotal += firstMoves.get(turn).score;
            }
            if (turn < secondMoves.size()) {
                second = text(secondMoves.get(turn));
                secondTotal += secondMoves.get(turn).score;
            }
            addRow(table, String.valueOf(turn + 1), first, firstColor, second, secondColor);
        }

        addRow(table, activity.getString(R.string.score_sheet_total),
                String.valueOf(firstTotal), firstColor, String.valueOf(secondTotal), secondColor);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(table);

        // Dismissed before being replaced, otherwise the older dialog would stay on screen with
        // nothing left to close it.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.score_sheet_title)
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        return true;
    }

    /** Dismisses the sheet if shown; the screen is not referenced any more. */
    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // With activity null, a later show returns false at its first check instead of building
        // views.
        activity = null;
    }

    private static String text(Move move) {
        // For example, a move CAT worth 10 reads "CAT 10".
        return move.word + " " + move.score;
    }

    /**
     * Every row has three cells: the label in the label colour, then the first side's text, then
     * the second side's text.
     */
    private void addRow(TableLayout table, String label, String first, int firstColor, String second, int secondColor) {
        TableRow row = new TableRow(activity);
        row.addView(cell(label, table.getResources().getColor(R.color.score_sheet_label_color)));
        row.addView(cell(first, firstColor));
        row.addView(cell(second, secondColor));
        table.addView(row);
    }

    private TextView cell(String text, int color) {
        TextView cell = new TextView(activity);
        cell.setText(text);
        cell.setTextColor(color);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        return cell;
    }
}
