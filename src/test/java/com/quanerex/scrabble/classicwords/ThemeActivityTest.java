/*
 * Drives the theme shop screen under Robolectric. Each test builds ThemeActivity through start(),
 * which also drains the main looper, then finds a theme card by its integer tag and the card's
 * parts by string tags. The tests cover the list of cards, opening a card, a purchase the billing
 * store refuses, equipping a theme already bought, and previewing a theme in GameActivity. A
 * purchase recorded with BillingStore.recordPurchase before start() is seen by the activity's
 * inventory query.
 */
package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.BillingStore;
import com.quanerex.scrabble.classicwordsplus.R;
import com.quanerex.scrabble.util.BoardTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    /**
     * These are the card tags. SPRING, the theme in use by default, is card 0 and NIGHT is card 1.
     */
    private static final int SPRING = 0, NIGHT = 1;

    private ThemeActivity start() {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // billing setup, then the inventory query
        return activity;
    }

    /**
     * findViewWithTag compares tags with equals, so the int is boxed to an Integer and matches
     * only a card whose tag is that same Integer.
     */
    private static View card(ThemeActivity activity, int index) {
        return activity.getWindow().getDecorView().findViewWithTag(index);
    }

    private static String text(View card, String tag) {
        return ((TextView) card.findViewWithTag(tag)).getText().toString();
    }

    /**
     * Finds a button by its visible text within the card's button row, as the Preview button is
     * reached by label rather than by tag. found.get(0) throws IndexOutOfBoundsException when no
     * view has that text.
     */
    private static Button button(View card, String label) {
        View buttons = card.findViewWithTag("buttons_tag");
        ArrayList<View> found = new ArrayList<>();
        buttons.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    @Test
    public void listsBothThemesWithTheDefaultInUse() {
        ThemeActivity activity = start();

        assertEquals(2, ((GridLayout) activity.findViewById(R.id.theme_activity_gridlayout)).getChildCount());
        assertEquals("In use", text(card(activity, SPRING), "price_tag"));
        // the night theme is for sale at the store's price
        assertEquals("$0.99", text(card(activity, NIGHT), "price_tag"));
        // A theme for sale keeps its buy-or-use button enabled, which the purchase test relies on.
        assertTrue(card(activity, NIGHT).findViewWithTag("buyoruse_tag").isEnabled());
    }

    @Test
    public void tappingACardShowsItsButtons() {
        View night = card(start(), NIGHT);
        // The button row starts hidden and a tap on the card reveals it, so every test taps the
        // card before reaching a button.
        assertEquals(View.GONE, night.findViewWithTag("buttons_tag").getVisibility());

        night.performClick();

        assertEquals(View.VISIBLE, night.findViewWithTag("buttons_tag").getVisibility());
    }

    @Test
    public void buyingWithTheStoreUnpaidFailsAndLeavesTheThemeLocked() {
        ThemeActivity activity = start();
        View night = card(activity, NIGHT);
        night.performClick();

        night.findViewWithTag("buyoruse_tag").performClick();
        // The purchase answer arrives through the main looper, so the snackbar and price are
        // checked only after idling it. BillingStore.buy answers RESULT_BILLING_UNAVAILABLE for a
        // listed SKU not yet owned, which is why the purchase fails.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("The purchase could not be completed", ((TextView) activity.snackbar.getView()
                .findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertEquals("$0.99", text(night, "price_tag"));
        // The failed purchase leaves the saved current theme on the default SKU.
        assertEquals(BoardTheme.DEFAULT_THEME_SKU, BoardTheme.loadCurrent(activity).getSku());
    }

    @Test
    public void aPurchasedThemeIsOwnedAndEquippingItMakesItCurrent() {
        // This is recorded before start() so the query made during start finds the night theme
        // purchased and labels it Owned.
        BillingStore.recordPurchase(RuntimeEnvironment.getApplication(), BoardTheme.NIGHT_THEME_SKU);
        ThemeActivity activity = start();
        View night = card(activity, NIGHT);
        assertEquals("Owned", text(night, "price_tag"));
        night.performClick();

        // For an owned theme the same buyoruse_tag button reads Equip instead of offering a
        // purchase.
        Button equip = (Button) night.findViewWithTag("buyoruse_tag");
        assertEquals("Equip", equip.getText().toString());
        equip.performClick();

        assertEquals(BoardTheme.NIGHT_THEME_SKU, BoardTheme.loadCurrent(activity).getSku());
        assertEquals("In use", text(night, "price_tag"));
        // Equipping moves "In use" to the night card, and the spring card it replaced becomes
        // Owned.
        assertEquals("Owned", text(card(activity, SPRING), "price_tag"));
    }

    @Test
    public void previewStartsTheGameInPreviewModeWithTheTheme() {
        ThemeActivity activity = start();
        View night = card(activity, NIGHT);
        night.performClick();

        button(night, "Preview").performClick();

        // Preview launches GameActivity without changing the current theme. The extras carry the
        // preview flag and the serialized BoardTheme, which is not owned because no purchase was
        // recorded.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("key_game_preview_mode", false));
        BoardTheme theme = (BoardTheme) started.getSerializableExtra("key_game_preview_theme");
        assertEquals(BoardTheme.NIGHT_THEME_SKU, theme.getSku());
        assertFalse(theme.isOwned());

        // the game screen started with it takes the theme's look
        GameActivity game = Robolectric.buildActivity(GameActivity.class, started).setup().get();
        // The game screen is built from the very intent the preview started. Its rack and
        // play-button backgrounds are checked by the drawable resource they were created from.
        assertEquals(R.drawable.theme_night_rack,
                shadowOf(game.findViewById(R.id.rack).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.theme_night_button,
                shadowOf(game.findViewById(R.id.btn_play).getBackground()).getCreatedFromResId());
    }
}
